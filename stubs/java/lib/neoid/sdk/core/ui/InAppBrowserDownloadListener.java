/* Stand-in for the sign-in SDK (an outside sign-in service; no real sign-in happens). */
package lib.neoid.sdk.core.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.nhn.android.neoid.ui.NeoIdInAppBrowserActivity;

/** Hands a download the sign-in page starts to another app. */
public class InAppBrowserDownloadListener implements DownloadListener {
    private final NeoIdInAppBrowserActivity activity;

    public InAppBrowserDownloadListener(NeoIdInAppBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
