package swipe;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;

/**
 * Creates the history swipe layout inside a content layout.
 */
public class HistoryViewFactory
{
    /**
     * Layers move by translation over hardware layers where the platform has them (API 11 and
     * up), otherwise by offsetLeftAndRight.
     */
    public static boolean hardwareAccelerated = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /**
     * Adds a new HistorySwipeLayout filling the content layout and returns it.
     */
    public static OffsetLayout create(Activity activity, ViewGroup contentLayout)
    {
        HistorySwipeLayout layout = new HistorySwipeLayout(activity);
        contentLayout.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return layout;
    }
}
