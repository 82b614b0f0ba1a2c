package app.notice3;

import app.board.BoardNewCount;
import app.version.AppInfo;
import jp.quatenex.common.android.notice.model.ApiError;

/**
 * The notice API reply: each section holds its result or the server's error.
 */
public class UnifiedNoticesData {

    public NotificationResult notifications;
    public BoardNewCount newCount;
    public AppInfo appInfo;

    public ApiError notificationError;
    public ApiError newCountError;
    public ApiError appInfoError;
}
