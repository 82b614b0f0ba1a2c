/* Stand-in for the sign-in SDK (an outside sign-in service; no real sign-in happens).
 * A login opens NeoIdTokenLoginActivity, which shows a local sign-in form in NeoIdInAppBrowserActivity;
 * sending it (or any load of NeoIdSdkConfigure.CALLBACK_URL + "?token=...&id=...") signs in.
 * The session (token and user id) is kept in the app's preferences until logout. */
package lib.neoid.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.nhn.android.neoid.ui.NeoIdTokenLoginActivity;

import java.util.List;
import java.util.UUID;

import lib.neoid.sdk.core.data.IdpInfo;
import lib.neoid.sdk.core.data.NeoIdSdkConfigure;

public class NeoIdSdk {
    private static NeoIdCallback pendingLogin;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("neoid_sdk", Context.MODE_PRIVATE);
    }

    public static void login(Context context, NeoIdCallback callback) {
        pendingLogin = callback;
        Intent intent = new Intent(context, NeoIdTokenLoginActivity.class);
        intent.putExtra("idp", new IdpInfo());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void logout(Context context) {
        prefs(context).edit().clear().commit();
    }

    public static String getSessionToken(Context context) {
        return prefs(context).getString("token", null);
    }

    public static String getUserId(Context context) {
        return prefs(context).getString("id", null);
    }

    /**
     * Ends a login: a callback URL with a token starts the session, any other URL (or none) leaves
     * the session as it was. The waiting login callback, then the given one, hear the outcome.
     */
    public static void callbackAndEnforceNeoIdLoginFinished(Context context, String callbackUrl, NeoIdCallback callback) {
        if (!TextUtils.isEmpty(callbackUrl) && callbackUrl.startsWith(NeoIdSdkConfigure.CALLBACK_URL)) {
            Uri uri = Uri.parse(callbackUrl);
            String token = uri.getQueryParameter("token");
            if (!TextUtils.isEmpty(token)) {
                prefs(context).edit().putString("token", token).putString("id", uri.getQueryParameter("id")).commit();
            }
        }
        boolean loggedIn = getSessionToken(context) != null;
        NeoIdCallback waiting = pendingLogin;
        pendingLogin = null;
        if (waiting != null) {
            waiting.onResult(loggedIn, null, null);
        }
        if (callback != null) {
            callback.onResult(loggedIn, null, null);
        }
    }

    /**
     * Signs in with the kept session if there is one; otherwise hands the callback a sign-in form.
     */
    public static class TokenLoginTask {
        private Activity activity;
        private NeoIdCallback callback;

        public void prepare(Activity activity, List<IdpInfo> idps, NeoIdCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        public void execute() {
            if (getSessionToken(activity) != null) {
                callback.onResult(true, null, null);
                return;
            }
            String form = "<html><body><form action=\"" + NeoIdSdkConfigure.CALLBACK_URL + "\">"
                    + "<input type=\"hidden\" name=\"token\" value=\"" + UUID.randomUUID() + "\">"
                    + "<input name=\"id\"> <input type=\"submit\" value=\"Sign in\"></form></body></html>";
            callback.onResult(false, NeoIdSdkConfigure.NEOID_SERVER_URL_PREFIX, form);
        }
    }
}
