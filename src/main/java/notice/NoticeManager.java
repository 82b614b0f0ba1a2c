package notice;

import android.content.Context;

import app.notice3.UnifiedNotices;
import app.util.PreferenceUtil;
import app.version.AppInfo;
import jp.quatenex.common.android.notice.model.NoticeRequest;
import jp.quatenex.common.android.notice.model.NoticeResponse;

/**
 * What the app calls of the notice SDK.
 */
public final class NoticeManager {

    /**
     * Takes the app context and the settings of assets/line.notice.properties, if the app has
     * that file; settings made afterwards through AppContext replace them.
     */
    public static void init(Context context) {
        AppContext.context = context.getApplicationContext();
        NoticeConfig.initDefault();
    }

    public static void setCallback(PollingScheduler listener) {
        AppContext.eventListener = listener;
    }

    /**
     * Fetches the notices, the notice board's new count and the app info. With open, the notices
     * due are also shown.
     */
    public static void requestNotices(boolean open, NoticeCallback<UnifiedNotices> callback) {
        app.notice.poll.NoticeManager.requestNotices(open, true, new NoticeRequest(), callback);
    }

    /**
     * The app info cached within the app info cache time, else the server's.
     */
    public static void requestAppInfo(final NoticeCallback<AppInfo> callback) {
        AppInfo cached = PreferenceUtil.getAppInfo(true);
        if (cached != null) {
            callback.onResult(true, new NoticeResponse<AppInfo>(cached));
            return;
        }
        app.notice.poll.NoticeManager.requestNotices(false, true, new NoticeRequest(), new NoticeCallback<UnifiedNotices>() {
            @Override
            public void onResult(boolean success, NoticeResponse<UnifiedNotices> response) {
                UnifiedNotices notices = response.getResult();
                if (success && notices.isAppInfoDone) {
                    callback.onResult(true, new NoticeResponse<AppInfo>(notices.appInfo));
                } else {
                    callback.onResult(false, new NoticeResponse<AppInfo>(success ? notices.appInfoError : response.getError()));
                }
            }
        });
    }
}
