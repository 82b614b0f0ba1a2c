package app.util;

import android.content.Context;
import android.os.Build;

import notice.AppContext;

/**
 * Versions and device name that the notice requests carry.
 */
public final class DeviceInfo {

    /** version of this notice module, sent as "LAN/<version>" and as moduleVersion */
    public static final String SDK_VERSION = "1.0.0";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * The app's versionName; empty if it cannot be read.
     */
    public static String getAppVersion() {
        try {
            Context context = AppContext.getContext();
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }
}
