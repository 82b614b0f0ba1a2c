/*
 * Converts one board document to and from a flat JSON object; fromJson also accepts the object
 * nested under "result". Field names on the wire differ from the model, e.g. the document id
 * travels as "id".
 */
package app.json;

import app.board.DocumentContent;

import org.json.JSONException;
import org.json.JSONObject;

public final class NoticeDocumentCodec extends JsonCodec<DocumentContent> {

    public static final String idKey = "id";
    public static final String revisionKey = "revision";
    public static final String registeredKey = "registered";
    public static final String fmtRegisteredKey = "fmtRegistered";
    public static final String updatedKey = "updated";
    public static final String newBadgeKey = "newBadge";
    public static final String titleKey = "title";
    public static final String bodyKey = "body";

    @Override
    public JSONObject toJson(DocumentContent object) throws JSONException {
        JSONObject json = new JSONObject();
        // Each key written here is one that fromJson reads back.
        json.put(idKey, object.getDocumentId());
        json.put(revisionKey, object.getRevision());
        json.put(registeredKey, object.getRegistered());
        json.put(fmtRegisteredKey, object.getFmtRegistered());
        json.put(updatedKey, object.getUpdated());
        json.put(newBadgeKey, object.isNewBadge());
        json.put(titleKey, object.getTitle());
        json.put(bodyKey, object.getBody());
        return json;
    }

    @Override
    public DocumentContent fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        if (json.has(RESULT)) {
            json = json.getJSONObject(RESULT);
        }
        DocumentContent object = new DocumentContent();
        // id, revision, registered, fmtRegistered and updated are required, and getString or
        // getLong throws JSONException when one is missing. The rest are optional: newBadge
        // defaults to false, and title and body default to "".
        object.setDocumentId(json.getString(idKey));
        object.setRevision(json.getLong(revisionKey));
        object.setRegistered(json.getLong(registeredKey));
        object.setFmtRegistered(json.getString(fmtRegisteredKey));
        object.setUpdated(json.getLong(updatedKey));
        object.setNewBadge(json.optBoolean(newBadgeKey));
        object.setTitle(json.optString(titleKey));
        object.setBody(json.optString(bodyKey));
        return object;
    }
}
