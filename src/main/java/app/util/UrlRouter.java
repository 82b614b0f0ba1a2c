package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import app.net.Logger;
import app.net.StringUtils;
import app.notice.BoardCache;
import app.notice.NoticeConfig;
import app.notice4.NoticeUrls;
import jp.quatenex.common.android.notice.model.LanSchemePair;
import notice.AppContext;

import java.net.URISyntaxException;

/**
 * Opens the links of notice pages and dialogs. "lan://<type>?value=<v>" is the boards' own link:
 * type document opens that notice document, page loads v in the page's WebView, close closes the
 * board, and any other type opens v outside. "intent:" links launch an app, other non-web schemes
 * go to the app that takes them, and web links go to the browser.
 */
public final class UrlRouter {

    public static final String LAN_SCHEME = "lan";
    public static final String VALUE_PARAM = "value";
    public static final String INTENT_SCHEME = "intent";
    public static final String MARKET_SCHEME = "market";
    public static final String DOCUMENT_CATEGORY = "notice";

    public static Logger log = new Logger("LAN-UrlRouter");

    public static boolean isWebUri(Uri uri) {
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    /**
     * A web link on the notice, help or terms host, or on a host added to NoticeConfig.
     */
    public static boolean isInternalUrl(Uri uri) {
        String host = uri.getHost();
        if (!isWebUri(uri) || host == null) {
            return false;
        }
        return host.equals(Uri.parse(NoticeUrls.noticeBaseUrl()).getHost())
                || host.equals(Uri.parse(NoticeUrls.helpBaseUrl()).getHost())
                || host.equals(Uri.parse(NoticeUrls.termsBaseUrl()).getHost())
                || NoticeConfig.getHosts().contains(host);
    }

    public static boolean isAppLaunchUrl(Uri uri) {
        return INTENT_SCHEME.equals(uri.getScheme());
    }

    public static void launchApp(Context context, String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            startIntent(context, intent);
        } catch (URISyntaxException e) {
            log.warn("launchApp " + url, e);
        }
    }

    public static boolean isLanScheme(Uri uri) {
        return LAN_SCHEME.equals(uri.getScheme());
    }

    /**
     * Null when the link is no lan link or has no type.
     */
    public static LanSchemePair parseLanScheme(String url) {
        Uri uri = Uri.parse(url);
        if (!isLanScheme(uri) || StringUtils.isEmpty(uri.getHost())) {
            return null;
        }
        LanSchemePair pair = new LanSchemePair();
        pair.type = uri.getHost();
        pair.value = uri.getQueryParameter(VALUE_PARAM);
        return pair;
    }

    public static boolean isDocumentType(String type) {
        return "document".equals(type);
    }

    public static boolean isPageType(String type) {
        return "page".equals(type);
    }

    public static boolean isCloseType(String type) {
        return "close".equals(type);
    }

    public static void openDocument(Context context, String documentId) {
        BoardCache.saveDocumentId(DOCUMENT_CATEGORY, documentId);
    }

    public static void openPage(WebView view, String url) {
        view.loadUrl(url);
    }

    public static void openExternal(String url) {
        if (StringUtils.isNotEmpty(url)) {
            startIntent(AppContext.getContext(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Handles a lan link where no board WebView is at hand: documents open in the board, close
     * does nothing and other types open outside. False for any other link.
     */
    public static boolean handleLanScheme(Context context, String url) {
        if (StringUtils.isEmpty(url) || !isLanScheme(Uri.parse(url))) {
            return false;
        }
        LanSchemePair pair = parseLanScheme(url);
        if (pair == null) {
            log.log("LanSchemePair null url:" + url);
        } else if (isDocumentType(pair.type)) {
            openDocument(context, pair.value);
        } else if (!isCloseType(pair.type)) {
            openExternal(pair.getUrl());
        }
        return true;
    }

    /**
     * Opens a link of a non-web scheme in the app that takes it. False for web links.
     */
    public static boolean handleScheme(Context context, String url) {
        if (StringUtils.isEmpty(url) || !isSchemeUri(Uri.parse(url))) {
            return false;
        }
        LanSchemePair pair = findSchemePair(url);
        if (isMarketLink(pair.scheme)) {
            openMarketApp(context, pair.param);
        } else if (isAppLaunchUrl(Uri.parse(url))) {
            launchApp(context, url);
        } else {
            startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        return true;
    }

    public static boolean isSchemeUri(Uri uri) {
        return uri.getScheme() != null && !isWebUri(uri);
    }

    /**
     * Splits "scheme:rest" into scheme and param; null without a scheme.
     */
    public static LanSchemePair findSchemePair(String url) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return null;
        }
        LanSchemePair pair = new LanSchemePair();
        pair.scheme = scheme;
        pair.param = url.substring(scheme.length() + 1);
        return pair;
    }

    public static boolean isMarketLink(String scheme) {
        return MARKET_SCHEME.equals(scheme);
    }

    public static void openMarketApp(Context context, String param) {
        startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_SCHEME + ":" + param)));
    }

    public static void openLink(Activity activity, String url) {
        if (StringUtils.isEmpty(url) || handleLanScheme(activity, url) || handleScheme(activity, url)) {
            return;
        }
        openExternal(url);
    }

    /**
     * False when the link is empty or no app takes it.
     */
    public static boolean openMarketLink(Activity activity, String url) {
        return StringUtils.isNotEmpty(url)
                && startIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean openSchemeLink(Activity activity, String url) {
        return handleLanScheme(activity, url);
    }

    public static boolean openAppLink(Activity activity, String url) {
        return handleScheme(activity, url);
    }

    /**
     * Starts from the given activity, or as a new task from the app context. False when no app
     * takes the intent.
     */
    public static boolean startIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            context = AppContext.getContext();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            log.warn("no activity for " + intent, e);
            return false;
        }
    }
}
