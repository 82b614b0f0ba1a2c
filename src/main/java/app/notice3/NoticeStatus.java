/*
 * Notice.setStatus matches incoming status strings against these names, ignoring case.
 */
package app.notice3;

public enum NoticeStatus {
    OPENED, CLOSED
}
