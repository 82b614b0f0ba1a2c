package app.json;

import jp.quatenex.common.android.notice.model.NoticeError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads errors from the "error" object and never checks for "result".
 */
public final class ErrorCodec extends JsonCodec<NoticeError> {

    public static final String errorCodeKey = "errorCode";
    public static final String errorMessageKey = "errorMessage";
    public static final String timestampKey = "timestamp";

    @Override
    public JSONObject toJson(NoticeError object) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(errorCodeKey, object.getErrorCode());
        json.put(errorMessageKey, object.getErrorMessage());
        json.put(timestampKey, object.getTimestamp());
        return json;
    }

    @Override
    public NoticeError fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        // A missing or non-object "error" throws JSONException. errorCode and timestamp are
        // required, and errorMessage defaults to an empty string.
        json = json.getJSONObject(ERROR);
        NoticeError object = new NoticeError();
        object.setErrorCode(json.getString(errorCodeKey));
        object.setErrorMessage(json.optString(errorMessageKey));
        object.setTimestamp(json.getLong(timestampKey));
        return object;
    }

}
