/*
 * Runnable posted to the UI thread that loads the delayed task's URL into its web view.
 */
package com.naver.android.hybrid;

public class LoadUrlRunnable implements Runnable {

    final DelayedLoadTask task;

    public LoadUrlRunnable(DelayedLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.webView.loadUrl(task.url);
    }
}
