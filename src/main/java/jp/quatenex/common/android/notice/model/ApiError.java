/*
 * Maps the notice server's error body onto three public fields with bean getters and setters.
 * toString lists all three values. No check or conversion is applied to any field.
 */
package jp.quatenex.common.android.notice.model;

/**
 * Error body the notice server sends: {"error":{"errorCode", "errorMessage", "timestamp"}}.
 */
public class ApiError {

    public String errorCode;
    public String errorMessage;
    /**
     * Kept as a long, exactly as it is set.
     */
    public long timestamp;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "ApiError [errorCode=" + errorCode + ", errorMessage=" + errorMessage + ", timestamp=" + timestamp + "]";
    }
}
