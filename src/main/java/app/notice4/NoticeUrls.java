/*
 * Assembles request URLs and the client identity string for the notice API. Each public *Url
 * method joins a base URL with a path template filled by String.format, and every template with
 * placeholders takes the app id from AppContext first. The base methods switch on phase and
 * service type to choose a host. They then return an AppConfig address: getApiBaseUrl for
 * webBaseUrl, and getBaseUrl for the help, notice and terms bases. userAgent and userHash build
 * the identifying header that NoticeGetter checks through isValidUserAgent before each request.
 */
package app.notice4;

import notice.AppContext;
import app.util.NoticeLog;

import notice.HashUtils;

import jp.quatenex.common.android.notice.model.ServiceType;
import jp.quatenex.common.android.notice.model.Phase;

import app.net.HttpHelper;
import app.net.StringUtils;

import org.apache.http.params.CoreProtocolPNames;

import app.dictionary2.AppConfig;
import app.util.DeviceInfo;
import app.util.PreferenceUtil;
import app.util.VersionComparator;

/**
 * Builds URLs for the notice API, notice, help and terms pages. A host is picked from
 * AppContext.getPhase(), then from the service type: ServiceType.LINE takes the first host set, and any
 * other service takes the "ext" set. SANDBOX ignores the service type. Every base URL is
 * AppConfig's server address, so the picked host names are not contacted.
 */
public class NoticeUrls {

    /**
     * Hosts for the service type compared against in the switches, one per phase: alpha, beta, and
     * the default case used for any other phase.
     */
    public static final String lanAlphaHost = "api.alpha.vendor.example";
    public static final String lanBetaHost = "api.beta.vendor.example";
    public static final String lanHost = "api.vendor.example";

    /**
     * Same three-phase pattern for the notice site, chosen in noticeBaseUrl.
     */
    public static final String noticeAlphaHost = "notice.alpha.vendor.example";
    public static final String noticeBetaHost = "notice.beta.vendor.example";
    public static final String noticeHost = "notice.vendor.example";

    /**
     * Help site hosts, chosen in helpBaseUrl.
     */
    public static final String helpAlphaHost = "help.alpha.vendor.example";
    public static final String helpBetaHost = "help.beta.vendor.example";
    public static final String helpHost = "help.vendor.example";

    /**
     * Terms site hosts, chosen in termsBaseUrl.
     */
    public static final String termsAlphaHost = "terms.alpha.vendor.example";
    public static final String termsBetaHost = "terms.beta.vendor.example";
    public static final String termsHost = "terms.vendor.example";

    /**
     * The API templates take the app id first. countPath and documentPath add a board key, and
     * documentItemPath adds a board key and then a document id. For example, app id a1 and board
     * key faq give /v1/a1/android/count/faq.
     */
    public static final String notificationPath = "/v1/%s/android/notification";

    public static final String countPath = "/v1/%s/android/count/%s";

    public static final String documentPath = "/v1/%s/android/document/%s";
    public static final String documentItemPath = "/v1/%s/android/document/%s/%s";
    public static final String externalAppPath = "/v1/%s/android/app/external";

    public static final String androidPath = "/v1/%s/android";

    /**
     * These templates have no /v1 prefix and are joined to the notice, help or terms base rather
     * than the API base.
     */
    public static final String documentLegacyPath = "/%s/android/document/%s";

    public static final String pcPath = "/%s/android/pc";
    public static final String spPath = "/%s/android/sp";
    public static final String spTypePath = "/%s/android/%s/sp";

    /**
     * Has no placeholder, so logUrl appends it unchanged.
     */
    public static final String logPath = "/v1/log";

    /**
     * Query parameter names; NoticeGetter uses isNewlyParam, timestampParam and newTermParam as
     * default names when adding optional values.
     */
    public static final String langParam = "lang";
    public static final String appVerParam = "appVer";
    public static final String countryParam = "country";
    public static final String platformVerParam = "platformVer";
    public static final String deviceParam = "device";
    public static final String userHashParam = "userHash";
    public static final String isNewlyParam = "isNewly";
    public static final String timestampParam = "timestamp";
    public static final String newTermParam = "newTerm";

    public static final String httpScheme = "https://";

    // third party service
    public static final String lan3rdAlphaHost = "api-ext.alpha.vendor.example";
    /**
     * Hosts for every service type other than the compared one. The sandbox entries are chosen in
     * the SANDBOX phase for any service type.
     */
    public static final String lan3rdBetaHost = "api-ext.beta.vendor.example";
    public static final String lan3rdHost = "api-ext.vendor.example";
    public static final String sdbxLan3rdHost = "api-ext.sandbox.vendor.example";

    public static final String notice2AlphaHost = "notice-ext.alpha.vendor.example";
    public static final String notice2BetaHost = "notice-ext.beta.vendor.example";
    public static final String notice2Host = "notice-ext.vendor.example";

    public static final String help2AlphaHost = "help-ext.alpha.vendor.example";
    public static final String help2BetaHost = "help-ext.beta.vendor.example";
    public static final String help2Host = "help-ext.vendor.example";
    public static final String sdbxHelp3rdHost = "help-ext.sandbox.vendor.example";

    public static final String terms2AlphaHost = "terms-ext.alpha.vendor.example";
    public static final String terms2BetaHost = "terms-ext.beta.vendor.example";
    public static final String terms2Host = "terms-ext.vendor.example";
    public static final String sdbxTerms3rdHost = "terms-ext.sandbox.vendor.example";


    public static String externalAppUrl() {
        return webBaseUrl() + String.format(externalAppPath, AppContext.getAppId());
    }

    public static String countUrl(String boardKey) {
        return webBaseUrl() + String.format(countPath, AppContext.getAppId(), boardKey);
    }

    public static String documentItemUrl(String boardKey, String documentId) {
        return webBaseUrl() + String.format(documentItemPath, AppContext.getAppId(), boardKey, documentId);
    }

    public static String documentUrl(String boardKey) {
        return webBaseUrl() + String.format(documentPath, AppContext.getAppId(), boardKey);
    }

    /**
     * isPC picks the pc template and false picks sp; both are formatted with the app id only.
     */
    public static String helpPageUrl(boolean isPC) {
        return isPC ? helpBaseUrl() + String.format(pcPath, AppContext.getAppId()) :
                helpBaseUrl() + String.format(spPath, AppContext.getAppId());
    }

    /**
     * The board key fills the second placeholder, so app id a1 and board key faq give
     * /a1/android/faq/sp under the terms base.
     */
    public static String termsSpUrl(String boardKey) {
        return termsBaseUrl() + String.format(spTypePath, AppContext.getAppId(), boardKey);
    }

    /**
     * Unlike documentUrl, this uses the legacy template on the notice base, with the document id
     * in the slot that documentPath uses for a board key.
     */
    public static String noticeDocumentUrl(String documentId) {
        return noticeBaseUrl() + String.format(documentLegacyPath, AppContext.getAppId(), documentId);
    }

    public static String logUrl() {
        return webBaseUrl() + logPath;
    }

    public static String helpBaseUrl() {
        String host;
        Phase phase = AppContext.getPhase();

        // A null phase throws NullPointerException at this switch, as with every switch on an
        // enum.
        switch (phase) {
            case ALPHA:
                host = (AppContext.getServiceType() == ServiceType.LINE)
                        ? helpAlphaHost
                        : help2AlphaHost;
                break;
            case BETA:
                host = (AppContext.getServiceType() == ServiceType.LINE)
                        ? helpBetaHost
                        : help2BetaHost;
                break;

            // SANDBOX ignores the service type and always picks the sandbox help host.
            case SANDBOX:
                host = sdbxHelp3rdHost;
                break;
            // Any phase other than ALPHA, BETA and SANDBOX falls here.
            default:
                host = (AppContext.getServiceType() == ServiceType.LINE)
                        ? helpHost
                        : help2Host;
                break;
        }

        // This is the same getter that noticeBaseUrl and termsBaseUrl return, so help, notice and
        // terms pages share one base address.
        return AppConfig.getInstance().getBaseUrl();
    }

    /**
     * Base for every /v1 path and for logUrl; unlike the page bases, it returns AppConfig's API
     * address.
     */
    public static String webBaseUrl() {
        String host;
        Phase phase = AppContext.getPhase();
        switch (phase) {
            case ALPHA:
                host = (AppContext.getServiceType() == ServiceType.LINE)
                        ? lanAlphaHost : lan3rdAlphaHost;
                break;
            case BETA:
                host = (AppContext.getServiceType() == ServiceType.LINE)
                        ? lanBetaHost : lan3rdBetaHost;
                break;

            case SANDBOX:
                host = sdbxLan3rdHost;
                break;
            default:
                host = (AppContext.getServiceType() == ServiceType.LINE)
                        ? lanHost : lan3rdHost;
                break;
        }

        return AppConfig.getInstance().getApiBaseUrl();
    }

    public static String noticeBaseUrl() {
        String host;
        Phase phase = AppContext.getPhase();

        switch (phase) {
            case ALPHA:
                host = (AppContext.getServiceType() == ServiceType.LINE)
                        ? noticeAlphaHost : notice2AlphaHost;
                break;
            case BETA:
                host = (AppContext.getServiceType() == ServiceType.LINE)
                        ? noticeBetaHost : notice2BetaHost;
                break;
            case SANDBOX:
                host = sdbxLan3rdHost;
                break;
            default:
                host = (AppContext.getServiceType() == ServiceType.LINE)
                        ? noticeHost : notice2Host;
                break;
        }

        return AppConfig.getInstance().getBaseUrl();
    }

    public static String notificationUrl() {
        return webBaseUrl() + String.format(notificationPath, AppContext.getAppId());
    }


    public static String termsBaseUrl() {
        String host;
        Phase phase = AppContext.getPhase();

        switch (phase) {
            case ALPHA:
                host = (AppContext.getServiceType() == ServiceType.LINE)
                        ? termsAlphaHost : terms2AlphaHost;
                break;
            case BETA:
                host = (AppContext.getServiceType() == ServiceType.LINE)
                        ? termsBetaHost : terms2BetaHost;
                break;

            case SANDBOX:
                host = sdbxTerms3rdHost;
                break;
            default:
                host = (AppContext.getServiceType() == ServiceType.LINE)
                        ? termsHost : terms2Host;
                break;
        }

        return AppConfig.getInstance().getBaseUrl();
    }

    public static String androidUrl() {
        return webBaseUrl() + String.format(androidPath, AppContext.getAppId());
    }

    /**
     * Produces LAN/sdk (appId; appVer; android; platformVer; device; marketCode; language;
     * country; userHash). The app version is passed through truncate with 3 and the platform
     * version with 2. Any exception stops the appending and the partial string is returned. For
     * example, a failure reading the SDK version leaves LAN/, which isValidUserAgent rejects
     * because it lacks the app id, so createHttpClient tries again.
     */
    public static String userAgent() {
        StringBuilder sb = new StringBuilder();
        sb.append("LAN");
        try {
            sb.append("/").append(DeviceInfo.getSdkVersion());
            sb.append(" (").append(AppContext.getAppId());
            sb.append("; ").append(VersionComparator.truncate(DeviceInfo.getAppVersion(), 3)); // appVer
            sb.append("; ").append("android"); // platform
            sb.append("; ").append(VersionComparator.truncate(DeviceInfo.getPlatformVersion(), 2)); // platformVer
            sb.append("; ").append(DeviceInfo.getDeviceName()); // device
            sb.append("; ").append(AppContext.getMarketCode()); // marketCode
            sb.append("; ").append(AppContext.getLanguage()); // language
            sb.append("; ").append(AppContext.getCountry()); // country
            sb.append("; ").append(userHash()); // userHash
            sb.append(")");
        } catch (Exception e) {

        }

        return sb.toString();
    }

    public static boolean isValidUserAgent(HttpHelper httpClient) {
        if (httpClient == null) {
            return false;
        }

        // Reads the user agent back from the client's HTTP parameters, so the check applies to
        // what HttpHelper actually set rather than to the string passed to its constructor.
        Object object = httpClient.getParams().getParameter(CoreProtocolPNames.USER_AGENT);
        if (object == null) {
            NoticeLog.logger.debug("isValidUserAgent param null");
            return false;
        }

        String useragent = object.toString();
        // Only presence of the app id is tested. A string that got as far as the app id passes
        // even if a later field threw and the rest was cut off.
        if (StringUtils.isEmpty(useragent) ||
                !useragent.contains(AppContext.getAppId())) {
            NoticeLog.logger.debug("isValidUserAgent false");
            return false;
        }

        return true;
    }

    /**
     * When encMid is present, returns the hex SHA-1 of encMid followed by the app id, which is
     * held here in the variable boardKey. Otherwise it returns the saved pref_user_hash value.
     * When both give nothing it returns unknown, so the result is never empty.
     */
    public static String userHash() {
        String userHash = "";
        String boardKey = AppContext.getAppId();

        String encMid = AppContext.getEncMid();
        if (StringUtils.isEmpty(encMid)) {
            // encMid가 없으면 저장된 hash를 사용한다.
            userHash = PreferenceUtil.getString("pref_user_hash", "");
        } else {
            // userHash는 encMid + boardKey를 합쳐서 hash 한다.
            String hash = HashUtils.sha1Hex(encMid + boardKey);
            // A null hash leaves userHash empty, which the check below turns into unknown without
            // consulting the saved preference.
            if (hash != null) {
                userHash = hash;
            }
        }

        if (StringUtils.isEmpty(userHash)) {
            userHash = "unknown";
        }

        return userHash;
    }

}
