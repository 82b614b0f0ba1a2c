/*
 * Holds process-wide notice settings as static fields behind plain getters and setters. These are
 * whether polling may run while the activity is visible, the polling interval, the activity class
 * opened as a popup, an enabled flag and a poll status.
 */
package app.notice.poll;

import jp.quatenex.common.android.notice.notification.NoticeNotificationActivity;

public class NoticeConfig {

    /**
     * NotificationTask.onPostExecute sets this to false each time a task completes, whatever its
     * type.
     */
    public static volatile boolean enabled = true;
    /**
     * Starts at -1 until setPollStatus is called.
     */
    public static volatile int pollStatus = -1;
    /**
     * NoticeManager.startPolling checks this: true keeps or starts the polling thread, false
     * clears its running flag.
     */
    public static volatile boolean activityVisible = false;
    /**
     * Read only in NotificationCheckThread.updateInterval, so a change reaches the thread only
     * after another updateInterval call; the default 10 becomes 10 * 1000 * 60 = 600000 ms.
     */
    public static long intervalMinutes = 10L;

    /**
     * NotificationTask.shouldShowPopup builds its popup Intent for this class.
     */
    public static Class<?> activityClass = NoticeNotificationActivity.class;
    
    
    public static Class<?> getActivityClass() {
        return activityClass;
    }
    public static int getPollStatus() {
        return pollStatus;
    }
    public static long getIntervalMinutes() {
        return intervalMinutes;
    }
    public static boolean isActivityVisible() {
        return activityVisible;
    }
    public static boolean isEnabled() {
        return enabled;
    }
    public static void setActivityClass(Class<?> activityClass) {
        NoticeConfig.activityClass = activityClass;
    }
    public static void setActivityVisible(boolean activityVisible) {
        NoticeConfig.activityVisible = activityVisible;
    }
    public static void setPollStatus(int pollStatus) {
        NoticeConfig.pollStatus = pollStatus;
    }
    public static void setIntervalMinutes(long intervalMinutes) {
        NoticeConfig.intervalMinutes = intervalMinutes;
    }
    public static void setEnabled(boolean enabled) {
        NoticeConfig.enabled = enabled;
    }
}
