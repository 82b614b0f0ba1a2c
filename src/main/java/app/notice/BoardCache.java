/*
 * Keeps an in-memory map of board info keyed by category, and per-category read state in
 * preferences. getBoard falls back to a fresh BoardInfo for unknown categories without storing it,
 * so only putBoard adds entries. The two launch methods open NoticeWebActivity and then mark the
 * board as read by stamping the current time and zeroing its new-document count.
 */
package app.notice;

import app.board.BoardInfo;
import notice.AppContext;
import app.util.PreferenceUtil;
import java.util.HashMap;
import java.util.Map;

public class BoardCache {
	public static Map<String, BoardInfo> boards;

	public static BoardInfo getBoard(String category) {
		BoardInfo info = getBoardMap().get(category);
		if (info == null) {
			// The new object is not added to the map, so repeated lookups of an unknown category
			// return separate instances.
			info = new BoardInfo(category);
		}
		return info;
	}

	public static Map<String, BoardInfo> getBoardMap() {
		if (boards == null) {
			boards = new HashMap<>();
		}
		return boards;
	}

	public static void putBoard(BoardInfo info) {
		if (info == null) {
			return;
		}
		Map<String, BoardInfo> map = getBoardMap();
		// A later info with the same category replaces the earlier one.
		map.put(info.category, info);
	}

	public static void restoreTimestamp(String category) {
		// Defaults to 0 when nothing was saved; the old value is read before resetNewDocumentCount
		// overwrites it with the current time.
		long timestamp = PreferenceUtil.getLong("board_request_timestamp_" + category, 0);
		NoticeWebActivity.startWithTimestamp(AppContext.getContext(), category, timestamp);
		resetNewDocumentCount(category);
	}

	public static void saveDocumentId(String category, String id) {
		NoticeWebActivity.startWithDocument(AppContext.getContext(), category, id);
		resetNewDocumentCount(category);
	}

	public static void resetNewDocumentCount(String category) {
		PreferenceUtil.putLong("board_request_timestamp_" + category, System.currentTimeMillis());
		PreferenceUtil.putInt("new_document_count_" + category, 0);
	}
}
