/*
 * Maps an API error (code, message, timestamp) to and from JSON.
 */
package app.json;

import jp.quatenex.common.android.notice.model.ApiError;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorCodec extends JsonCodec<ApiError> {

    public static final String errorCodeKey = "errorCode";
    public static final String errorMessageKey = "errorMessage";
    public static final String timestampKey = "timestamp";

    @Override
    public JSONObject toJson(ApiError object) throws JSONException {
        // Writes the three fields flat, with no enclosing "error" key; NoticeResponseCodec adds
        // that wrapper when it embeds the result.
        JSONObject json = new JSONObject();
        json.put(errorCodeKey, object.getErrorCode());
        json.put(errorMessageKey, object.getErrorMessage());
        json.put(timestampKey, object.getTimestamp());
        return json;
    }

    @Override
    public ApiError fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        // Unlike the other codecs there is no "result" unwrapping: the input must hold an "error"
        // object, errorCode and timestamp are required, and a missing message becomes "".
        json = json.getJSONObject(ERROR);
        ApiError object = new ApiError();
        object.setErrorCode(json.getString(errorCodeKey));
        object.setErrorMessage(json.optString(errorMessageKey));
        object.setTimestamp(json.getLong(timestampKey));
        return object;
    }

}
