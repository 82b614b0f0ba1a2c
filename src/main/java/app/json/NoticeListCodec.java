/*
 * Converts a batch of notifications together with its header fields (last revision, count,
 * timestamp, internal flag). Each notification in the "notifications" array is delegated to a
 * JsonConverter over NoticeTargetCodec. parseNotifications feeds elements through
 * parseNotification, and toNotificationsArray builds them with toNotificationJson. fromJson reads
 * the batch at top level or under "result".
 */
package app.json;

import app.notice3.Notice;
import app.notice3.NotificationResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NoticeListCodec extends JsonCodec<NotificationResult> {

    public static final String lastRvKey = "lastRv";
    public static final String countKey = "count";
    public static final String timestampKey = "timestamp";
    public static final String internalKey = "internal";
    public static final String notificationsKey = "notifications";

    public JsonConverter<Notice> notificationConverter = new JsonConverter<Notice>(
            new NoticeTargetCodec());

    @Override
    public JSONObject toJson(NotificationResult object) throws JSONException {
        JSONObject json = new JSONObject();
        // The last revision is stored under the short key "lastRv".
        json.put(lastRvKey, object.getLastRevision());
        json.put(countKey, object.getCount());
        json.put(timestampKey, object.getTimestamp());
        json.put(internalKey, object.isInternal());
        // Skipping a null list keeps toNotificationsArray from iterating null.
        if (object.getNotifications() != null) {
            json.put(notificationsKey, toNotificationsArray(object));
        }
        return json;
    }

    @Override
    public NotificationResult fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        if (json.has(RESULT)) {
            json = json.getJSONObject(RESULT);
        }
        NotificationResult result = new NotificationResult();
        // lastRv, count and timestamp are required numbers, and a missing one throws
        // JSONException; internal defaults to false.
        result.setLastRevision(json.getLong(lastRvKey));
        result.setCount(json.getInt(countKey));
        result.setTimestamp(json.getLong(timestampKey));
        result.setInternal(json.optBoolean(internalKey));

        // The notifications array is required too: getJSONArray throws when it is absent, so an
        // empty batch must still send [].
        JSONArray notiJson = json.getJSONArray(notificationsKey);
        if (notiJson != null) {
            result.setNotifications(parseNotifications(notiJson));
        }

        return result;
    }

    public final JSONArray toNotificationsArray(NotificationResult result) throws JSONException {
        List<JSONObject> jsonList = new ArrayList<JSONObject>();
        for (Notice notice : result.getNotifications()) {
            jsonList.add(toNotificationJson(notice));
        }
        return new JSONArray(jsonList);
    }

    public final List<Notice> parseNotifications(JSONArray array) throws JSONException {
        List<Notice> list = new ArrayList<Notice>();
        for (int i = 0; i < array.length(); i++) {
            // Elements must be JSON objects, or the cast throws. Each is re-serialized because the
            // converter takes text, and NoticeTargetCodec then parses it again.
            list.add(parseNotification(((JSONObject) array.get(i)).toString()));
        }
        return list;
    }

    public final JSONObject toNotificationJson(Notice notice) throws JSONException {
        return notificationConverter.toJsonObject(notice);
    }

    public final Notice parseNotification(String jsonString) throws JSONException {
        return notificationConverter.parseString(jsonString);
    }
}
