package media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import app.dictionary2.NetworkUtils;
import app.dictionary2.SafeHandler;

/**
 * Connectivity receiver, registered for CONNECTIVITY_ACTION while a screen is resumed. Each change
 * is posted to the handler as what 0 with the network type (0 none, 1 mobile, 2 WIFI) in arg1.
 */
public class MediaController extends BroadcastReceiver {
    public SafeHandler handler;

    public void setHandler(SafeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SafeHandler target = handler;
        if (target != null) {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = NetworkUtils.getNetworkType();
            target.sendMessage(msg);
        }
    }
}
