/*
 * Requests a board's document list starting from a given sequence number. requestNotice configures
 * a DocumentRequestBuilder with a list codec and with the board id and sequence as query, then
 * fetches the board's document URL. A successful result marks the board read exactly as
 * BoardRequestTask does, stamping the current time and zeroing the new-document count.
 */
package app.notice;

import app.board.DocumentListResponse;
import notice.NoticeCallback;
import app.json.JsonConverter;
import app.json.NoticeDocumentListCodec;
import app.notice4.NoticeUrls;
import app.request.DocumentRequestBuilder;
import app.util.PreferenceUtil;
import jp.quatenex.common.android.notice.model.NoticeApiResult;
import jp.quatenex.common.android.notice.model.NoticeResponse;
import notice.NoticeAsyncTask;

public class BoardSinceTask extends NoticeAsyncTask<DocumentListResponse> {
	public String boardId;
	/**
	 * Sequence number the list starts from, passed unchanged into the query.
	 */
	public long sinceSeq;

	public BoardSinceTask(String boardId, long sinceSeq, NoticeCallback<DocumentListResponse> callback) {
		super(callback);
		this.boardId = boardId;
		this.sinceSeq = sinceSeq;
	}

	@Override
	public NoticeApiResult<DocumentListResponse> requestNotice() {
		DocumentRequestBuilder b = new DocumentRequestBuilder<>();
		b.setParser(new JsonConverter<>(new NoticeDocumentListCodec()));
		// Set before fetchData so the request carries the board id and sequence.
		b.setQuery(boardId, sinceSeq);
		return b.fetchData(NoticeUrls.documentUrl(boardId));
	}

	@Override
	public void onResult(NoticeResponse<DocumentListResponse> result) {
		if (result.isSuccess()) {
			PreferenceUtil.putLong("board_request_timestamp_" + boardId, System.currentTimeMillis());
			PreferenceUtil.putInt("new_document_count_" + boardId, 0);
		}
	}
}
