package jp.quatenex.common.android.notice.model;

/**
 * Result of a notice request handed to a NoticeCallback: the result, or the error that replaced
 * it.
 */
public class NoticeResponse<T> {

    public T result;
    public NoticeError error;

    public NoticeResponse() {
    }

    public NoticeResponse(T result) {
        this.result = result;
    }

    public NoticeResponse(NoticeError error) {
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public T getResult() {
        return result;
    }

    public NoticeError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "NoticeResponse [result=" + result + ", error=" + error + "]";
    }
}
