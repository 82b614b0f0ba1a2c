/* Stand-in for the sign-in SDK (an outside sign-in service; no real sign-in happens).
 * Its images are plain placeholders: a light grey bar and a "CLOSE" label. */
package lib.neoid.sdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

public class NeoIdViewUtility {
    public static final int TOOLBAR_BACKGROUND_IMAGE = 0;
    public static final int CLOSE_BUTTON_IMAGE = 1;

    /** PNG files, Base64 encoded. */
    private static final String[] IMAGES = {
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAD0lEQVR42mO4iwQYiOMAADXQKXGRMnciAAAAAElFTkSuQmCC",
            "iVBORw0KGgoAAAANSUhEUgAAAEIAAAAWCAIAAAD7Kd1eAAAAaklEQVR42u3XQQoAIAgEQP/U/99WHQPJFtIoW6+JMZBiUlOEkEHGAUZRoU+R0nadWc6YWczIzrAvwxnRdRaPKjnDK4eMWxn4OEFGBRkejP2H9x8jYuCS4bdTIc23377hO9UDDP43yCCjRwPqVDm/xBtSTQAAAABJRU5ErkJggg==",
    };

    public static byte[] getImageBytes(int image) {
        return Base64.decode(IMAGES[image], Base64.DEFAULT);
    }

    public static float dpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
