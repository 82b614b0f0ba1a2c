/*
 * Shows a login page in a full-screen WebView that is built in code, with a thin progress bar
 * above it and a toolbar with a close button below it. onCreate reads the url, optional HTML
 * content and token-login flag from the intent, builds the views, and then loads either the url or
 * the content against that url. Every navigation passes through BrowserWebViewClient. A URL
 * starting with the configured callback prefix ends the screen, either returning the URL as an
 * activity result or handing it to NeoIdSdk. URLs outside the NeoID server prefix open in another
 * app, and all others load here. Static methods taking an activity expose its fields and private
 * checks.
 */
package com.nhn.android.neoid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import lib.neoid.sdk.core.NeoIdSdk;
import lib.neoid.sdk.core.data.NeoIdSdkConfigure;
import lib.neoid.sdk.core.ui.InAppBrowserDownloadListener;
import lib.neoid.sdk.core.ui.InAppBrowserLayoutListener;
import lib.neoid.sdk.core.ui.NeoIdViewUtility;
import lib.neoid.sdk.core.util.UserAgentBuilder;

public class NeoIdInAppBrowserActivity extends Activity implements View.OnClickListener {
    public static final String LOG_TAG = "NeoIdSDK|NeoIdInAppBrowserActivity";

    public class UrlKeys {
        public static final String URL = "url";
    }

    public class IntentKeys {
        public static final String FROM_TOKEN_LOGIN = "from_token_login";
        public static final String URL = "url";
        public static final String CONTENT = "content";
    }

    /**
     * Mirrors the page-load percentage onto the progress bar, whose range is set to 0..100 in
     * initViews so the values line up.
     */
    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
            }
        }
    }

    private class BrowserWebViewClient extends WebViewClient {

        /**
         * Records the last URL this client loaded itself in shouldOverrideUrlLoading. It starts
         * empty and is logged and passed to isCallbackUrl.
         */
        public String previousUrl = "";

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (NeoIdSdkConfigure.IS_DEBUG) Log.d(LOG_TAG, "[star] pre url : " + previousUrl);
            if (NeoIdSdkConfigure.IS_DEBUG) Log.d(LOG_TAG, "[star]     url : " + url);

            // NeoID 콜백 URL인지 확인
            if (isCallbackUrl(false, previousUrl, url)) {
                // Stops the callback page itself from being fetched and shown.
                webView.stopLoading();

                // The flag is true when NeoIdTokenLoginActivity.startBrowserForResult opened this
                // screen, so the URL goes back under the "url" key to its onActivityResult.
                // Otherwise the SDK is told directly.
                if (NeoIdInAppBrowserActivity.this.fromTokenLogin) {
                    setResult(Activity.RESULT_OK, new Intent().putExtra("url", url));
                } else {
                    NeoIdSdk.callbackAndEnforceNeoIdLoginFinished(context, url, null);
                }

                clearWebViewAndFinish();
                // Returns before super and before the progress bar is shown, since the activity is
                // finishing.
                return;
            }

            super.onPageStarted(view, url, favicon);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (NeoIdSdkConfigure.IS_DEBUG) Log.d(LOG_TAG, "[over] pre url : " + previousUrl);
            if (NeoIdSdkConfigure.IS_DEBUG) Log.d(LOG_TAG, "[over]     url : " + url);

            // NeoID 콜백 URL인지 확인
            if (isCallbackUrl(true, previousUrl, url)) {
                webView.stopLoading();

                if (NeoIdInAppBrowserActivity.this.fromTokenLogin) {
                    setResult(Activity.RESULT_OK, new Intent().putExtra("url", url));
                } else {
                    NeoIdSdk.callbackAndEnforceNeoIdLoginFinished(context, url, null);
                }

                clearWebViewAndFinish();
                // Returning true keeps the WebView from loading the callback URL after the screen
                // is torn down.
                return true;
            }

            // externalUrl인 경우 다른 브라우저에서 띄운다.
            if (isExternalUrl(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(LOG_TAG, "no activity for url : " + url);
                }
                return true;
            }

            // Loading by hand and returning true keeps navigation inside this WebView, and lets
            // previousUrl record the address.
            view.loadUrl(url);
            previousUrl = url;
            return true;
        }
    }

    /**
     * clearWebViewAndFinish sets this field to null, so later lifecycle code such as onDestroy and
     * onResume must check it first.
     */
    public WebView webView;
    public LinearLayout rootLayout;
    public ProgressBar progressBar;

    public ImageView closeButton;
    public LinearLayout toolbar;
    public ImageView divider;
    public Context context;

    public String url;
    public String content;
    /**
     * Stays false when the intent has no such extra, which selects the path that notifies the SDK
     * directly.
     */
    public boolean fromTokenLogin = false;

    /**
     * Raw toolbar images that initViews decodes into drawables. onDestroy drops the references.
     */
    public byte[] backgroundImageBytes;
    public byte[] closeButtonBytes;

    /**
     * These static helpers return fields or call private methods of the given activity, and they
     * do not check the activity for null.
     */
    public static ProgressBar getProgressBar(NeoIdInAppBrowserActivity activity) {
        return activity.progressBar;
    }

    public static WebView getWebView(NeoIdInAppBrowserActivity activity) {
        return activity.webView;
    }

    public static boolean isFromTokenLogin(NeoIdInAppBrowserActivity activity) {
        return activity.fromTokenLogin;
    }

    public static Context getContext(NeoIdInAppBrowserActivity activity) {
        return activity.context;
    }

    public static void clearWebViewAndFinish(NeoIdInAppBrowserActivity activity) {
        activity.clearWebViewAndFinish();
    }

    public static LinearLayout getToolbar(NeoIdInAppBrowserActivity activity) {
        return activity.toolbar;
    }

    public static boolean isExternalUrl(NeoIdInAppBrowserActivity activity, String newUrl) {
        return activity.isExternalUrl(newUrl);
    }

    public static boolean isCallbackUrl(NeoIdInAppBrowserActivity activity, boolean isOverride, String previousUrl, String newUrl) {
        return activity.isCallbackUrl(isOverride, previousUrl, newUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();

        initViews();
        observeLayout();

        // If content is null or empty, the url is loaded directly. Otherwise the HTML string is
        // rendered with the url as its base, so relative links in it resolve against that url.
        if (TextUtils.isEmpty(content)) {
            if (NeoIdSdkConfigure.IS_DEBUG)
                Log.d(LOG_TAG, "webview url -> " + url);
            webView.loadUrl(url);
        } else {
            if (NeoIdSdkConfigure.IS_DEBUG)
                Log.d(LOG_TAG, "webview url -> " + url);
            if (NeoIdSdkConfigure.IS_DEBUG)
                Log.d(LOG_TAG, "webview content -> " + content);
            webView.loadDataWithBaseURL(url, content, "text/html", null, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        backgroundImageBytes = null;
        closeButtonBytes = null;

        // webView is already null if clearWebViewAndFinish ran. Removing it from the root before
        // destroy() detaches it from the view tree first.
        if (webView != null) {
            webView.stopLoading();

            if (rootLayout != null) {
                rootLayout.removeView(webView);
            }

            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // WebView timers are shared by every WebView in the process, not only this one.
        if (webView != null) webView.resumeTimers();
    }

    private void readIntentExtras() {
        // context must be set before initViews, which uses it for dp conversion and for the cast
        // to Activity when reading the screen width.
        this.context = this;
        if (getIntent() != null) {
            this.fromTokenLogin = getIntent().getBooleanExtra(IntentKeys.FROM_TOKEN_LOGIN, false);
            this.url = getIntent().getStringExtra(IntentKeys.URL);
            this.content = getIntent().getStringExtra(IntentKeys.CONTENT);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        // hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // set resources
        backgroundImageBytes = NeoIdViewUtility.getImageBytes(NeoIdViewUtility.TOOLBAR_BACKGROUND_IMAGE);
        closeButtonBytes = NeoIdViewUtility.getImageBytes(NeoIdViewUtility.CLOSE_BUTTON_IMAGE);

        // progress bar
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // The bar is 5 pixels tall across the full width. FILL_PARENT is the older name of
        // MATCH_PARENT.
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 5));
        progressBar.setVisibility(View.GONE);
        progressBar.setMax(100);

        // define the webview
        webView = new WebView(this);
        // The weight of 1.0 makes the WebView take all the vertical space left between the
        // progress bar and the toolbar in the vertical root.
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setDownloadListener(downloadListener);


        // Appends the SDK's agent to the WebView default, separated by a space, so the server sees
        // both.
        String newUserAgent = webView.getSettings().getUserAgentString() + " " + UserAgentBuilder.getInstance().getUserAgent(this);
        webView.getSettings().setUserAgentString(newUserAgent);

        // tool bar
        toolbar = new LinearLayout(this);
        // The toolbar is 40 dp tall, with its children pushed right and centred vertically.
        LinearLayout.LayoutParams toolbarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) NeoIdViewUtility.dpToPixel(40, context));
        toolbar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        toolbar.setLayoutParams(toolbarLayoutParams);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);

        BitmapDrawable background = new BitmapDrawable(getResources(),
                BitmapFactory.decodeByteArray(backgroundImageBytes, 0, backgroundImageBytes.length));

        // setBackground exists only from API 16 (JELLY_BEAN), and older devices use
        // setBackgroundDrawable. Any exception is only printed, leaving the toolbar without a
        // background.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                toolbar.setBackground(background);
            } else {
                toolbar.setBackgroundDrawable(background);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Divider
        divider = new ImageView(this);
        // A 1 dp wide black vertical line placed left of the close button.
        LinearLayout.LayoutParams dividerLayoutParam = new LinearLayout.LayoutParams((int) NeoIdViewUtility.dpToPixel(1, context), LinearLayout.LayoutParams.MATCH_PARENT);
        divider.setLayoutParams(dividerLayoutParam);
        divider.setBackgroundColor(Color.argb(255, 0, 0, 0));
        divider.invalidate();

        // Close button
        closeButton = new ImageView(this);
        // The width is a quarter of the screen, for example 270 px on a 1080 px screen. The height
        // is 64/3 ≈ 21.3 dp converted to pixels and truncated to an int.
        closeButton.setLayoutParams(new LinearLayout.LayoutParams(NeoIdViewUtility.getScreenWidth((Activity) context) / 4, (int) NeoIdViewUtility.dpToPixel(64f / 3, context)));

        BitmapDrawable close = new BitmapDrawable(getResources(),
                BitmapFactory.decodeByteArray(closeButtonBytes, 0, closeButtonBytes.length));
        closeButton.setImageDrawable(close);

        closeButton.setClickable(true);
        closeButton.setOnClickListener(this);
        toolbar.addView(divider);
        toolbar.addView(closeButton);

        // main layout
        rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // The order of adding sets the stacking from top to bottom: progress bar, page, toolbar.
        rootLayout.addView(progressBar);
        rootLayout.addView(webView);
        rootLayout.addView(toolbar);

        setContentView(rootLayout);


    }

    /**
     * Registers a listener on the root layout that is told of every global layout pass. It runs
     * after initViews because rootLayout must already exist.
     */
    private void observeLayout() {

        final View contentView = rootLayout;
        ViewTreeObserver vto = contentView.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new InAppBrowserLayoutListener(this, contentView));
    }

    @Override
    public void onClick(View v) {
        // Closing sets no result, so a token-login caller gets RESULT_CANCELED with null data and
        // uses "" as its callback URL.
        if (v == closeButton) {
            clearWebViewAndFinish();
        }
    }

    /**
     * The result depends only on newUrl. It is true when newUrl starts with CALLBACK_URL and false
     * for null.
     */
    private boolean isCallbackUrl(boolean isOverride, String previousUrl, String newUrl) {
        if (newUrl == null) {
            return false;
        }

        return newUrl.startsWith(NeoIdSdkConfigure.CALLBACK_URL);
    }

    /**
     * A URL counts as external unless it is empty, about:blank, the server prefix itself (ignoring
     * case), or the prefix followed by "?" or "/". For example, prefix+"?a=1" stays here, while
     * prefix+"x" is opened externally.
     */
    private boolean isExternalUrl(String newUrl) {
        return newUrl.length() > 0 && !newUrl.contentEquals("about:blank") &&
                !newUrl.equalsIgnoreCase(NeoIdSdkConfigure.NEOID_SERVER_URL_PREFIX) &&
                !newUrl.startsWith(NeoIdSdkConfigure.NEOID_SERVER_URL_PREFIX + "?") &&
                !newUrl.startsWith(NeoIdSdkConfigure.NEOID_SERVER_URL_PREFIX + "/");
    }

    /**
     * Any exception, such as from a null webView or one with no parent, is only logged. finish()
     * runs in every case.
     */
    private void clearWebViewAndFinish() {
        try {
            webView.stopLoading();
            ((ViewGroup) webView.getParent()).removeView(webView);

            webView.destroy();
            webView = null;
        } catch (Exception e) {
            Log.e(LOG_TAG, "clear webView fail");
            e.printStackTrace();
        }

        finish();
    }

    /**
     * The initializer runs while the activity is constructed, before onCreate. initViews then
     * attaches this listener to the WebView.
     */
    public final DownloadListener downloadListener = new InAppBrowserDownloadListener(this);

}
