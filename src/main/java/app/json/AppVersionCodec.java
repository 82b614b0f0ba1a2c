/*
 * Converts app version details (AppInfo) to and from JSON, keyed by the public constants below.
 * toJson writes the fields flat and stores extras as a JSON text string. fromJson accepts the
 * fields either at top level or inside a "result" object, and turns that string back into a string
 * map.
 */
package app.json;

import app.version.AppInfo;
import app.net.StringUtils;
import app.util.NoticeLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppVersionCodec extends JsonCodec<AppInfo> {

    public static final String versionKey = "version";
    public static final String versionCodeKey = "versionCode";
    public static final String marketAppLinkKey = "marketAppLink";
    public static final String marketBrowserLinkKey = "marketBrowserLink";
    public static final String marketShortUrlKey = "marketShortUrl";
    public static final String extrasKey = "extras";

    @Override
    public JSONObject toJson(AppInfo object) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(versionKey, object.version);
        json.put(versionCodeKey, object.versionCode);
        json.put(marketAppLinkKey, object.marketAppLink);
        json.put(marketBrowserLinkKey, object.marketBrowserLink);
        json.put(marketShortUrlKey, object.marketShortUrl);
        // Extras are omitted when null. When present, the map becomes a JSON object whose text,
        // e.g. "{\"k\":\"v\"}", is stored as a plain string value, which is the form fromJson
        // expects.
        if (object.getExtras() != null) {
            JSONObject extrasJson = new JSONObject(object.getExtras());
            json.put(extrasKey, extrasJson.toString());
        }
        NoticeLog.logger.debug("parseToJson:" + json.toString());
        return json;
    }

    @Override
    public AppInfo fromJson(String jsonString) throws JSONException {
        NoticeLog.logger.debug("parseToModel:" + jsonString);
        JSONObject json = new JSONObject(jsonString);
        if (json.has(RESULT)) {
            json = json.getJSONObject(RESULT);
        }
        AppInfo object = new AppInfo();
        // Only version is required: getString throws JSONException when it is missing, while
        // optString gives "" for each of the other absent fields.
        object.version = json.getString(versionKey);
        object.versionCode = json.optString(versionCodeKey);
        object.marketAppLink = json.optString(marketAppLinkKey);
        object.marketBrowserLink = json.optString(marketBrowserLinkKey);
        object.marketShortUrl = json.optString(marketShortUrlKey);

        // extras arrive as a JSON object encoded in a string
        String extras = json.optString(extrasKey);
        // An absent or empty extras value leaves the extras unset; otherwise the string must
        // itself parse as a JSON object, or a JSONException escapes.
        if (StringUtils.isNotEmpty(extras)) {
            JSONObject extrasJson = new JSONObject(extras);
            Iterator<String> is = extrasJson.keys();
            Map<String, String> extrasHashMap = new HashMap<String, String>();
            while (is.hasNext()) {
                String key = is.next();
                extrasHashMap.put(key, extrasJson.getString(key));
            }
            object.setExtras(extrasHashMap);
        }
        return object;
    }
}
