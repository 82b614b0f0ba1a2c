/*
 * Background intent service for install referral intents. It saves the "referrer" extra through
 * ReferrerStore, then hands the same intent to a ReferrerForwarder.
 */
package app.analytics;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import referral.ReferrerForwarder;
import annotation.ExposedForTesting;

public final class InstallReferrerService extends IntentService {

    @ExposedForTesting
    public Context context;

    @ExposedForTesting
    public ReferrerForwarder receiver;

    public InstallReferrerService(String name) {
        super(name);
    }

    public final void forwardToReceiver(Context context, Intent intent) {
        // The forwarder is created lazily unless one was injected.
        if (receiver == null) {
            receiver = new ReferrerForwarder();
        }
        receiver.forward(context, intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // An injected context takes precedence over the application context.
        Context context = this.context != null ? this.context : getApplicationContext();
        ReferrerStore.saveReferrer(context, referrer);
        forwardToReceiver(context, intent);
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public InstallReferrerService() {
        super("InstallReferrerService");
    }
}
