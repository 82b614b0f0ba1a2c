package app.util;

import android.content.Context;

public final class DensityUtils {

    /**
     * Rounds dp times the display density to whole pixels.
     */
    public static int dpToPx(Context context, double dp) {
        return (int) Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
