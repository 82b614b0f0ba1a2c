/*
 * A plain holder for the notifications section, read back unchanged. Nothing here checks that
 * count equals the list size or that the revisions agree.
 */
package app.notice3;

import java.util.List;

/**
 * The notifications section of the notice API reply.
 */
public class NotificationResult {

    /**
     * Kept apart from each Notice's own revision; this class never compares the two.
     */
    public long lastRevision;
    public int count;
    public long timestamp;
    public boolean internal;
    /**
     * setNotifications keeps the given list itself, not a copy, and the field stays null until it
     * is set.
     */
    public List<Notice> notifications;

    public long getLastRevision() {
        return lastRevision;
    }

    public void setLastRevision(long lastRevision) {
        this.lastRevision = lastRevision;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isInternal() {
        return internal;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    public List<Notice> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<Notice> notifications) {
        this.notifications = notifications;
    }
}
