/*
 * Keeps one lazily created search manager whose SearchSource is picked once from the current
 * dictionary, and forwards each search to that source.
 */
package app.dictionary;

import org.json.JSONArray;

import app.dictionary2.AppUtils;

public class DictSearchManager {

    public SearchSource source;

    public static DictSearchManager instance;

    public DictSearchManager() {
        String currentDict = AppUtils.getCurrentDict();
        // Only enid selects EnIdSearchSource; any other code, e2id included, gets
        // EnThSearchSource.
        if (currentDict.equals("enid")) {
            source = new EnIdSearchSource();
        } else {
            source = new EnThSearchSource();
        }
    }

    public static DictSearchManager getInstance() {
        if (instance == null) {
            instance = new DictSearchManager();
        }
        return instance;
    }

    public JSONArray search(String query, int strict) throws Exception {
        return source.search2(query, strict);
    }
}
