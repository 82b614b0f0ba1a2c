package app.util;

import android.content.Context;
import android.webkit.CookieSyncManager;

/**
 * Keeps the board WebView's cookies in step with storage while a board is in front.
 */
@SuppressWarnings("deprecation")
public final class SyncManager {

    public static SyncManager instance;

    public final CookieSyncManager cookies;

    public SyncManager(CookieSyncManager cookies) {
        this.cookies = cookies;
    }

    public static void attach(Context context) {
        instance = new SyncManager(CookieSyncManager.createInstance(context));
    }

    public static SyncManager getSyncManager() {
        return instance;
    }

    public void startSync() {
        cookies.startSync();
    }

    public void stopSync() {
        cookies.stopSync();
    }

    /**
     * Writes the cookies out; the manager stays attached for a later resume.
     */
    public static void release() {
        if (instance != null) {
            instance.cookies.sync();
        }
    }
}
