package dictionary;

import org.json.JSONArray;

import app.dictionary.DictApi;

/**
 * Offline search of the Chinese-English dictionary; its word list has the same form as the
 * others, so the searches go through DictApi.
 */
public class CnenDictApi {

    public static JSONArray search(String query, String dictCode, String mode, int start, int end) {
        return DictApi.search(query, dictCode, mode, start, end);
    }

    /**
     * The entries whose headword is one of the keywords, in keyword order.
     */
    public static JSONArray searchExactMatchingContents(JSONArray keywords) {
        JSONArray results = new JSONArray();
        for (int i = 0; i < keywords.length(); i++) {
            String keyword = keywords.optString(i, "");
            if (keyword.length() > 0) {
                JSONArray hits = DictApi.lookup(keyword, "", true);
                for (int j = 0; j < hits.length(); j++) {
                    results.put(hits.opt(j));
                }
            }
        }
        return results;
    }
}
