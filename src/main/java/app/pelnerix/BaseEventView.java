/*
 * Base for overlay views that load a URL and report closing through a CloseListener. handleUrl
 * tries handleLanScheme, then handleScheme, and stops at the first that returns true. Only when
 * both return false does it pass the URL to openExternal.
 */
package app.pelnerix;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import app.util.UrlRouter;

@SuppressWarnings("deprecation")
public abstract class BaseEventView extends RelativeLayout {
    public CloseListener listener = null;

    public BaseEventView(Context context) {
        super(context, null);
    }

    public BaseEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void handleUrl(WebView webView, String url) {
        if (UrlRouter.handleLanScheme(webView.getContext(), url)) {
            return;
        } else if (UrlRouter.handleScheme(webView.getContext(), url)) {
            return;
        } else {
            UrlRouter.openExternal(url);
        }
    }

    public void setEventListener(CloseListener listener) {
        this.listener = listener;
    }

    public abstract void loadUrl(String url);

    public interface CloseListener {
        void onClose();
    }
}
