package app.common;

import android.view.View;
import app.annotation.NonNullArg;

/**
 * Same callback set as the platform nested-scroll parent; axes values are bit flags.
 */
public interface AppNestedScrollParent {
    boolean onStartNestedScroll(@NonNullArg View child, @NonNullArg View target, int axes);
    void onNestedScroll(@NonNullArg View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed);
    /**
     * The implementer writes the distance it used into consumed, index 0 for x and 1 for y.
     */
    void onNestedPreScroll(@NonNullArg View target, int dx, int dy, @NonNullArg int[] consumed);
    boolean onNestedFling(@NonNullArg View target, float velocityX, float velocityY, boolean consumed);
    boolean onNestedPreFling(@NonNullArg View target, float velocityX, float velocityY);
    void onNestedScrollAccepted(@NonNullArg View child, @NonNullArg View target, int axes);
    void onStopNestedScroll(@NonNullArg View target);
    int getNestedScrollAxes();
}
