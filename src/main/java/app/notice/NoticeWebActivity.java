/*
 * Shows a notice, help or terms web page in a WebView inside a layout built in code: a top bar
 * with a title and background, then a frame that holds the WebView with a hidden retry view on top
 * of it. The two static start methods put an open type, a category and either a timestamp or a
 * document id into an intent. onCreate reads these back, picks a base URL by category and appends
 * a query string. The query string holds device and app data first, then list or document
 * parameters, then the extra parameters from AppContext. The web view client routes link clicks
 * through UrlRouter and shows the retry view when a load fails. The lifecycle methods start and
 * stop SyncManager sync and tear down the WebView.
 */
package app.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.board.BoardInfo;
import notice.AppContext;
import app.image.AssetImageLoader;
import app.pelnerix.RetryView;
import app.net.Logger;
import app.notice4.NoticeUrls;
import app.util.DensityUtils;
import app.util.DeviceInfo;
import app.util.SyncManager;
import app.util.UrlRouter;
import app.util.VersionComparator;

import java.util.Map;
import java.util.Set;

import jp.quatenex.common.android.notice.model.LanSchemePair;

public class NoticeWebActivity extends Activity {
	public static final String	EXTRA_TIMESTAMP	= "timestamp";
	public static final String	EXTRA_DOCUMENT_ID	= "documentId";
	public static final String	EXTRA_CATEGORY	= "category";
	public static final String EXTRA_OPEN_TYPE = "openType";

	public static final int OPEN_TYPE_TIMESTAMP = 0;
	public static final int OPEN_TYPE_DOCUMENT  = 1;

	/**
	 * Created in addWebView and set to null in onDestroy, so it is usable only between onCreate
	 * and onDestroy.
	 */
	public WebView		webView;
	public RetryView	errorView;

	public LinearLayout	rootLayout;
	/**
	 * Shared with the inner client classes through the static getLogger accessor.
	 */
	public Logger			logger	= new Logger("LAN-Board");

	/**
	 * Loaded in onCreate before initLayout, because addTopBar reads its header title and resource
	 * and appendCategoryParams reads its list size and new-mark term.
	 */
	public BoardInfo	pageInfo;

	/**
	 * Both start methods store the open type so onCreate knows which parameters to append.
	 * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it. The target class comes from
	 * NoticeConfig.getServiceClass().
	 */
	public static void startWithTimestamp(Context context, String category, long timestamp) {
		Intent intent = new Intent(AppContext.getContext(), NoticeConfig.getServiceClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_OPEN_TYPE, OPEN_TYPE_TIMESTAMP);
		intent.putExtra(EXTRA_CATEGORY, category);
		intent.putExtra(EXTRA_TIMESTAMP, timestamp);

		context.startActivity(intent);
	}

	public static void startWithDocument(Context context, String category, String documentId) {
		Intent intent = new Intent(AppContext.getContext(), NoticeConfig.getServiceClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_OPEN_TYPE, OPEN_TYPE_DOCUMENT);
		intent.putExtra(EXTRA_CATEGORY, category);
		intent.putExtra(EXTRA_DOCUMENT_ID, documentId);

		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        applyOrientation();

        // A missing open type reads as 0, which is OPEN_TYPE_TIMESTAMP. A missing timestamp reads
        // as 0, which leaves the timestamp parameter out.
        final int openType = getIntent().getExtras().getInt(EXTRA_OPEN_TYPE, 0);
		final String category = getIntent().getExtras().getString(EXTRA_CATEGORY);
		String documentId = getIntent().getExtras().getString(EXTRA_DOCUMENT_ID);
        final long timestamp = getIntent().getExtras().getLong(EXTRA_TIMESTAMP, 0L);
        pageInfo = BoardCache.getBoard(category);

		SyncManager.attach(this);
		initLayout();

		String url;
		// "help" builds its URL from the board's pcView value and "terms" from the document id.
		// Every other category gets the notice document URL for that category.
		if(category.equals("help")){
            url = NoticeUrls.helpPageUrl(pageInfo.pcView);
		} else if(category.equals("terms")){
            url = NoticeUrls.termsSpUrl(documentId);
		} else {
			url = NoticeUrls.noticeDocumentUrl(category);
		}

        // The builder already starts with "?", so each later appender adds only "&name=value"
        // pairs. For example, listSize 20, newMarkTerm 7 and timestamp 0 add "&size=20&newTerm=7".
        StringBuilder params = buildQueryParams();
        if(openType == OPEN_TYPE_TIMESTAMP){
            appendCategoryParams(params, timestamp);
		} else {
			appendDocumentParams(params, documentId);
		}

		appendExtraParams(params);

		url += params.toString();

		webView.loadUrl(url);
	}

	/**
	 * Adds one "&key=value" pair per map entry, in the map's iteration order. A null map adds
	 * nothing.
	 */
	public final void appendExtraParams(StringBuilder sb){
        Map<String, String> extraParams = AppContext.getExtraParams();
		if(extraParams != null){
			Set<String> keys = extraParams.keySet();
			for(String key : keys){
				sb.append(AMP);
                sb.append(formatParam(key, extraParams.get(key)));
			}
		}
	}

	private final String AMP = "&";

    /**
     * String concatenation turns a null documentId into the text "null".
     */
    public final void appendDocumentParams(StringBuilder sb, String documentId){
        sb.append(AMP);
        sb.append(formatParam("documentId", documentId + ""));
	}

	/**
	 * size and newTerm are always added. timestamp is added only when it is nonzero.
	 */
	public final void appendCategoryParams(StringBuilder sb, long timestamp){
        sb.append(AMP);
        sb.append(formatParam("size", pageInfo.listSize + ""));
        sb.append(AMP);
        sb.append(formatParam("newTerm", pageInfo.newMarkTerm + ""));
		if(timestamp != 0){
			sb.append(AMP);
            sb.append(formatParam("timestamp", timestamp + ""));
		}
	}

	/**
	 * Joins name and value as they are, without URL encoding.
	 */
	public final String formatParam(String name, String value){
		return name + "=" + value;
	}

    /**
     * Adds lang, country, platformVer, appVer, device and userHash in that order. The platform and
     * app versions go through VersionComparator.truncate with 2 and 3. isNewly=true is added only
     * when AppContext.isNewly() is true.
     */
    public final StringBuilder buildQueryParams(){
        StringBuilder sb = new StringBuilder();
		sb.append("?");

        sb.append(formatParam("lang",AppContext.getLanguageCode()));
		sb.append(AMP);
        sb.append(formatParam("country", AppContext.getCountry()));
		sb.append(AMP);
        sb.append(formatParam("platformVer", VersionComparator.truncate(DeviceInfo.getPlatformVersion(), 2)));
		sb.append(AMP);
        sb.append(formatParam("appVer", VersionComparator.truncate(DeviceInfo.getAppVersion(), 3)));
		sb.append(AMP);
        sb.append(formatParam("device", DeviceInfo.getDeviceName()));
		sb.append(AMP);
        sb.append(formatParam("userHash", NoticeUrls.userHash()));

		if(AppContext.isNewly()){
			sb.append(AMP);
            sb.append(formatParam("isNewly","true"));
		}
        return sb;
	}

    /**
     * Runs before any layout is built. The config value goes straight to setRequestedOrientation,
     * and any value other than 0 or 1 keeps the default orientation.
     */
    public final void applyOrientation(){
        final int version = NoticeConfig.getVersion();

        // only portrait (0) or landscape (1) is applied
        if(version == 0 || version == 1){
            setRequestedOrientation(version);
        }
    }

    /**
     * The vertical LinearLayout stacks the top bar above the web container in the order they are
     * added.
     */
    public final void initLayout(){
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

        addTopBar(rootLayout);
		addWebContainer(rootLayout);
		setContentView(rootLayout);
	}

	/**
	 * The WebView is added before the retry view, so the retry view draws on top of the page when
	 * it becomes visible.
	 */
	public final void addWebContainer(LinearLayout parent) {
		FrameLayout.LayoutParams	webContainerParams	= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
																					FrameLayout.LayoutParams.FILL_PARENT);
		FrameLayout webContainer = new FrameLayout(this);
        addWebView(webContainer);
        addErrorView(webContainer);
        parent.addView(webContainer, webContainerParams);
	}

    /**
     * The background comes from headerResId when that is nonzero and resolves. If the resource is
     * missing, the exception is swallowed and the bundled nine-patch asset is used. The bar height
     * is 42.67dp converted to pixels.
     */
    public void addTopBar(LinearLayout parent){
        String topbarTitle = pageInfo.headerTitle;

        int resId = pageInfo.headerResId;
        Drawable topbarBg = null;
        if(resId != 0){
            try {
                topbarBg = getResources().getDrawable(resId);
            } catch (Resources.NotFoundException ex){

            }
        }

        if(topbarBg == null) {
            topbarBg = AssetImageLoader.load(this, "images/img_topbar_bg.9.png");
        }

        RelativeLayout.LayoutParams topbarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                DensityUtils.dpToPx(NoticeWebActivity.this, 42.67));

        RelativeLayout topbarWrapper = new RelativeLayout(this);
        topbarWrapper.setBackgroundDrawable(topbarBg);

        RelativeLayout.LayoutParams topbarTitleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        topbarTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView topbarTitleText = new TextView(this);
        topbarTitleText.setText(topbarTitle);
        topbarTitleText.setTextSize(18.67f);
        topbarTitleText.setTextColor(Color.parseColor("#ffffff"));
        topbarTitleText.setTypeface(null, Typeface.BOLD);
        topbarTitleText.setShadowLayer(1, 0, 1, Color.parseColor("#181E2A"));
        topbarWrapper.addView(topbarTitleText, topbarTitleParams);

        parent.addView(topbarWrapper, topbarParams);
    }

    /**
     * Starts hidden. Only onReceivedError shows it, and its reload button goes through retryLoad.
     */
    public final void addErrorView(FrameLayout parent){
		errorView = new RetryView(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
																   FrameLayout.LayoutParams.FILL_PARENT);
		parent.addView(errorView, params);
		errorView.setReloadOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retryLoad(NoticeWebActivity.this);
			}
		});
		errorView.setVisibility(View.GONE);
	}

    /**
     * configureWebView runs before the view is attached, so the clients and JavaScript setting are
     * in place before any load.
     */
    public final void addWebView(FrameLayout container){
		webView = new WebView(this);
		configureWebView();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		container.addView(webView, params);
	}

	public static void retryLoad(NoticeWebActivity activity){
		activity.reloadPage();
	}

	/**
	 * Reloads the current page and hides the retry view. If the reload fails again,
	 * onReceivedError shows it again.
	 */
	public final void reloadPage(){
		webView.reload();
		errorView.setVisibility(View.GONE);
	}

    /**
     * Overridable, so a subclass can supply its own client; configureWebView calls this.
     */
    public NoticeWebViewClient createWebViewClient(){
        return new NoticeWebViewClient();
    }

	public class NoticeWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			getLogger(NoticeWebActivity.this).log("onPageFinished : " + url);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			getLogger(NoticeWebActivity.this).log("onPageStarted : " + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			getLogger(NoticeWebActivity.this).log("onReceivedError : "+ errorCode+" "+ description+ " url:"+failingUrl);
			errorView.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			getLogger(NoticeWebActivity.this).log("shouldOverrideUrlLoading : " + url);

			if(UrlRouter.isInternalUrl(Uri.parse(url))){
				return false;
			}

			if(UrlRouter.isAppLaunchUrl(Uri.parse(url))){
				UrlRouter.launchApp(view.getContext(), url);
				return true;
			}

			if(UrlRouter.isLanScheme(Uri.parse(url))){
				LanSchemePair pair = UrlRouter.parseLanScheme(url);
				// An unparseable LAN-scheme URL is logged and swallowed, so nothing loads.
				if(pair == null){
					getLogger(NoticeWebActivity.this).log("LanSchmePair null url:" + url);
					return true;
				}

				if(UrlRouter.isDocumentType(pair.type)){
					UrlRouter.openDocument(view.getContext(), pair.value);
				}else if(UrlRouter.isPageType(pair.type)){
					UrlRouter.openPage(view, pair.value);
				}else if(UrlRouter.isCloseType(pair.type)){
					// A close-type link ends this activity.
					NoticeWebActivity.this.finish();
				}else{
					UrlRouter.openExternal(pair.getUrl());
				}
				return true;
			}

			UrlRouter.openExternal(url);
			return true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		SyncManager.getSyncManager().stopSync();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the sync stopped in onPause and resumes the WebView's JavaScript timers.
		SyncManager.getSyncManager().startSync();
		webView.resumeTimers();
	}

	@Override
	public void onStop() {
		super.onStop();
		SyncManager.release();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((ViewGroup) webView.getParent()).removeView(webView);
		webView.destroy();
		webView = null;
		rootLayout = null;
		logger.log("onDestroy");
	}

	public final void configureWebView() {
		// JavaScript is enabled so page scripts run. Their alerts reach NoticeChromeClient.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new NoticeChromeClient());
		webView.setWebViewClient(createWebViewClient());
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	public class NoticeChromeClient extends WebChromeClient {
		@Override
	    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
	        // The dialog uses the parent activity. If there is none, or it is finishing or
	        // restricted, the method returns false so the WebView handles the alert its default
	        // way.
	        Activity parentActivity = NoticeWebActivity.this.getParent();
	        if (parentActivity == null || parentActivity.isFinishing() || parentActivity.isRestricted()) {
	            return false;
	        }
	        // Exceptions from building or showing the dialog are swallowed. The method still
	        // returns true, and result.confirm runs only from the OK button.
	        try {
	            new AlertDialog.Builder(parentActivity).setMessage(message)
	                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            result.confirm();
	                        }
	                    }).setCancelable(true).create().show();
	        } catch (Exception e) {
	        }
	        return true;
	    }
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView history and hides the retry view. Only when there is no
		// history does the activity close.
		if (webView.canGoBack()) {
			errorView.setVisibility(View.GONE);
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Static accessor the inner client classes use to reach this activity's logger.
	 */
	public static Logger getLogger(NoticeWebActivity activity) {
		return activity.logger;
	}
}
