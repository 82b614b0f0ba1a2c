package notice;

import app.notice.poll.NoticeConfig;
import app.notice3.Notice;

/**
 * The app's listener of the notice SDK (NoticeManager.setCallback). It is handed the banner
 * notices the SDK does not show itself, and keeps notice polling going while
 * app.notice.poll.NoticeConfig marks the app visible.
 */
public abstract class PollingScheduler {

    /**
     * A banner notice for the app to show.
     */
    public abstract void onNotice(Notice notice);

    public abstract void onError(String errorMessage);

    /**
     * Keeps the poll loop running while the app is visible, and stops it otherwise.
     */
    public void scheduleNext() {
        app.notice.poll.NoticeManager.startPolling();
    }

    /**
     * All queued notices were shown: polling goes on.
     */
    public void onNoticeFinished() {
        scheduleNext();
    }

    /**
     * A notice sent the app to the background: polling stops.
     */
    public void onMovedToBackground() {
        NoticeConfig.setActivityVisible(false);
        scheduleNext();
    }
}
