/*
 * Static entry point that forwards a state query to Environment2 and the enabled check to a shared
 * NoticeSettings.
 */
package app.notice.api;

public class NoticeFacade {
    public static NoticeSettings settings = new NoticeSettings();

    public static int getState() {
        return Environment2.getState();
    }

    public static boolean isEnabled() {
        return settings.isEnabled();
    }
}
