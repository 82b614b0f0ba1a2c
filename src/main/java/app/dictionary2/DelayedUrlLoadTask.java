/*
 * Timer task that, when it fires, passes its url to the activity's UI thread through
 * UrlLoadRunnable, because a WebView must be used from that thread.
 */
package app.dictionary2;

import android.app.Activity;
import android.webkit.WebView;

import java.util.TimerTask;

public class DelayedUrlLoadTask extends TimerTask {
    public final WebView webView;
    public final String url;
    public final Activity activity;

    public DelayedUrlLoadTask(Activity activity, WebView webView, String url) {
        this.activity = activity;
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new UrlLoadRunnable(this));
    }
}
