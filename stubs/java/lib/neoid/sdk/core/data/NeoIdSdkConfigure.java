/* Stand-in for the sign-in SDK (an outside sign-in service; no real sign-in happens). */
package lib.neoid.sdk.core.data;

import app.dictionary2.AppConfig;

public class NeoIdSdkConfigure {
    public static boolean IS_DEBUG = false;
    /** Where the sign-in page sends its answer; the in-app browser catches it. */
    public static final String CALLBACK_URL = "neoidsdk://login.callback";
    /** The sign-in pages' address: the one server AppConfig names. */
    public static final String NEOID_SERVER_URL_PREFIX = AppConfig.getInstance().getServerUrl() + "/nidlogin";
}
