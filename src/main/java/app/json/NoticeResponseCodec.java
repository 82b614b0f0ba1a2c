/*
 * Combines three separate API answers into one object: notifications, the new-item count and app
 * version info. Each section carries either a "result" or an "error". Each section is handed whole
 * to its own JsonConverter, where the data codecs unwrap "result" themselves and ErrorCodec reads
 * "error".
 */
package app.json;

import app.version.AppInfo;
import app.board.BoardNewCount;
import app.notice3.NotificationResult;
import app.notice3.UnifiedNoticesData;
import jp.quatenex.common.android.notice.model.ApiError;

import org.json.JSONException;
import org.json.JSONObject;

public final class NoticeResponseCodec extends JsonCodec<UnifiedNoticesData> {

    public static final String notificationsKey = "notifications";
    public static final String noticeNewCountKey = "noticeNewCount";
    public static final String appKey = "app";

    /**
     * One converter per section type, while defaultConverter handles the error form of all three
     * sections.
     */
    public JsonConverter<NotificationResult> notificationsConverter = new JsonConverter<NotificationResult>(
            new NoticeListCodec());
    public JsonConverter<BoardNewCount> noticeNewCountConverter = new JsonConverter<BoardNewCount>(
            new NewCountCodec());
    public JsonConverter<AppInfo> appConverter = new JsonConverter<AppInfo>(
            new AppVersionCodec());
    public JsonConverter<ApiError> defaultConverter = new JsonConverter<ApiError>(
            new ErrorCodec());

    @Override
    public JSONObject toJson(UnifiedNoticesData object) throws JSONException {
        JSONObject json = new JSONObject();

        NotificationResult notis = object.notifications;
        if (notis != null) {
            // Each section is stored as a nested object under "result", as fromJson reads it. With
            // no data, the section's error is written under "error" instead.
            json.put(notificationsKey, new JSONObject().put(RESULT, notificationsConverter.toJsonObject(notis)));
        } else {
            // The error is written only in the else branch, so a section built here never holds
            // both "result" and "error".
            json.put(notificationsKey, new JSONObject().put(ERROR, defaultConverter.toJsonObject(object.notificationError)));
        }

        BoardNewCount count = object.newCount;
        if (count != null) {
            json.put(noticeNewCountKey, new JSONObject().put(RESULT, noticeNewCountConverter.toJsonObject(count)));
        } else {
            json.put(noticeNewCountKey, new JSONObject().put(ERROR, defaultConverter.toJsonObject(object.newCountError)));
        }

        AppInfo appInfo = object.appInfo;
        if (appInfo != null) {
            json.put(appKey, new JSONObject().put(RESULT, appConverter.toJsonObject(appInfo)));
        } else {
            json.put(appKey, new JSONObject().put(ERROR, defaultConverter.toJsonObject(object.appInfoError)));
        }

        return json;
    }

    @Override
    public UnifiedNoticesData fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        // The three sections may sit at top level or inside an outer "result" object.
        if (json.has(RESULT)) {
            json = json.getJSONObject(RESULT);
        }

        UnifiedNoticesData response = new UnifiedNoticesData();

        // each section holds either a result or an error
        JSONObject notificationsJson = json.getJSONObject(notificationsKey);
        // A section without "result" is always taken as an error; ErrorCodec then throws
        // JSONException if "error" is missing as well.
        if (notificationsJson.has(RESULT)) {
            response.notifications = notificationsConverter.parseString(notificationsJson
                    .toString());
        } else {
            response.notificationError = defaultConverter.parseString(notificationsJson.toString());
        }

        JSONObject newCountJson = json.getJSONObject(noticeNewCountKey);
        // Example: {"noticeNewCount":{"result":{"newCount":3}}} passes the whole section text to
        // NewCountCodec, which unwraps "result" and reads 3, and newCountError is not assigned.
        // {"noticeNewCount":{"error":{...}}} fills newCountError instead, and newCount is not
        // assigned.
        if (newCountJson.has(RESULT)) {
            response.newCount = noticeNewCountConverter.parseString(newCountJson.toString());
        } else {
            response.newCountError = defaultConverter.parseString(newCountJson.toString());
        }

        // All three section keys are required: getJSONObject throws JSONException if one is
        // absent, so a response lacking the app section fails as a whole.
        JSONObject appJson = json.getJSONObject(appKey);
        if (appJson.has(RESULT)) {
            response.appInfo = appConverter.parseString(appJson.toString());
        } else {
            response.appInfoError = defaultConverter.parseString(appJson.toString());
        }

        return response;
    }
}
