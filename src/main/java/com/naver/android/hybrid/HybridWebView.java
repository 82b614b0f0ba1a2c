/*
 * A WebView subclass that binds to its host activity through HybridInterface, installs the app's
 * chrome and page clients, and on construction turns on JavaScript, storage and cookies and
 * exposes a script bridge. Page script reaches native plugins through that bridge, which routes to
 * the PluginManager, while native code sends script back to the page through the JsExecutor;
 * configureSettings creates all three. Every page navigation through loadUrl clears the plugins.
 * Loads issued while content is being unzipped are deferred on a timer and retried on the UI
 * thread. The back key can be handed to the page once each time a caller enables it.
 */
package com.naver.android.hybrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.naver.android.globaldict.model.CustomTitle;
import com.naver.android.hybrid.pluginapi.HybridInterface;
import com.naver.android.hybrid.pluginapi.PluginCall;
import com.naver.android.hybrid.pluginapi.PluginManager;

import java.util.Timer;
import java.util.TimerTask;

import app.config.DictionaryConfig;
import app.dictionary2.AppConfig;
import app.dictionary2.AppUtils;
import app.dictionary2.Logger;
import app.web.DialogWebChromeClient;
import app.web.DictWebViewClient;
import app.web.JsBridge;
import app.web.JsExecutor;

public class HybridWebView extends WebView {
    public static final String TAG = "HybridWebView";

    public interface OnKeyDownListener {
        void onKeyDown(int keyCode, KeyEvent event);
    }

    /**
     * One-shot flag: when true, the next back-key press goes to the page's script instead of the
     * WebView, and the flag is then reset to false.
     */
    public boolean customBackEnabled = false;

    public JsExecutor jsExecutor;
    public JsBridge jsBridge;
    public HybridInterface hybridInterface;
    public PluginManager pluginManager;
    /**
     * Told about every key press before the back-key handling, even a press that is then consumed.
     */
    public OnKeyDownListener keyDownListener;
    /**
     * keyword, pageType and customTitle are only stored for callers through the getters and
     * setters below; nothing in this class reads them.
     */
    public String keyword;
    public String pageType;
    public CustomTitle customTitle;

    /**
     * Static accessor used by DelayedLoadTask and configureSettings; it returns null when the
     * context did not implement HybridInterface.
     */
    public static HybridInterface interfaceOf(HybridWebView webView) {
        return webView.hybridInterface;
    }

    /**
     * The three constructors differ only in the superclass constructor they call; each runs the
     * same host binding, client, layer and settings setup.
     */
    public HybridWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The context becomes the host only when it implements HybridInterface; otherwise the
        // field stays null and only a debug line is logged.
        if (HybridInterface.class.isInstance(context)) {
            this.hybridInterface = (HybridInterface) context;
        } else {
            Log.d(TAG, "Your activity must implement HybridInterface to work");
        }

        this.setWebChromeClient(new DialogWebChromeClient((HybridInterface) context, this));
        this.setWebViewClient(new DictWebViewClient((HybridInterface) context));

        // Hardware layers are used on Lollipop and later; older versions render this view in
        // software.
        if (AppUtils.isLollipopOrLater()) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        this.configureSettings();
    }

    public HybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (HybridInterface.class.isInstance(context)) {
            this.hybridInterface = (HybridInterface) context;
        } else {
            Log.d(TAG, "Your activity must implement HybridInterface to work");
        }

        this.setWebChromeClient(new DialogWebChromeClient((HybridInterface) context, this));
        this.setWebViewClient(new DictWebViewClient((HybridInterface) context));

        if (AppUtils.isLollipopOrLater()) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        this.configureSettings();
    }

    public HybridWebView(Context context) {
        super(context);

        if (HybridInterface.class.isInstance(context)) {
            this.hybridInterface = (HybridInterface) context;
        } else {
            Log.d(TAG, "Your activity must implement HybridInterface to work");
        }

        this.setWebChromeClient(new DialogWebChromeClient((HybridInterface) context, this));
        this.setWebViewClient(new DictWebViewClient((HybridInterface) context));

        if (AppUtils.isLollipopOrLater()) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        this.configureSettings();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public final void configureSettings() {
        // An initial scale of 0 leaves the starting zoom to the WebView default.
        this.setInitialScale(0);
        this.setVerticalScrollBarEnabled(false);
        requestFocusFromTouch();

        // Enable JavaScript
        final WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // naver user agent
        String naverdictUserAgent = "NAVER(inapp; " + DictionaryConfig.DICT_APP_NAME + "; 100; " + AppUtils.getVersionName(this.getContext()) + ")";
        // Appends an app token with the app name and version name to the platform user agent, so
        // servers see both.
        settings.setUserAgentString(settings.getUserAgentString() + " " + naverdictUserAgent);

        // NAVDUMP
        try {
            // A missing method is not an error here: either exception is only logged and setup
            // goes on.
            WebSettings.class.getMethod("setNavDump", new Class[]{boolean.class});
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "We are on a modern version of Android, we will deprecate HTC 2.3 devices in 2.8");
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Doing the NavDump failed with bad arguments");
        }

        // Enable persistent storage and other HTML5 features
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // Database and geolocation storage share one app-private directory named "database",
        // reached through the host activity's application context.
        final String databasePath = interfaceOf(this).getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(databasePath);
        settings.setGeolocationDatabasePath(databasePath);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);

        // Order matters: the bridge wraps both the plugin manager and the executor, so those must
        // exist before it, and addJsBridge must run after it is built.
        pluginManager = new PluginManager(this, interfaceOf(this));
        jsExecutor = new JsExecutor(this, interfaceOf(this));
        jsBridge = new JsBridge(pluginManager, jsExecutor);

        addJsBridge();

        /*
         * chrome://inspect 를 이용하여 웹뷰를 디버깅 가능하도록 한다.
         * 디버그 모드일 때만 사용할 수 있게 한다.
         */
        if(AppConfig.getInstance().isDebugMode() && AppUtils.isKitKatOrLater()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Accept third-party cookies on Lollipop and later
        if (AppUtils.isLollipopOrLater()) {
            // Third-party cookies are allowed for this view only, through the shared cookie
            // manager, on Lollipop and later.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
    }

    @SuppressLint({"AddJavascriptInterface", "AndroidLintAddJavascriptInterface"})
    public final void addJsBridge() {
        // Exposes the bridge to page script under the global name _cordovaNative, for pages loaded
        // after this call.
        this.addJavascriptInterface(jsBridge, "_cordovaNative");
    }

    /**
     * Passes a message to the plugin manager, if there is one.
     *
     * @param action the action of the event or message to dispatch
     * @param pluginResult the data sent with it
     */
    public void dispatchEvent(String action, Object pluginResult) {
        if (this.pluginManager != null) {
            this.pluginManager.sendMessage(action, pluginResult);
        }
    }

    /**
     * Load the specified URL in the HybridWebView.
     * While unzipping is in progress, the load is retried after five seconds. Only a new page
     * drops the plugins: javascript: runs in the current page, whose kept callbacks still wait.
     *
     * @param url the url to load
     */
    @Override
    public void loadUrl(String url) {
        // This runs before the unzip check, so plugins are cleared at once even when the load is
        // deferred, and again when the retry comes back through here.
        if (!url.startsWith("javascript:")) pluginManager.clearPlugins();
        if (AppUtils.isUnzipping) {
            // Each deferral gets its own Timer thread; the wrapper below cancels that timer after
            // its single run, even if posting to the UI thread throws.
            final Timer timer = new Timer();
            final TimerTask imageTask = new DelayedLoadTask(this, url);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Posts the load to the UI thread, where loadUrl checks isUnzipping again;
                        // if it is still true, another 5000 ms timer starts, so retries repeat
                        // until unzipping ends.
                        imageTask.run();
                    } finally {
                        timer.cancel();
                    }
                }
            }, 5000);
        } else {
            super.loadUrl(url);
        }
    }

    /**
     * Execute the JavaScript.
     *
     * @param codeToExecute the javascript code to execute
     */
    public void executeScript(String codeToExecute) {
        jsExecutor.evaluate(codeToExecute);
    }

    /**
     * Send JavaScript to the HybridWebView.
     *
     * @param pluginCall the plugin call
     * @param actionArguments the arguments of the call
     */
    public void executeCommand(PluginCall pluginCall, String actionArguments) {
        jsExecutor.runCommand(pluginCall, actionArguments);
    }

    public void setCustomTitle(CustomTitle customTitle) {
        this.customTitle = customTitle;
    }

    public CustomTitle getCustomTitle() {
        return customTitle;
    }

    public String getKeyWord() {
        return this.keyword;
    }

    public String getPageType() {
        return this.pageType;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug("webview onkeydown fired");
        // The listener is notified first, so it also sees the back press that may be consumed
        // below.
        if (keyDownListener != null) keyDownListener.onKeyDown(keyCode, event);

        // If the page asked for it, let NaverDict.communiteUtils.backBtnClick4ClosingArea() handle the back key
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (customBackEnabled) {
                // Reset before the script runs, so a second back press falls through to the
                // default handling unless the page enables the handoff again.
                customBackEnabled = false;

                String backBtnClickByNativeWithJs = "javascript:NaverDict.communiteUtils.backBtnClick4ClosingArea()";
                // Goes through this class's loadUrl: as a javascript: URL it keeps the plugins,
                // but it is still deferred while unzipping.
                loadUrl(backBtnClickByNativeWithJs);
                // Returning true reports the key as handled, so the superclass handling is
                // skipped.
                return true;
            }
        }

        // Otherwise stick with the default action from WebView
        return super.onKeyDown(keyCode, event);
    }

    public void setKeyDownLisenter(OnKeyDownListener keyDownListener) {
        this.keyDownListener = keyDownListener;
    }

    /**
     * Enables or disables the one-shot back-key handoff; onKeyDown disables it again after a
     * single use.
     */
    public void setShouldWebpageCustomBackEvent(boolean customBackEnabled) {
        this.customBackEnabled = customBackEnabled;
    }

    /**
     * Get the hybrid interface that this webview was constructed against
     * @return the hybrid interface paired with this webview during the constructor call
     */
    public HybridInterface getHybridInterface() {
        return hybridInterface;
    }
}
