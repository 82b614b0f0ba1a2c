package app.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of this dictionary build. The names and codes below are the defaults; the application
 * meta-data read by GlobalDictApplication.readMetaData replaces the four names, and the flags are
 * switched at run time.
 */
public class DictionaryConfig {

    /**
     * Application meta-data keys read by GlobalDictApplication.readMetaData.
     */
    public static final String USER_AGENT_KEY_WEBVIEW = "dictAppName";
    public static final String USER_AGENT_KEY_LOG = "userAgentAppName";
    public static final String KEY_NOTICE_APP_ID = "noticeAppId";
    public static final String KEY_APP_CODE = "appCode";

    /**
     * App name in the WebView user agent.
     */
    public static String DICT_APP_NAME = "globaldictenth";
    /**
     * App name in the user agent of click and download logs.
     */
    public static String USER_AGENT_APP_NAME = "globaldictenth";
    /**
     * Notice service app id; also the preferences name of the notice SDK.
     */
    public static String DEFAULT_PREF_NAME = "globaldictenth";
    /**
     * Service code sent with error reports.
     */
    public static String DICT_NOTICE_SERVICE_CODE = "linedict";

    /**
     * Folder of the downloaded resources below the external files folder. It takes the package
     * name once (readMetaData); it begins and ends with "/" because callers append
     * "webRes/", "dbRes/" and so on.
     */
    public static String DICT_RESOURCES_PATH = "/%s/";

    /**
     * Set from R.bool.screen_small.
     */
    public static boolean IS_SOUND_ENABLED = false;
    /**
     * Compatible WebView loading mode: pages are loaded after the dictionary page.
     */
    public static boolean IS_TTS_ENABLED = false;
    public static boolean IS_ADDITIONAL_MODE = false;
    /**
     * Set when the enth autoComplete resource is new enough.
     */
    public static boolean newAutoComplete = false;
    /**
     * Homonym number given to a saved search result that has none: 0 when true, -1 otherwise.
     */
    public static boolean defaultHomonymZero = false;

    /**
     * Entry "dicType" (language of the headword within its dictionary) to the dictionary code in
     * page URLs.
     */
    public static final Map<String, String> dictTypeCodes = new HashMap<String, String>();
    /**
     * Dictionary or entry "dicType" to the language code stored in the word book's dict_type
     * column: a dictionary maps to the code of its own headwords.
     */
    public static final Map<String, String> DICT_TYPE_CODE_MAP = new HashMap<String, String>();
    /**
     * Pronunciation region code ("c" of a sound) to the accent of the pronunciation setting.
     */
    public static final Map<String, String> LOCALE_REGION_MAP = new HashMap<String, String>();
    public static final Map<String, String> accentCodes = LOCALE_REGION_MAP;

    static {
        dictTypeCodes.put("1", "enid");
        dictTypeCodes.put("2", "iden");
        dictTypeCodes.put("5", "enth");
        dictTypeCodes.put("6", "then");

        DICT_TYPE_CODE_MAP.put("1", "e2id");
        DICT_TYPE_CODE_MAP.put("2", "ide2");
        DICT_TYPE_CODE_MAP.put("5", "e2th");
        DICT_TYPE_CODE_MAP.put("6", "the2");
        DICT_TYPE_CODE_MAP.put("enid", "1");
        DICT_TYPE_CODE_MAP.put("e2id", "1");
        DICT_TYPE_CODE_MAP.put("enth", "5");
        DICT_TYPE_CODE_MAP.put("cnen", "3");

        LOCALE_REGION_MAP.put("1", "US");
        LOCALE_REGION_MAP.put("2", "UK");
    }
}
