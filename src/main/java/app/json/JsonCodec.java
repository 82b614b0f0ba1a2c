package app.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class that serializing/de-serializing an object type T to/from json
 * 
 */
public abstract class JsonCodec<T> {

    /**
     * Wrapper keys: codecs unwrap "result" when present, and ErrorCodec requires "error".
     */
    public static final String RESULT = "result";
    public static final String ERROR = "error";

    public abstract JSONObject toJson(T object) throws JSONException;

    /**
     * Takes raw text, so nested items are passed in as their re-serialized string.
     */
    public abstract T fromJson(String jsonString) throws JSONException;
}
