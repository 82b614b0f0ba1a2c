/*
 * Stand-in for the analytics SDK's activity tracker (an outside SDK that is not rebuilt). The screens
 * report their start and stop to it; this stand-in keeps nothing and sends nothing.
 */
package tracking;

import android.app.Activity;
import android.content.Context;

public class ActivityTracker {
    public static ActivityTracker instance;

    public static synchronized ActivityTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void onActivityStart(Activity activity) {
    }

    public void onActivityStop(Activity activity) {
    }
}
