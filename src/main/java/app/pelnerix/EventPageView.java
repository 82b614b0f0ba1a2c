/*
 * Shows a modal page over a translucent black backdrop: a rounded white frame around a WebView, a
 * shadow image behind it, a spinner, a RetryView for load errors, and a close button that calls
 * the inherited CloseListener. The view starts gone. loadUrl makes it visible and loads the page,
 * and reset blanks the WebView and hides the view again. Its WebViewClient lets the WebView follow
 * navigations only while a page is loading; link taps in a finished page go to handleUrl instead.
 * The retry button calls reloadPage.
 */
package app.pelnerix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import app.image.AssetImageLoader;
import app.net.Logger;
import app.util.DensityUtils;

public class EventPageView extends BaseEventView {
    /**
     * One logger shared by every instance; the WebViewClient reaches it through getLogger().
     */
    public static Logger logger = new Logger("LAN-EventPage");

    /**
     * Holds the WebView, the spinner and the retry view in one area set just inside the frame.
     */
    public RelativeLayout container;
    public ProgressBar progressBar;
    public RetryView errorView;
    public Button closeButton;

    public WebView webView;

    public EventPageView(Context context) {
        super(context, null);

        buildLayout(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void buildLayout(Context context) {
        // Alpha 0x88 over black dims whatever lies behind the overlay.
        this.setBackgroundColor(Color.parseColor("#88000000"));

        float radius = 11;

        float[] radii =
                new float[]{
                        radius, radius, radius, radius, radius, radius, radius, radius
                };

        float[] shadowRadii =
                new float[]{
                        radius - 3, radius - 3, radius - 3, radius - 3, radius - 3, radius - 3, radius - 3, radius - 3
                };

        // EventPage 컨테이너
        container = new RelativeLayout(context);
        RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

        Paint paint;

        // EventPage 배경박스 그림자 및 사이즈 설정
        RoundRectShape popUpShape = new RoundRectShape(radii, new RectF(3, 3, 3, 3), shadowRadii);

        // The shape above insets a 3-pixel ring, with inner radii of 8 against outer radii of 11.
        // Only the white border is painted, and the centre stays transparent.
        ShapeDrawable popUpBackground = new ShapeDrawable(popUpShape);
        paint = popUpBackground.getPaint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xffffffff);

        // EventPage 배경 이미지 여백과 모서리 둥근 정도 설정
        int topDP = DensityUtils.dpToPx(context, 20);
        int rightDP = DensityUtils.dpToPx(context, 9);
        int leftDP = DensityUtils.dpToPx(context, 9);
        int bottomDP = DensityUtils.dpToPx(context, 20);

        // EventPage 배경 이미지 크기 설정
        RelativeLayout popUpContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams popUpContainerLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // Card margins are 20dp at the top and bottom and 9dp at the sides.
        popUpContainerLp.leftMargin = leftDP;
        popUpContainerLp.rightMargin = rightDP;
        popUpContainerLp.bottomMargin = bottomDP;
        popUpContainerLp.topMargin = topDP;
        popUpContainer.setBackgroundDrawable(popUpBackground);

        // EventPage content 파트 배치
        containerLp.leftMargin = leftDP + 3;
        // The content sits 3 pixels inside the card margins on each side, matching the ring
        // thickness, so the page fills the frame's transparent centre.
        containerLp.rightMargin = rightDP + 3;
        containerLp.bottomMargin = bottomDP + 3;
        containerLp.topMargin = topDP + 3;

        // EventPage 하단 배경 그림자 배치
        int shadowOffsetTopDP = DensityUtils.dpToPx(context, 11);
        int shadowOffsetBottomDP = DensityUtils.dpToPx(context, 11);

        // The shadow spans the full width and is inset 11dp at the top and bottom. Against the
        // card's 9dp sides and 20dp top and bottom, it extends 9dp beyond the card on every side.
        RelativeLayout shadowView = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.topMargin = shadowOffsetTopDP;
        lp.bottomMargin = shadowOffsetBottomDP;
        Drawable background = AssetImageLoader.load(context, "images/popup_shadow.9.png");
        shadowView.setBackgroundDrawable(background);

        // 로딩 스피너 생성
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        RelativeLayout.LayoutParams progressBarLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressBarLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setIndeterminate(true);

        // WebView 생성
        webView = new WebView(context);
        RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

        // Drawing order inside container is WebView, then spinner, then retry view, so an error
        // covers both of the others.
        container.addView(webView, contentLp);
        container.addView(progressBar, progressBarLp);

        errorView = new RetryView(context);

        FrameLayout.LayoutParams errorLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        container.addView(errorView, errorLp);

        errorView.setReloadOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                EventPageView.this.reloadPage();
            }
        });

        errorView.setVisibility(View.GONE);

        // 배경 그림자, 배경, 컨테이너 추가
        addView(shadowView, lp);
        addView(container, containerLp);
        // Added after the content so the border draws over its edges. It has no click listener, so
        // touches pass through to the WebView beneath.
        addView(popUpContainer, popUpContainerLp);

        // 닫기(X)버튼 생성
        closeButton = new Button(context);

        closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Closing is left to the listener; with none set, the tap does nothing.
                CloseListener l = EventPageView.this.listener;

                if (l != null) {
                    l.onClose();
                }
            }
        });

        // The button gets its size from these images through WRAP_CONTENT.
        StateListDrawable closeButtonImg =
                new ButtonStateDrawable(context, "images/btn_close_normal.png", "images/btn_close_pressed.png");
        closeButton.setBackgroundDrawable(closeButtonImg);

        // The negative right margin moves the button 2dp past the view's right edge. Its 5dp top
        // margin places it over the card's top-right corner, since the card's top edge is at 20dp.
        int closeButtonRightDP = DensityUtils.dpToPx(context, -2);
        int closeButtonTopDP = DensityUtils.dpToPx(context, 5);
        RelativeLayout.LayoutParams closeButtonLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeButtonLp.rightMargin = closeButtonRightDP;
        closeButtonLp.topMargin = closeButtonTopDP;
        closeButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // 닫기 버튼 추가
        addView(closeButton, closeButtonLp);

        // Webview 설정
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // pageLoaded records whether a page is mid-load, which separates a user's link tap from
        // navigations that happen during loading.
        webView.setWebViewClient(new WebViewClient() {
            // Starts true, so before any page has started loading, each navigation goes to
            // handleUrl.
            private boolean pageLoaded = true;

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                EventPageView.getLogger().log("shouldOverrideUrlLoading " + url);
                super.shouldOverrideUrlLoading(view, url);

                // 리다이렉팅 링크 무시
                if (!pageLoaded) return false;

                // The early false return lets the WebView itself follow URLs requested mid-load,
                // such as redirects. Here, a link from a finished page goes to handleUrl, and
                // returning true stops the WebView from loading it.
                handleUrl(view, url);

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                EventPageView.getLogger().log("onPageStarted " + url);
                super.onPageStarted(view, url, favicon);

                // Marks a load as in progress. Unlike BannerView's client, this does not hide the
                // retry view, so loadUrl and reloadPage do that themselves.
                pageLoaded = false;

                EventPageView.getProgressBar(EventPageView.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                EventPageView.getLogger().log("onPageFinished " + url);
                super.onPageFinished(view, url);

                // Allows the next navigation to be routed as a link tap.
                pageLoaded = true;

                EventPageView.getProgressBar(EventPageView.this).setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Shows the retry view over the page and the spinner; the spinner's visibility is
                // left unchanged.
                EventPageView.getErrorView(EventPageView.this).setVisibility(View.VISIBLE);
            }
        });

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocus();
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        // When a finger lifts, the WebView takes focus if it does not already have it. Returning
        // false leaves the touch to the WebView's own handling.
        webView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!view.hasFocus()) {
                        view.requestFocus();
                    }
                }

                return false;
            }
        });

        // The view stays hidden until loadUrl is called.
        setVisibility(View.GONE);
    }

    /**
     * Hides the retry view right after the reload starts, because onPageStarted here leaves it
     * visible.
     */
    public final void reloadPage() {
        webView.reload();
        errorView.setVisibility(View.GONE);
    }

    /**
     * Stops any load, blanks the page, drops cached files (on disk too) and the back history, then
     * hides the view.
     */
    public void reset() {
        webView.stopLoading();
        webView.loadUrl("about:blank");
        webView.clearView();
        webView.clearCache(true);
        webView.clearHistory();

        setVisibility(View.GONE);
    }

    public EventPageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        buildLayout(context);
    }

    @Override
    public void loadUrl(String url) {
        // The view is shown and any old error hidden before the load starts.
        setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        webView.loadUrl(url);
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * Static accessors that the anonymous WebViewClient uses to reach this view's spinner and
     * retry view.
     */
    public static ProgressBar getProgressBar(EventPageView view) {
        return view.progressBar;
    }

    public static RetryView getErrorView(EventPageView view) {
        return view.errorView;
    }
}
