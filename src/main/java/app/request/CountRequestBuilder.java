package app.request;

import app.net.RenderConfig;
import app.notice4.NoticeGetter;

/**
 * New-document count of one board, since the board was last opened, counting documents of the
 * board's new-mark term.
 */
public class CountRequestBuilder<T> extends NoticeGetter<T> {

    public String boardId;

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    @Override
    public void addCommonParams(RenderConfig config) {
        super.addCommonParams(config);
        addTimestamp(config, boardId);
        addNewTerm(config, boardId);
    }
}
