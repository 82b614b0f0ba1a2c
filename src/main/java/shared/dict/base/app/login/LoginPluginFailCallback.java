/*
 * Turns a failed login into an error result for the page. A message sent to a handler built on
 * this callback reaches handleMessage, which passes the message's object as the error text.
 */
package shared.dict.base.app.login;

import android.os.Handler;
import android.os.Message;

import com.naver.android.globaldict.jsplugin.LoginUtilPlugin;
import com.naver.android.hybrid.pluginapi.PluginCall;

/**
 * Answers the page's waiting login callback with an error when the login fails.
 */
public class LoginPluginFailCallback implements Handler.Callback {
    private final LoginUtilPlugin plugin;

    public LoginPluginFailCallback(LoginUtilPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (plugin.loginCallbackContext != null) {
            // String.valueOf turns a null obj into the text "null" instead of throwing.
            plugin.loginCallbackContext.sendPluginResult(new PluginCall(PluginCall.Status.ERROR, String.valueOf(msg.obj)));
        }
        // Returning true marks the message handled, so the handler's own handleMessage is skipped.
        return true;
    }
}
