/*
 * Fetches autocomplete results for the en/th dictionary from the remote endpoint and converts them
 * into the same entry JSON shape as the other search source. search2 builds the URL with a
 * four-character strictness code and reads the reply through a ClientPool connection with 5000 ms
 * timeouts. It then takes the first non-empty item group. Rows whose first column is en are mapped
 * with one column layout and all other rows with a shorter one. Every entry then gets a mark from
 * StudyDataStore and an online flag.
 */
package app.dictionary;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dictionary2.AppConfig;
import app.dictionary2.AppUtils;
import app.dictionary2.Logger;
import app.network.ClientPool;

public class EnThSearchSource extends SearchSource {

    /**
     * The placeholders are the URL-encoded query and the st code; r_lt here has four digits, where
     * the en/id format has two.
     */
    public static final String ENTH_URL_FORMAT = "/linedictappenth/ac?q=%s&st=%s&r_lt=0000&q_enc=UTF-8&r_format=json&r_enc=UTF-8";

    public EnThSearchSource() {
        super();
        // en rows get dicType 5 and th rows get 6; any other code gets an empty string.
        dictTypes.put("en", "5");
        dictTypes.put("th", "6");
    }

    @Override
    public JSONArray search2(String query, int strict) throws Exception {

        JSONArray results = new JSONArray();

        // strict 1 gives 1011, strict 2 gives 0100, and any other value keeps 1111.
        String st = "1111";
        if (strict == 1) {
            st = "1011";
        } else if (strict == 2) {
            st = "0100";
        }
        String url = String.format(AppConfig.getInstance().getBaseUrl() + ENTH_URL_FORMAT, URLEncoder.encode(query, "UTF-8"), st);

        Logger.debug(url);

        ClientPool clientPool = new ClientPool();
        URLConnection connection = clientPool.openConnection(new URL(url));
        // A connect or read that takes over 5000 ms throws, and the exception is not caught here.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        String responseBody = AppUtils.readStreamToString(connection.getInputStream());

        Logger.debug(responseBody);

        JSONObject resp = new JSONObject(responseBody);
        JSONArray items = resp.getJSONArray("items");

        // This stays empty when every group is empty, which yields an empty result array.
        JSONArray result = new JSONArray();

        // Use the first non-empty group of items
        for (int i = 0; i < items.length(); i++) {
            JSONArray itemGroup = items.getJSONArray(i);
            if (itemGroup.length() > 0) {
                result = itemGroup;
                break;
            }
        }

        for (int i = 0; i < result.length(); i++) {
            JSONArray cols = result.getJSONArray(i);
            // An empty row stops processing of that row and all rows after it.
            if (cols.length() < 1) {
                break;
            }

            JSONObject entry = new JSONObject();
            entry.put("f", new JSONArray());

            // English rows and other rows use different column layouts
            String dictType = cols.getJSONArray(0).optString(0);
            if (dictType.equals("en")) {
                for (int j = 0; j < cols.length(); j++) {
                    String v = cols.getJSONArray(j).optString(0);

                    switch (j) {
                        case 0:
                            dictType = v;
                            String id = dictTypes.get(v);
                            if (id == null)
                                id = "";
                            entry.put("dicType", id);
                            break;
                        case 1:
                            entry.put("a", v);
                            break;
                        case 2:
                            entry.put("b", v);
                            break;
                        case 3:
                            entry.put("g", v);
                            break;
                        case 4:
                            // f[0] is created from column 4 and completed by column 5, and f[1] is
                            // created from column 6 and completed by column 7. getJSONObject(1) in
                            // case 7 needs case 6 to have run, which the ascending loop ensures.
                            JSONObject f_e = new JSONObject();
                            f_e.put("d", v);
                            JSONArray f = entry.getJSONArray("f");
                            f.put(f_e);
                            break;
                        case 5:
                            JSONObject f_e2 = entry.getJSONArray("f").getJSONObject(0);
                            if (dictType.equals("en")) {
                                // Inside this branch dictType is always en, so c is set to 1 here
                                // and the else is never reached.
                                f_e2.put("c", "1");
                            } else {
                                f_e2.put("c", "0");
                            }
                            f_e2.put("e", v);
                            break;
                        case 6:
                            JSONObject f_e3 = new JSONObject();
                            f_e3.put("d", v);
                            JSONArray f2 = entry.getJSONArray("f");
                            f2.put(f_e3);
                            break;
                        case 7:
                            JSONObject f_e4 = entry.getJSONArray("f").getJSONObject(1);
                            if (dictType.equals("en")) {
                                f_e4.put("c", "2");
                                f_e4.put("e", v);
                            }
                            break;
                        case 8:
                            entry.put("i", v);
                            break;
                        case 9:
                            entry.put("h", v);
                            break;
                        // Column 10 is skipped, because in this layout o comes from column 11,
                        // whereas the en/id source reads it from column 10.
                        case 11:
                            entry.put("o", v);
                            break;
                    }
                }
            } else {
                // Rows that are not en get no f content: columns 4 and 5 are ignored and i, h and
                // o come from columns 6, 7 and 8, so f stays an empty array.
                for (int j = 0; j < cols.length(); j++) {
                    String v = cols.getJSONArray(j).optString(0);
                    switch (j) {
                        case 0:
                            String id = dictTypes.get(v);
                            if (id == null)
                                id = "";
                            entry.put("dicType", id);
                            break;
                        case 1:
                            entry.put("a", v);
                            break;
                        case 2:
                            entry.put("b", v);
                            break;
                        case 3:
                            entry.put("g", v);
                            break;
                        case 6:
                            entry.put("i", v);
                            break;
                        case 7:
                            entry.put("h", v);
                            break;
                        case 8:
                            entry.put("o", v);
                            break;
                    }
                }
            }
            // Unlike the en/id source, mark is set on every entry, not only on exact spelling
            // matches: it is 1 if StudyDataStore has an entry under the key from
            // AppUtils.getDictionaryKey, otherwise 0.
            String dictKey = AppUtils.getDictionaryKey(entry);
            if (StudyDataStore.getInstance().getEntryByAssembledId(dictKey) != null) {
                entry.put("mark", "1");
            } else {
                entry.put("mark", "0");
            }

            entry.put("online", "1");

            results.put(entry);
        }

        return results;
    }
}
