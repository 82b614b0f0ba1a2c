/*
 * Adjusts display behaviour: brightness and the keep-screen-on flag apply only to the given
 * activity's window, while the screen-off timeout is written to the device-wide system settings.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

public class ScreenUtil {

    public static void setScreenBrightness(Activity activity, float brightness) {
        // brightness:
        // value: -1.0 ~ 1.0
        // -1.0f: use system setting
        //  0.0f: dark
        //  1.0f: max bright
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        // The attributes must be written back; changing the returned object alone has no visible
        // effect on the window.
        activity.getWindow().setAttributes(layoutParams);
    }

    public static void setScreenOffTimeout(Context context, int timeout) {
        // The value goes into Settings.System in milliseconds, so it outlives this app and needs
        // the permission to write system settings.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
    }

    public static void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void clearKeepScreenOn(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
