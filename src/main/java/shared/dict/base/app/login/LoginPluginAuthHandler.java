package shared.dict.base.app.login;

import com.naver.android.globaldict.jsplugin.LoginUtilPlugin;

import org.json.JSONException;
import org.json.JSONObject;

import shared.auth.base.callback.AuthHandler;

/**
 * Sets or removes the session cookie for the sign-in state, then answers the page's waiting login
 * callback with {"isLogin": true/false, "userId": id}.
 */
public class LoginPluginAuthHandler implements AuthHandler {
    private final LoginUtilPlugin plugin;

    public LoginPluginAuthHandler(LoginUtilPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onAuthResult(boolean loggedIn, String userId, String sessionToken) {
        plugin.syncCookies(loggedIn ? sessionToken : null);
        if (plugin.loginCallbackContext == null) {
            return;
        }
        JSONObject info = new JSONObject();
        try {
            info.put("isLogin", loggedIn);
            info.put("userId", loggedIn && userId != null ? userId : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        plugin.loginCallbackContext.sendObject(info);
    }
}
