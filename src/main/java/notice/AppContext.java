package notice;

import android.content.Context;
import android.content.pm.PackageInfo;

import app.board.BoardInfo;
import app.notice.BoardCache;
import jp.quatenex.common.android.notice.model.ServiceType;
import jp.quatenex.common.android.notice.model.Phase;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration of the notice SDK: the app context, notice app id, server phase and service, the
 * user's language, country and market, cache times and the app's listener.
 */
public final class AppContext {

    public static Context context;
    public static String appId = "";
    public static Phase phase = Phase.REAL;
    public static ServiceType serviceType = ServiceType.LINE;
    /** language of the board pages */
    public static String locale = "";
    public static String language = "";
    public static String country = "";
    public static String marketCode = "";
    /** the user's encrypted id, hashed into userHash; none is set in this app */
    public static String encMid;
    /** sent with every request and board page */
    public static Map<String, String> extraParams = new HashMap<String, String>();
    /** minutes */
    public static long boardNewCountCacheTimeout = 60;
    /** minutes */
    public static long appInfoCacheTimeout = 60;
    public static PollingScheduler eventListener;

    /**
     * Throws IllegalStateException before NoticeManager.init.
     */
    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("NoticeManager.init has not been called");
        }
        return context;
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * Sets the notice app id, which also names the SDK's preferences.
     */
    public static void setPrefName(String id) {
        appId = id;
    }

    public static Phase getPhase() {
        return phase;
    }

    public static void setServerMode(Phase mode) {
        phase = mode;
    }

    public static ServiceType getServiceType() {
        return serviceType;
    }

    public static void setService(ServiceType service) {
        serviceType = service;
    }

    public static void setLocale(String localeCode) {
        locale = localeCode;
    }

    /**
     * The board pages' language: the locale, or the language when no locale is set.
     */
    public static String getLanguageCode() {
        return locale == null || locale.length() == 0 ? language : locale;
    }

    public static String getLanguage() {
        return language;
    }

    public static void setLanguage(String languageCode) {
        language = languageCode;
    }

    public static String getCountry() {
        return country;
    }

    public static void setCountry(String countryCode) {
        country = countryCode;
    }

    public static String getMarketCode() {
        return marketCode;
    }

    public static void setMarket(String market) {
        marketCode = market;
    }

    /**
     * The board screen's orientation (app.notice.NoticeConfig.version): 0 landscape, 1 portrait.
     */
    public static void setApiVersion(int version) {
        app.notice.NoticeConfig.setVersion(version);
    }

    public static String getEncMid() {
        return encMid;
    }

    /**
     * True while the installed app has never been updated.
     */
    public static boolean isNewly() {
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            return false;
        }
    }

    public static Map<String, String> getExtraParams() {
        return extraParams;
    }

    public static String getPropertiesFileName() {
        return PropertiesLoader.PROPERTIES_FILE_NAME;
    }

    public static void setNotificationPollingInterval(long minutes) {
        app.notice.poll.NoticeConfig.setIntervalMinutes(minutes);
    }

    public static long getBoardNewCountCacheTimeout() {
        return boardNewCountCacheTimeout;
    }

    public static void setBoardNewCountCacheTimeout(long minutes) {
        boardNewCountCacheTimeout = minutes;
    }

    public static long getAppInfoCacheTimeout() {
        return appInfoCacheTimeout;
    }

    public static void setAppInfoCacheTimeout(long minutes) {
        appInfoCacheTimeout = minutes;
    }

    public static void addBoard(BoardInfo board) {
        BoardCache.putBoard(board);
    }

    public static PollingScheduler getEventListener() {
        return eventListener;
    }
}
