/*
 * Fetches one board's document content for a given language as a NoticeAsyncTask. requestNotice
 * builds a NoticeGetter with a JSON document codec and fetches the document-item URL for the board
 * and language. onResult then marks the board read using the same preference keys as BoardCache.
 */
package app.notice;

import app.board.DocumentContent;
import notice.NoticeCallback;
import app.json.JsonConverter;
import app.json.NoticeDocumentCodec;
import app.notice4.NoticeGetter;
import app.notice4.NoticeUrls;
import app.util.PreferenceUtil;
import jp.quatenex.common.android.notice.model.NoticeApiResult;
import jp.quatenex.common.android.notice.model.NoticeResponse;
import notice.NoticeAsyncTask;

public class BoardRequestTask extends NoticeAsyncTask<DocumentContent> {
	public String boardId;
	public String languageCode;

	public BoardRequestTask(String boardId, String langCode, NoticeCallback<DocumentContent> callback) {
		super(callback);
		this.boardId = boardId;
		this.languageCode = langCode;
	}

	@Override
	public NoticeApiResult<DocumentContent> requestNotice() {
		NoticeGetter n = new NoticeGetter<>();
		n.setParser(new JsonConverter<>(new NoticeDocumentCodec()));
		return n.fetchData(NoticeUrls.documentItemUrl(boardId, languageCode));
	}

	@Override
	public void onResult(NoticeResponse<DocumentContent> result) {
		// On failure the stored timestamp and count stay as they were, so the previous read state
		// remains.
		if (result.isSuccess()) {
			PreferenceUtil.putLong("board_request_timestamp_" + boardId,
					System.currentTimeMillis());
			PreferenceUtil.putInt("new_document_count_" + boardId, 0);
		}
	}
}
