/*
 * Wraps a JsonCodec with null handling and stream reading: fromStream reads a whole stream into a
 * string for parseString, which delegates to the codec, and toJsonString goes through toJsonObject
 * likewise. The no-argument constructor leaves codec null, so it must be assigned before use.
 */
package app.json;

import app.net.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter<T> {

    public JsonCodec<T> codec;

    public JsonConverter() {}

    public JsonConverter(JsonCodec<T> codec) {
        this.codec = codec;
    }

    public T fromStream(InputStream is) throws JSONException, IOException {
        return parseString(readStream(is));
    }

    public T parseString(String jsonString) throws JSONException {
        // An empty body yields null rather than a parse error, so callers must expect null.
        if (StringUtils.isEmpty(jsonString)) {
            return null;
        }
        return codec.fromJson(jsonString);
    }

    public final String readStream(InputStream is) throws IOException {
        StringBuilder json = new StringBuilder();
        // Decodes with the platform default charset. This method does not close the stream. A
        // read error ends reading and is passed on to the caller.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        String inputLine;
        while ((inputLine = bufferedReader.readLine()) != null) {
            // readLine drops line terminators, so lines are joined with nothing between them.
            json.append(inputLine);
        }
        return json.toString();
    }

    /**
     * Expects a non-null object, since toJsonObject returns null for null.
     */
    public String toJsonString(T object) throws JSONException {
        return toJsonObject(object).toString();
    }

    public JSONObject toJsonObject(T object) throws JSONException {
        if (object == null) {
            return null;
        }
        return codec.toJson(object);
    }
}
