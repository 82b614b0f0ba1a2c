/*
 * Wraps the sign-in SDK's login and logout so that each ends in answer. answer reads the session
 * token and user id and posts them to the auth handler on the main looper. Any token other than
 * null counts as signed in. A failed login instead sends a message to the fail handler.
 */
package shared.dict.base.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import lib.neoid.sdk.core.NeoIdCallback;
import lib.neoid.sdk.core.NeoIdSdk;
import shared.auth.base.callback.AuthHandler;

/**
 * Login, logout and login info through the sign-in SDK. Each answer reaches the handler later on
 * the main thread, never within the call.
 */
public class LoginHelper {

    public static void login(final Context context, final AuthHandler authHandler, final Handler failHandler) {
        NeoIdSdk.login(context, new NeoIdCallback() {
            @Override
            public void onResult(boolean loggedIn, String loginUrl, String loginPage) {
                if (loggedIn) {
                    answer(context, authHandler);
                } else {
                    // The text travels as msg.obj, the field LoginPluginFailCallback reads.
                    failHandler.obtainMessage(0, "login failed").sendToTarget();
                }
            }
        });
    }

    public static void logout(Context context, AuthHandler authHandler) {
        NeoIdSdk.logout(context);
        answer(context, authHandler);
    }

    public static void requestLoginInfo(Context context, AuthHandler authHandler) {
        answer(context, authHandler);
    }

    private static void answer(Context context, final AuthHandler authHandler) {
        // Both values are read right after the SDK call, not later when the runnable runs on the
        // main thread.
        final String token = NeoIdSdk.getSessionToken(context);
        final String userId = NeoIdSdk.getUserId(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                authHandler.onAuthResult(token != null, userId, token);
            }
        });
    }
}
