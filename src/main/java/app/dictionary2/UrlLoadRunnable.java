/*
 * Loads the task's url into its WebView once DelayedUrlLoadTask posts this to the UI thread.
 */
package app.dictionary2;

public class UrlLoadRunnable implements Runnable {
    public final DelayedUrlLoadTask task;

    public UrlLoadRunnable(DelayedUrlLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.webView.loadUrl(task.url);
    }
}
