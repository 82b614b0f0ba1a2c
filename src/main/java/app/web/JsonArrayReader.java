package app.web;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The arguments of a plugin call. A missing index or a JSON null reads as null (strings and
 * objects), 0 or false.
 */
public class JsonArrayReader {
    private final JSONArray args;

    public JsonArrayReader(JSONArray args) {
        this.args = args;
    }

    public boolean isNull(int index) {
        return args.isNull(index);
    }

    public String getString(int index) {
        return args.isNull(index) ? null : args.optString(index);
    }

    public String optString(int index) {
        return args.optString(index);
    }

    public int getInt(int index) {
        return args.optInt(index);
    }

    public boolean getBoolean(int index) {
        return args.optBoolean(index);
    }

    public JSONObject getObject(int index) {
        return args.optJSONObject(index);
    }
}
