/*
 * Converts a page of board documents: paging fields plus a "documents" array whose items are
 * handled one by one by an embedded JsonConverter over NoticeDocumentCodec. fromJson reads the
 * page at top level or under "result", then parses each array element through parseDocument;
 * toJson builds each element through buildDocument.
 */
package app.json;

import app.board.DocumentContent;
import app.board.DocumentListResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NoticeDocumentListCodec extends JsonCodec<DocumentListResponse> {

    public static final String nextSeqKey = "nextSeq";
    public static final String countKey = "count";
    public static final String documentsKey = "documents";

    public JsonConverter<DocumentContent> itemConverter = new JsonConverter<DocumentContent>(
            new NoticeDocumentCodec());

    @Override
    public JSONObject toJson(DocumentListResponse object) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(nextSeqKey, object.getNextSeq());
        json.put(countKey, object.getCount());
        // The documents array is written only when the list is non-null, since buildDocumentsArray
        // iterates it directly.
        if (object.getDocuments() != null) {
            json.put(documentsKey, buildDocumentsArray(object));
        }
        return json;
    }

    @Override
    public DocumentListResponse fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        if (json.has(RESULT)) {
            json = json.getJSONObject(RESULT);
        }

        DocumentListResponse object = new DocumentListResponse();
        // nextSeq is optional and becomes 0 when absent; count and the documents array are
        // required, and getInt or getJSONArray throws JSONException when either is missing.
        object.setNextSeq(json.optLong(nextSeqKey));
        object.setCount(json.getInt(countKey));

        JSONArray docsJson = json.getJSONArray(documentsKey);
        if (docsJson != null) {
            object.setDocuments(parseDocuments(docsJson));
        }

        return object;
    }

    public final List<DocumentContent> parseDocuments(JSONArray array) throws JSONException {
        List<DocumentContent> list = new ArrayList<DocumentContent>();
        for (int i = 0; i < array.length(); i++) {
            // Each element must be a JSON object, or the cast throws ClassCastException; it is
            // turned back into text because the item converter only parses strings.
            list.add(parseDocument(((JSONObject) array.get(i)).toString()));
        }
        return list;
    }

    public final JSONArray buildDocumentsArray(DocumentListResponse response) throws JSONException {
        List<JSONObject> jsonList = new ArrayList<JSONObject>();
        for (DocumentContent doc : response.getDocuments()) {
            jsonList.add(buildDocument(doc));
        }
        return new JSONArray(jsonList);
    }

    public final DocumentContent parseDocument(String jsonString) throws JSONException {
        return itemConverter.parseString(jsonString);
    }

    public final JSONObject buildDocument(DocumentContent document) throws JSONException {
        return itemConverter.toJsonObject(document);
    }
}
