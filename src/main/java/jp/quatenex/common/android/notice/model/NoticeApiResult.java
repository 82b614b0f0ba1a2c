package jp.quatenex.common.android.notice.model;

/**
 * What one API call gives: filled in by NoticeGetter, with the parsed body or an error.
 */
public class NoticeApiResult<T> extends NoticeResponse<T> {

    public NoticeApiResult() {
    }

    public NoticeApiResult(NoticeError error) {
        super(error);
    }

    public void setResult(T result) {
        this.result = result;
    }

    public void setError(NoticeError error) {
        this.error = error;
    }
}
