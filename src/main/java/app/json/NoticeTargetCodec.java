/*
 * Converts a single notice, with its display, scheduling and link fields and an optional list of
 * targeting rules, to and from a flat JSON object. fromJson reads the notice at top level or under
 * "result" and then builds each target through parseTargets and parseTarget. toJson writes targets
 * through toTargetsArray and toTargetJson. NoticeListCodec uses this codec for each element of its
 * notifications array.
 */
package app.json;

import app.notice3.Notice;
import app.notice3.NoticeTarget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NoticeTargetCodec extends JsonCodec<Notice> {

    /**
     * Wire keys shared by the notice and its target objects. typeKey and targetTypeKey are both
     * "type": one names the notice type, the other a target's type, each within its own object.
     */
    public static final String idKey = "id";
    public static final String revisionKey = "revision";
    public static final String statusKey = "status";
    public static final String bodyKey = "body";
    public static final String titleKey = "title";
    public static final String contentUrlKey = "contentUrl";
    public static final String openKey = "open";
    public static final String closeKey = "close";
    public static final String targetsKey = "targets";
    public static final String immediatelyKey = "immediately";
    public static final String startupOnlyKey = "startupOnly";
    public static final String repeatKey = "repeat";
    public static final String typeKey = "type";
    public static final String formatKey = "format";
    public static final String btnTypeKey = "btnType";
    public static final String linkUrlKey = "linkUrl";
    public static final String marketAppLinkKey = "marketAppLink";
    public static final String intervalKey = "interval";
    public static final String targetTypeKey = "type";
    public static final String valueKey = "value";
    public static final String conditionKey = "condition";

    @Override
    public JSONObject toJson(Notice object) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(idKey, object.getNoticeId());
        json.put(revisionKey, object.getRevision());
        json.put(statusKey, object.getNoticeStatus());
        json.put(bodyKey, object.getBody());
        json.put(titleKey, object.getTitle());
        json.put(contentUrlKey, object.getContentUrl());
        json.put(openKey, object.getOpenTime());
        json.put(closeKey, object.getCloseTime());
        json.put(immediatelyKey, object.isImmediately());
        json.put(startupOnlyKey, object.isStartupOnly());
        json.put(repeatKey, object.isRepeat());
        json.put(typeKey, object.getNoticeType());
        json.put(formatKey, object.getFormat());
        json.put(btnTypeKey, object.getButtonType());
        json.put(linkUrlKey, object.getLinkUrl());
        json.put(marketAppLinkKey, object.getMarketAppLink());
        json.put(intervalKey, object.getInterval());
        // Targets are written only when the list is non-null, matching fromJson, which treats the
        // array as optional.
        if (object.getTargets() != null) {
            json.put(targetsKey, toTargetsArray(object));
        }
        return json;
    }

    @Override
    public Notice fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        if (json.has(RESULT)) {
            json = json.getJSONObject(RESULT);
        }

        Notice object = new Notice();
        // Required fields, each throwing JSONException when missing, are id, revision, open and
        // close as longs, status and type as strings, and format as an int. The booleans default
        // to false, btnType and interval default to 0, and the text fields default to "".
        object.setNoticeId(json.getLong(idKey));
        object.setRevision(json.getLong(revisionKey));
        object.setStatus(json.getString(statusKey));
        object.setBody(json.optString(bodyKey));
        object.setTitle(json.optString(titleKey));
        object.setContentUrl(json.optString(contentUrlKey));
        object.setOpenTime(json.getLong(openKey));
        object.setCloseTime(json.getLong(closeKey));
        object.setImmediately(json.optBoolean(immediatelyKey));
        object.setStartupOnly(json.optBoolean(startupOnlyKey));
        object.setRepeat(json.optBoolean(repeatKey));
        object.setType(json.getString(typeKey));
        object.setFormat(json.getInt(formatKey));
        object.setButtonType(json.optInt(btnTypeKey));
        object.setLinkUrl(json.optString(linkUrlKey));
        object.setMarketAppLink(json.optString(marketAppLinkKey));
        object.setInterval(json.optInt(intervalKey));

        // optJSONArray returns null when targets is absent or not an array, so such a notice keeps
        // no target list instead of failing.
        JSONArray targetsJson = json.optJSONArray(targetsKey);
        if (targetsJson != null) {
            object.setTargets(parseTargets(targetsJson, object));
        }

        return object;
    }

    public final JSONArray toTargetsArray(Notice object) throws JSONException {
        List<JSONObject> targets = new ArrayList<JSONObject>();
        for (NoticeTarget target : object.getTargets()) {
            targets.add(toTargetJson(target));
        }
        return new JSONArray(targets);
    }

    public final JSONObject toTargetJson(NoticeTarget object) throws JSONException {
        JSONObject json = new JSONObject();
        // The target type goes out as its toString() text, the same string form parseTarget passes
        // to setType.
        json.put(targetTypeKey, object.getTargetType().toString());
        json.put(valueKey, object.getValue());
        json.put(conditionKey, object.getCondition());
        return json;
    }

    public final List<NoticeTarget> parseTargets(JSONArray array, Notice notice) throws JSONException {
        List<NoticeTarget> list = new ArrayList<NoticeTarget>();
        for (int i = 0; i < array.length(); i++) {
            // Elements must be JSON objects, or the cast throws ClassCastException; each is
            // re-serialized and parsed again in parseTarget.
            list.add(parseTarget(((JSONObject) array.get(i)).toString(), notice));
        }
        return list;
    }

    public final NoticeTarget parseTarget(String jsonString, Notice notice) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonString);
        NoticeTarget target = new NoticeTarget();
        // type, value and condition are all required strings; a missing one throws JSONException
        // and fails the whole notice.
        target.setType(jsonObj.getString(typeKey));
        target.setValue(jsonObj.getString(valueKey));
        target.setCondition(jsonObj.getString(conditionKey));
        return target;
    }

}
