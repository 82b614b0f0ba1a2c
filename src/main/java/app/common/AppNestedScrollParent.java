/*
 * Declares the callbacks a view container implements to take part in nested scrolling. These cover
 * accepting a scroll started by a descendant, consuming scroll distance or fling velocity before
 * or after the child, ending the scroll, and reporting the axes currently in use.
 */
package app.common;

import android.view.View;
import androidx.annotation.NonNull;

public interface AppNestedScrollParent {
    boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes);
    void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed);
    void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed);
    boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed);
    boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY);
    void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes);
    void onStopNestedScroll(@NonNull View target);
    int getNestedScrollAxes();
}
