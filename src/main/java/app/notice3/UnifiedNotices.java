package app.notice3;

import app.board.BoardNewCount;
import app.version.AppInfo;
import jp.quatenex.common.android.notice.model.NoticeError;

/**
 * What requestNotices hands back: each of the three parts is done, or carries its error.
 */
public class UnifiedNotices {

    public boolean isNotificationsDone;
    public NotificationResult notifications;
    public NoticeError notificationError;

    public boolean isNewCountDone;
    public BoardNewCount newCount;
    public NoticeError newCountError;

    public boolean isAppInfoDone;
    public AppInfo appInfo;
    public NoticeError appInfoError;
}
