/*
 * Converts a board's new-item count to and from a single-field JSON object, read either at top
 * level or under "result".
 */
package app.json;

import app.board.BoardNewCount;

import org.json.JSONException;
import org.json.JSONObject;

public final class NewCountCodec extends JsonCodec<BoardNewCount> {

    public static final String newCountKey = "newCount";

    @Override
    public JSONObject toJson(BoardNewCount object) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(newCountKey, object.getNewCount());
        return json;
    }

    @Override
    public BoardNewCount fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        if (json.has(RESULT)) {
            json = json.getJSONObject(RESULT);
        }
        BoardNewCount object = new BoardNewCount();
        // newCount is required and read as an int; a missing or non-numeric value throws
        // JSONException.
        object.setNewCount(json.getInt(newCountKey));
        return object;
    }

}
