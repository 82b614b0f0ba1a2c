/*
 * Fetches the number of new documents for one board and stores it in preferences. requestNotice
 * sets started before building the request. onResult writes a successful count only when started
 * is true, so nothing is written unless this task has itself run requestNotice. loadCache offers a
 * stored count wrapped in a response, or null when none is stored.
 */
package app.notice;

import app.board.BoardNewCount;
import notice.NoticeCallback;
import app.json.JsonConverter;
import app.json.NewCountCodec;
import app.net.Logger;
import app.notice4.NoticeUrls;
import app.request.CountRequestBuilder;
import app.util.PreferenceUtil;
import jp.quatenex.common.android.notice.model.NoticeApiResult;
import jp.quatenex.common.android.notice.model.NoticeResponse;
import notice.NoticeAsyncTask;

public class NewDocumentCountTask extends NoticeAsyncTask<BoardNewCount> {
	public static Logger log = new Logger("LAN-NewCountTask");
	public String boardId;
	/**
	 * Becomes true only inside requestNotice and is never reset.
	 */
	public boolean started = false;

	public NewDocumentCountTask(String boardId, NoticeCallback<BoardNewCount> callback) {
		super(callback);
		this.boardId = boardId;
	}

	@Override
	public NoticeApiResult<BoardNewCount> requestNotice() {
		this.started = true;
		CountRequestBuilder b = new CountRequestBuilder<>();
		b.setParser(new JsonConverter<>(new NewCountCodec()));
		b.setBoardId(boardId);
		return b.fetchData(NoticeUrls.countUrl(boardId));
	}

	@Override
	public void onResult(NoticeResponse<BoardNewCount> result) {
		if (result.isSuccess()) {
			if (started) {
				// The whole fetched count is stored under the board id, replacing any earlier
				// value.
				PreferenceUtil.putNewCount(boardId, result.getResult());
			}
		}
	}

	@Override
	public NoticeResponse<BoardNewCount> loadCache() {
		BoardNewCount cached = PreferenceUtil.getNewCount(boardId, true);
		if (cached != null) {
			log.debug("BoardNewDocumentCountTask return cache data. " + cached);
			return new NoticeResponse<>(cached);
		}
		// Null signals that no cached count exists.
		return null;
	}
}
