/*
 * Shows the web page passed in the POPUP_URL extra in a WebView with JavaScript on, and catches
 * each navigation the page starts. intent: URIs are parsed and launched, or the store details page
 * for their package is opened when no activity can take them. line: and market: URIs, and http
 * store links, are opened with an ACTION_VIEW intent. Each launch also finishes the popup. Any
 * other URL makes handleUrl return false, so the WebView loads it itself.
 */
package com.naver.android.globaldict;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.naver.android.globaldictenth.R;
import com.naver.android.hybrid.HybridWebView;

import tracking.ActivityTracker;

import app.config.DictionaryConfig;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

import app.dictionary2.AppUtils;

@SuppressLint("Registered")
public class PopupActivity extends SpeechBaseActivity {

    /**
     * Both prefixes are lowercase and are compared against a lowercased URL in handleUrl, so the
     * match ignores case.
     */
    public static final String MARKET_DETAILS_PREFIX = "http://market.android.com/details?";
    public static final String MARKET_SEARCH_PREFIX = "http://market.android.com/search?";
    public static final String EXTRA_POPUP_URL = "POPUP_URL";

    @Override
    public HybridWebView getWebView() {
        // The page lives in a plain WebView looked up in onCreate, so callers get null here.
        return null;
    }

    public enum ResolveResult {
        NO_MATCHING_ACTIVITY, OTHER_ACTIVITY,
    }

    public final void openMarketDetails(String packageName) {
        String url = "market://details?id=" + packageName;
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startIntentAndFinish(marketIntent);
    }

    public final boolean isMarketUrl(String url) {
        return url.startsWith(MARKET_DETAILS_PREFIX) || url.startsWith(MARKET_SEARCH_PREFIX);
    }

    public final void startIntentAndFinish(Intent intent) {
        startActivity(intent);
        // The popup closes as soon as control passes to the other activity.
        finish();
    }

    /**
     * Static bridge called by the anonymous WebViewClient in onCreate.
     */
    public static boolean handleUrlOverride(final PopupActivity activity, String url) {
        return activity.handleUrl(url);
    }

    /**
     * True means the URL was consumed and the WebView will not load it. False lets the WebView
     * load it, which also happens when an intent: URI fails to parse or names no package.
     */
    public final boolean handleUrl(String url) {
        boolean isHandledUrl = true;
        // Only the http store check uses the lowercased form; the scheme checks use the URL as
        // given.
        String lowercaseUrl = url.toLowerCase(Locale.US);
        if (url.startsWith("intent:")) {
            Intent intent;
            String packageName;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // The BROWSABLE category plus clearing component and selector means the intent
                // resolves by action, data and package only, never by a class named inside the
                // URL.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                packageName = intent.getPackage();
                // A package is needed for the store fallback, so without one the URL goes back to
                // the WebView.
                if (packageName == null || packageName.length() == 0) {
                    return false;
                }
            } catch (URISyntaxException exception) {
                exception.printStackTrace();
                return false;
            }
            // 실행할 액티비티가 없으면 마켓의 앱 상세 페이지를 연다.
            ResolveResult resolveResult = resolveIntentTarget(intent);
            switch (resolveResult) {
                case NO_MATCHING_ACTIVITY:
                    openMarketDetails(packageName);
                    break;
                case OTHER_ACTIVITY:
                    startIntentAndFinish(intent);
                    break;
                default:
            }
        }
        else if (url.startsWith("line:") || url.startsWith("market:")) {
            // startActivity throws ActivityNotFoundException when no app handles the scheme; the
            // popup then stays open and the URL still counts as handled.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startIntentAndFinish(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (isMarketUrl(lowercaseUrl)) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startIntentAndFinish(marketIntent);
        } else {
            isHandledUrl = false;
        }
        return isHandledUrl;
    }

    public final ResolveResult resolveIntentTarget(Intent intent) {
        Context appContext = GlobalDictApplication.getAppContext();
        PackageManager pm = appContext.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that take CATEGORY_DEFAULT, the ones an
        // implicit startActivity can reach.
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities == null || activities.isEmpty()) {
            return ResolveResult.NO_MATCHING_ACTIVITY;
        }
        return ResolveResult.OTHER_ACTIVITY;
    }

    // 페이지 닫기
    public void onCloseBtnClick(View v) {
        this.finish();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_webview);
        String url = getIntent().getStringExtra(EXTRA_POPUP_URL);
        // A missing extra is reported with a stack trace and finish is requested.
        if (url == null) {
            Exception e = new Exception("you need put url into intent!");
            e.printStackTrace();
            this.finish();
        }
        WebView w = (WebView) findViewById(R.id.popup_webview_wv);
        WebSettings webSettings = w.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Routes every page navigation through handleUrl.
        w.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                return handleUrlOverride(PopupActivity.this, url);
            }
        });
        // With TTS enabled the load goes through AppUtils.loadUrlDelayed instead of loading at
        // once.
        if (!DictionaryConfig.IS_TTS_ENABLED) {
            w.loadUrl(url);
        } else {
            AppUtils.loadUrlDelayed(w, url, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop are reported in pairs so the tracker sees when this activity is visible.
        ActivityTracker.getInstance(this).onActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityTracker.getInstance(this).onActivityStop(this);
    }

}
