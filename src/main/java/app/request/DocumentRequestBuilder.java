package app.request;

import app.board.BoardInfo;
import app.net.RenderConfig;
import app.notice.BoardCache;
import app.notice.RequestKeys;
import app.notice4.NoticeGetter;

/**
 * One page of a board's documents: the board's page size and body setting, starting at sinceSeq
 * when that is set.
 */
public class DocumentRequestBuilder<T> extends NoticeGetter<T> {

    public String boardId;
    public long sinceSeq;

    public void setQuery(String boardId, long sinceSeq) {
        this.boardId = boardId;
        this.sinceSeq = sinceSeq;
    }

    @Override
    public void addCommonParams(RenderConfig config) {
        super.addCommonParams(config);
        BoardInfo board = BoardCache.getBoard(boardId);
        config.add(RequestKeys.sizeKey, board.listSize + "");
        config.add(RequestKeys.includeBodyKey, board.includeBody + "");
        if (sinceSeq > 0) {
            config.add(RequestKeys.nextSeqKey, sinceSeq + "");
        }
    }
}
