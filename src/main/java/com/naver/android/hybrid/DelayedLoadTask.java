/*
 * Timer task that, when it fires on the timer's thread, moves to the host activity's UI thread to
 * load a stored URL.
 */
package com.naver.android.hybrid;

import java.util.TimerTask;

public class DelayedLoadTask extends TimerTask {
    final HybridWebView webView;
    final String url;

    public DelayedLoadTask(HybridWebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        HybridWebView.interfaceOf(webView).getActivity().runOnUiThread(new LoadUrlRunnable(this));
    }
}
