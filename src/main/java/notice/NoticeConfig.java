/*
 * Reads one properties file from assets and pushes its values into AppContext. init loads the file
 * into the shared static properties and, only if it is non-empty, runs the apply steps in a fixed
 * order: app id, phase, market, notification polling, board settings (new-count cache, then one
 * BoardInfo per entry in CATEGORIES) and app-info cache. Each apply method reads properties
 * directly, so calling one before init has assigned it fails with a NullPointerException. Numeric
 * values go through Long.parseLong or Integer.parseInt, so a non-numeric entry throws
 * NumberFormatException out of init.
 */
package notice;

import android.content.Context;

import app.board.BoardInfo;
import app.net.Logger;
import app.net.StringUtils;
import jp.quatenex.common.android.notice.model.Phase;

import java.util.Locale;
import java.util.Properties;

/**
 * notice 관련 설정을 load해서, 어플리케이션에 적용합니다.
 */
public class NoticeConfig {
    /**
     * Holds the Properties loaded by the latest init call that got past its empty-name check;
     * every apply method and loadBoardCategory read it.
     */
    public static Properties properties;
    
    public static final String APP_ID                  = "appId";
    public static final String PHASE                   = "phase";
    public static final String MARKET                  = "market";

    public static final String NOTIFICATION_POLLING    = "notification.polling";
    public static final String BOARD_NEW_COUNT_CACHE   = "board.newCount.cache";
    
    public static final String BOARD_CATEGORY          = "board.category";
    /**
     * Each format takes a category name from CATEGORIES, e.g. "help" gives the key
     * "board.category.help.listSize".
     */
    public static final String BOARD_CATEGORY_LIST_SIZE_FORMAT      = "board.category.%s.listSize";
    public static final String BOARD_CATEGORY_INCLUDE_BODY_FORMAT   = "board.category.%s.includeBody";
    public static final String BOARD_CATEGORY_NEW_MARK_TERM_FORMAT  = "board.category.%s.newMarkTerm";
    public static final String BOARD_CATEGORY_TITLE_FORMAT          = "board.category.%s.title";
    public static final String BOARD_CATEGORY_BACKGROUND_FORMAT     = "board.category.%s.background";
    
    public static final String APPINFO_CACHE           = "appinfo.cache";
    
    public static final Logger LOGGER = new Logger("LineNoticeConfigManager");
    /**
     * Order here is the order in which boards are passed to AppContext.addBoard.
     */
    public static final String[] CATEGORIES = {"notice", "help", "terms"};

    /**
     * Builds a BoardInfo for one category. A setting whose key is absent or empty leaves the
     * matching BoardInfo field as the constructor left it.
     */
    public static BoardInfo loadBoardCategory(String category, Context context) {
        String listSizeKey   = String.format(BOARD_CATEGORY_LIST_SIZE_FORMAT, category);
        String includeBodyKey = String.format(BOARD_CATEGORY_INCLUDE_BODY_FORMAT, category);
        String newMarkTermKey = String.format(BOARD_CATEGORY_NEW_MARK_TERM_FORMAT, category);
        String titleKey       = String.format(BOARD_CATEGORY_TITLE_FORMAT, category);
        String backgroundKey  = String.format(BOARD_CATEGORY_BACKGROUND_FORMAT, category);
        
        BoardInfo boardInfo = new BoardInfo();
        boardInfo.category = category;
        
        if (StringUtils.isNotEmpty(properties.getProperty(listSizeKey))) {
            boardInfo.listSize = Long.parseLong(properties.getProperty(listSizeKey));
        }
        
        if (StringUtils.isNotEmpty(properties.getProperty(includeBodyKey))) {
            // Boolean.parseBoolean yields true only for "true", ignoring case; any other non-empty
            // text gives false.
            boardInfo.includeBody = Boolean.parseBoolean(properties.getProperty(includeBodyKey));
        }
        
        if (StringUtils.isNotEmpty(properties.getProperty(newMarkTermKey))) {
            boardInfo.newMarkTerm = Integer.parseInt(properties.getProperty(newMarkTermKey));
        }
        
        if (StringUtils.isNotEmpty(properties.getProperty(titleKey))) {
            boardInfo.headerTitle = properties.getProperty(titleKey);
        }
        
        if (StringUtils.isNotEmpty(properties.getProperty(backgroundKey))) {
            // The value is looked up as a drawable resource name in the app's package;
            // Resources.getIdentifier returns 0 when no such drawable exists.
            boardInfo.headerResId = context.getResources().getIdentifier(properties.getProperty(backgroundKey), "drawable", context.getPackageName());
        }
        
        return boardInfo;
    }
    
    public static void applyAppId() {
        String appId = properties.getProperty(APP_ID);
        if (StringUtils.isNotEmpty(appId)) {
            AppContext.setPrefName(appId);
        }
    }
    
    public static void applyAppInfoCache() {
        String appInfoCache = properties.getProperty(APPINFO_CACHE);
        // With no value configured the timeout is 60; a value such as "120" is used as given.
        long appInfoCacheTimeout = StringUtils.isNotEmpty(appInfoCache) ? Long.parseLong(appInfoCache) : 60;
        AppContext.setAppInfoCacheTimeout(appInfoCacheTimeout);
	}

	public static void applyCacheSettings() {
		applyAppInfoCache();
	}

	public static void applyBoardSettings() {
        applyBoardNewCountCache();
        applyBoardCategories();
    }

    /**
     * A board is added for every category, even one with no keys in the file, in which case it
     * carries only its category name.
     */
    public static void applyBoardCategories() {
        Context context = AppContext.getContext();
        for (String category : CATEGORIES) {
            AppContext.addBoard(loadBoardCategory(category, context));
        }
    }

    /**
     * 기본 properties 파일을 읽어서 설정을 초기화합니다.
     */
    public static void initDefault() {
        NoticeConfig.init(AppContext.getPropertiesFileName());
    }
    
    /**
     * 지정된 properties 파일을 읽어서 설정을 초기화합니다.
     * @param fileName properties 파일 경로(assets 디렉터리 기준).
     */
    public static void init(String fileName) {
        // An empty name leaves properties and AppContext untouched, and nothing after this point
        // runs.
        if (StringUtils.isEmpty(fileName)) {
            LOGGER.log("propertiesFileName empty!!");
            return;
        }

        // The name is non-empty at this point, so the asset named by fileName is the one opened; a
        // missing or unreadable file yields empty Properties and stops init below.
        properties = PropertiesLoader.loadAssetPropertiesOrDefault(fileName, PropertiesLoader.PROPERTIES_FILE_NAME);
        if (properties.isEmpty()) {
            LOGGER.log("properties is empty!!");
            return;
        }
        
        applyAppId();
        applyPhase();
        applyMarket();
        applyNotificationSettings();
        applyBoardSettings();
        applyCacheSettings();
    }

    public static void applyMarket() {
        String market = properties.getProperty(MARKET);
        if (StringUtils.isNotEmpty(market)) {
            AppContext.setMarket(market);
        }
    }
    
    public static void applyBoardNewCountCache() {
        String boardNewCountCache = properties.getProperty(BOARD_NEW_COUNT_CACHE);
        long timeout = StringUtils.isNotEmpty(boardNewCountCache) ? Long.parseLong(boardNewCountCache) : 60;
        AppContext.setBoardNewCountCacheTimeout(timeout);
    }

    public static void applyNotificationSettings() {
        applyNotificationPolling();
    }

    public static void applyPhase() {
        String phase = properties.getProperty(PHASE);
        if (StringUtils.isNotEmpty(phase)) {
            // The phase text is uppercased with the default locale before being passed to
            // Phase.safetyValueOf.
            AppContext.setServerMode(Phase.safetyValueOf(phase.toUpperCase(Locale.getDefault())));
        }
    }
    
    public static void applyNotificationPolling() {
        String notifPolling = properties.getProperty(NOTIFICATION_POLLING);
        // With no value configured the polling interval is 10.
        long pollingInterval = StringUtils.isNotEmpty(notifPolling) ? Long.parseLong(notifPolling) : 10;
        AppContext.setNotificationPollingInterval(pollingInterval);
    }
}
