/* Stand-in for the sign-in SDK (an outside sign-in service; no real sign-in happens). */
package lib.neoid.sdk.core.util;

import android.content.Context;

/** The part the sign-in pages see at the end of the browser's user agent. */
public class UserAgentBuilder {
    private static final UserAgentBuilder INSTANCE = new UserAgentBuilder();

    public static UserAgentBuilder getInstance() {
        return INSTANCE;
    }

    public String getUserAgent(Context context) {
        return "NeoIdSdk (" + context.getPackageName() + ")";
    }
}
