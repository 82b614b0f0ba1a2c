/*
 * Describes a failed notice request by a fixed ErrorType and an optional message. The Throwable
 * constructor stores the cause's string form, and the single-argument constructor leaves the
 * message null.
 */
package jp.quatenex.common.android.notice.model;

/**
 * Client-side failure of a notice request.
 */
public class NoticeError {

    public enum ErrorType {
        ILLEGAL_PARAMETER, UNKNOWN_ERROR, SERVER_ERROR, NETWORK_ERROR, NO_DATA
    }

    public final ErrorType type;
    public final String message;

    public NoticeError(ErrorType type) {
        // The cast picks the String constructor; a bare null would be ambiguous between String and
        // Throwable.
        this(type, (String) null);
    }

    public NoticeError(ErrorType type, String message) {
        this.type = type;
        this.message = message;
    }

    public NoticeError(ErrorType type, Throwable cause) {
        // String.valueOf gives "null" for a null cause.
        this(type, String.valueOf(cause));
    }

    @Override
    public String toString() {
        return "NoticeError [type=" + type + ", message=" + message + "]";
    }
}
