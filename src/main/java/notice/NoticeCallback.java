package notice;

import jp.quatenex.common.android.notice.model.NoticeResponse;

/**
 * Receives the outcome of a notice request on the main thread.
 */
public interface NoticeCallback<T> {

    void onResult(boolean success, NoticeResponse<T> response);
}
