package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.board.BoardNewCount;
import app.json.AppVersionCodec;
import app.json.JsonConverter;
import app.version.AppInfo;
import notice.AppContext;

import org.json.JSONException;

/**
 * The notice SDK's preferences, one file per notice app id. Cached new counts and app info carry
 * the time they were stored, and a cached read ignores them once the configured minutes passed.
 */
public final class PreferenceUtil {

    public static final String TIME_SUFFIX = "_time";
    public static final String NEW_COUNT_PREFIX = "new_document_count_";
    public static final String APP_INFO_KEY = "app_info";

    public static SharedPreferences getPreferences() {
        return AppContext.getContext().getSharedPreferences("notice_" + AppContext.getAppId(), Context.MODE_PRIVATE);
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).commit();
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static boolean isExpired(String key, long timeoutMinutes) {
        long stored = getLong(key + TIME_SUFFIX, 0L);
        return System.currentTimeMillis() - stored > timeoutMinutes * 60 * 1000;
    }

    /**
     * Null when no count was stored, or, with useCache, when it is older than the new-count cache
     * timeout.
     */
    public static BoardNewCount getNewCount(String category, boolean useCache) {
        String key = NEW_COUNT_PREFIX + category;
        if (!getPreferences().contains(key)
                || (useCache && isExpired(key, AppContext.getBoardNewCountCacheTimeout()))) {
            return null;
        }
        BoardNewCount count = new BoardNewCount();
        count.setNewCount(getPreferences().getInt(key, 0));
        return count;
    }

    public static void putNewCount(String category, BoardNewCount count) {
        String key = NEW_COUNT_PREFIX + category;
        getPreferences().edit().putInt(key, count.getNewCount())
                .putLong(key + TIME_SUFFIX, System.currentTimeMillis()).commit();
    }

    /**
     * Null when none was stored or it cannot be read, or, with useCache, when it is older than the
     * app info cache timeout.
     */
    public static AppInfo getAppInfo(boolean useCache) {
        String json = getString(APP_INFO_KEY, null);
        if (json == null || (useCache && isExpired(APP_INFO_KEY, AppContext.getAppInfoCacheTimeout()))) {
            return null;
        }
        try {
            return new JsonConverter<AppInfo>(new AppVersionCodec()).parseString(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static void putAppInfo(AppInfo appInfo) {
        try {
            String json = new JsonConverter<AppInfo>(new AppVersionCodec()).toJsonString(appInfo);
            getPreferences().edit().putString(APP_INFO_KEY, json)
                    .putLong(APP_INFO_KEY + TIME_SUFFIX, System.currentTimeMillis()).commit();
        } catch (JSONException e) {
            NoticeLog.logger.warn("putAppInfo", e);
        }
    }

    public static void clearAll() {
        getPreferences().edit().clear().commit();
    }
}
