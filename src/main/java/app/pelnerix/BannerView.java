/*
 * Shows a banner card: a WebView of content inside a rounded white border, over an offset shadow
 * image, with a spinner, an error panel and a close button. show() stores the link, loads the
 * content and makes the view visible. The webViewClient field sets the shared loaded flag and
 * shows or hides the spinner as pages start and finish. A tap on the card runs open() only when
 * loaded is true, and open() either routes the stored link through UrlRouter or passes it to the
 * registered listener via notifyLink. hide() makes the view gone and empties the stored link.
 */
package app.pelnerix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import app.image.AssetImageLoader;
import app.net.Logger;
import app.notice3.Notice;
import app.util.DensityUtils;
import app.util.UrlRouter;
import jp.quatenex.common.android.notice.model.LanSchemePair;

@SuppressWarnings("deprecation")
public class BannerView extends RelativeLayout {
    /**
     * Receives link URLs from notifyLink; while it is null, taps are only logged.
     */
    public OnBannerEventListener listener = null;

    public interface OnBannerEventListener {
        public void onLinkClicked(String url);
    }

    /**
     * Card margins in dp, converted to pixels in buildView. The larger top margin means the 32dp
     * close button, placed 2dp from the top, overlaps the card's top-right corner.
     */
    public final double marginRightDp = 8.5;
    public final double marginBottomDp = 8.5;
    public final double marginTopDp = 13.5;
    public final double marginLeftDp = 8.5;
    public final double paddingDp = 0.0;
    /**
     * Top margin of the shadow layer in dp. The card's top margin is 13.5dp and the shadow has no
     * side or bottom margin, so the shadow extends 8.5dp beyond the card on every side: 13.5 - 5
     * at the top and 8.5 - 0 elsewhere.
     */
    public final double shadowOffsetDp = 5.0;
    /**
     * Close button position and square size in dp, measured from this view's top-right corner.
     */
    public final int closeMarginTopDp = 2;
    public final int closeMarginRightDp = 2;
    public final int closeSizeDp = 32;

    public ProgressBar progressBar;
    /**
     * Set true by onPageFinished and false by onPageStarted; the card's click handler opens the
     * link only while it is true.
     */
    public boolean loaded = false;
    public ErrorView errorView;
    /**
     * Link that open() routes; show sets it and hide empties it.
     */
    public String linkUrl;

    public WebView webView;
    public Button closeButton;

    public Logger log = new Logger("LAN BannerView");

    /**
     * Both constructors build the whole view tree at once; this one passes no attributes.
     */
    public BannerView(Context context) {
        super(context, null);

        buildView(context);
    }

    /**
     * Adds children in drawing order: the shadow, the WebView, the error panel, the frame
     * container (which holds the spinner and catches taps), and finally the close button on top.
     */
    public final void buildView(Context context) {
        float radius = 10;

        float[] radii =
                new float[] {
                        radius, radius, radius, radius, radius, radius, radius, radius
                };

        float[] shadowRadii =
                new float[] {
                        radius - 3, radius - 3, radius - 3, radius - 3, radius - 3, radius - 3, radius - 3, radius - 3
                };

        Paint paint;

        // The RectF insets of 3 pixels and the inner radii turn the shape into a ring. Only a
        // 3-pixel white border is painted, and the WebView underneath shows through the
        // transparent centre.
        RoundRectShape popUpShape = new RoundRectShape(radii, new RectF(3, 3, 3, 3), shadowRadii);

        ShapeDrawable popUpBackground = new ShapeDrawable(popUpShape);
        paint = popUpBackground.getPaint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xffffffff);

        // Converts the dp margins to pixels for this screen's density. The frame uses them as they
        // are; the WebView adds 3 pixels to each.
        int topDP = DensityUtils.dpToPx(context, marginTopDp);
        int rightDP = DensityUtils.dpToPx(context, marginRightDp);
        int leftDP = DensityUtils.dpToPx(context, marginLeftDp);
        int bottomDP = DensityUtils.dpToPx(context, marginBottomDp);

        RelativeLayout popUpContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams popUpContainerLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        popUpContainerLp.topMargin = topDP;
        popUpContainerLp.rightMargin = rightDP;
        popUpContainerLp.leftMargin = leftDP;
        popUpContainerLp.bottomMargin = bottomDP;
        popUpContainer.setBackgroundDrawable(popUpBackground);

        int shadowOffsetDP = DensityUtils.dpToPx(context, shadowOffsetDp);
        int shadowOffsetDPRight = DensityUtils.dpToPx(context, 0);

        // Fills the view apart from its top offset, so it shows around the card's edges; the
        // 9-patch image stretches to that size.
        RelativeLayout shadowView = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.rightMargin = shadowOffsetDPRight;
        lp.topMargin = shadowOffsetDP;
        Drawable background = AssetImageLoader.load(context, "images/popup_shadow.9.png");
        shadowView.setBackgroundDrawable(background);

        webView = new WebView(context);
        RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // The extra 3 pixels equal the ring thickness set by the RectF insets, so the content
        // fills exactly the hole inside the white border.
        contentLp.leftMargin = leftDP + 3;
        contentLp.rightMargin = rightDP + 3;
        contentLp.bottomMargin = bottomDP + 3;
        contentLp.topMargin = topDP + 3;
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Overview mode together with a wide viewport scales the page so its full width fits the
        // banner.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // webViewClient is a field initializer. Java runs those after super() returns and before
        // the constructor body calls buildView, so the field is already set here.
        webView.setWebViewClient(webViewClient);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        RelativeLayout.LayoutParams progressBarLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressBarLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setIndeterminate(true);
        // The spinner sits centred inside the frame container, so it is drawn above the WebView
        // while a page loads.
        popUpContainer.addView(progressBar, progressBarLp);

        errorView = new ErrorView(context);
        errorView.setVisibility(View.GONE);

        addView(shadowView, lp);
        addView(webView, contentLp);
        // The error panel reuses the WebView's layout params, so when shown it covers exactly the
        // same area.
        addView(errorView, contentLp);
        // Added after the WebView and error panel, the frame is drawn over them. Because it has a
        // click listener, it takes taps on the card before the WebView can.
        addView(popUpContainer, popUpContainerLp);

        popUpContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come before onPageFinished has fired are only logged.
                if (loaded) {
                    open();
                } else {
                    log.log("loading is not completed");
                }
            }
        });

        closeButton = new Button(context);
        int closeSize = DensityUtils.dpToPx(context, closeSizeDp);
        int closeMarginTop = DensityUtils.dpToPx(context, closeMarginTopDp);
        int closeMarginRight = DensityUtils.dpToPx(context, closeMarginRightDp);
        RelativeLayout.LayoutParams closelp = new RelativeLayout.LayoutParams(
                closeSize, closeSize);
        closelp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closelp.topMargin = closeMarginTop;
        closelp.rightMargin = closeMarginRight;
        closeButton.setLayoutParams(closelp);
        StateListDrawable closeButtonImg = new ButtonStateDrawable(
                context,
                "images/btn_close_normal_s.png",
                "images/btn_close_pressed_s.png");
        closeButton.setBackgroundDrawable(closeButtonImg);
        // Added last, so the close button is drawn above the frame and receives taps before it.
        addView(closeButton);

        closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * Keeps loaded, the spinner and the error panel in step with page loading; each new load hides
     * any earlier error.
     */
    public WebViewClient webViewClient = new WebViewClient() {

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            loaded = true;
            progressBar.setVisibility(View.GONE);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            loaded = false;
            progressBar.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            log.log("BannerView onReceivedError " + errorCode + " description:" + description + " url:" + failingUrl);

            // The panel stays visible until the next onPageStarted hides it.
            errorView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Hides the banner and empties linkUrl; loaded is left as it is.
     */
    public final void hide() {
        setVisibility(View.GONE);

        this.linkUrl = "";
    }

    /**
     * Routes linkUrl in order. If handleLanScheme returns true, nothing more happens. If
     * isSchemeUri accepts the link, its scheme pair is looked up: market links open via
     * openMarketApp with the pair's param, and other pairs reach the listener as pair.getUrl().
     * Any other link reaches the listener unchanged.
     */
    public void open() {
        if (UrlRouter.handleLanScheme( getContext(), linkUrl)) {

        } else if (UrlRouter.isSchemeUri(Uri.parse(linkUrl))) {
            LanSchemePair pair = UrlRouter.findSchemePair(linkUrl);

            if (pair != null) {
                if (UrlRouter.isMarketLink(pair.scheme)) {
                    UrlRouter.openMarketApp(getContext(), pair.param);
                } else {
                    notifyLink(pair.getUrl());
                }
            } else {
                // A scheme link with no matching pair is logged and dropped.
                log.log("LanSchmePair null url:" + linkUrl);
            }
        } else {
            notifyLink(linkUrl);
        }
    }

    /**
     * The parameter hides the linkUrl field, so the value passed in is what gets sent, not the
     * stored link.
     */
    public final void notifyLink(String linkUrl) {
        log.log("sendBannerLink " + linkUrl);

        if (listener != null) {
            listener.onLinkClicked(linkUrl);
        } else {
            log.log("eventListener null");
        }
    }

    public void show(Notice notice) {
        this.show(notice.getContentUrl(), notice.getLinkUrl());
    }

    public void show(String contentUrl, String linkUrl) {
        log.log("showBanner url:" + contentUrl + " linkUrl:" + linkUrl);

        // The link is stored before loading starts, so a tap after the page finishes routes this
        // banner's link.
        this.linkUrl = linkUrl;

        webView.loadUrl(contentUrl);

        setVisibility(View.VISIBLE);
    }

    public void setOnBannerEventListener(OnBannerEventListener listener) {
        this.listener = listener;
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        buildView(context);
    }
}
