/* Stand-in for the sign-in SDK (an outside sign-in service; no real sign-in happens). */
package lib.neoid.sdk.core.ui;

import com.nhn.android.neoid.ui.NeoIdTokenLoginActivity;

import lib.neoid.sdk.core.NeoIdCallback;
import lib.neoid.sdk.core.NeoIdSdk;

/** Opens the sign-in page when the token login needs one, else ends the login. */
public class TokenLoginCallback implements NeoIdCallback {
    private final NeoIdTokenLoginActivity activity;

    public TokenLoginCallback(NeoIdTokenLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean loggedIn, String loginUrl, String loginPage) {
        if (loginUrl != null) {
            NeoIdTokenLoginActivity.startBrowser(activity, loginUrl, loginPage);
            return;
        }
        NeoIdSdk.callbackAndEnforceNeoIdLoginFinished(NeoIdTokenLoginActivity.getContext(activity), null, null);
        activity.finish();
    }
}
