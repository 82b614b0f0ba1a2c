/*
 * Tracks which scroll axes are active, keeping touch and non-touch scrolls in separate fields so
 * that clearing one kind leaves the other intact. getScrollAxes reports the union of both.
 */
package app.common;

import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;

public class ScrollAxesHelper {
    public int touchAxes;
    public int nonTouchAxes;
    /**
     * The view group is not stored; the helper keeps only the two axis fields.
     */
    public ScrollAxesHelper(@NonNull ViewGroup viewGroup) {
    }
    public int getScrollAxes() {
        // Example: touch axes 2 and non-touch axes 1 give 3.
        return this.touchAxes | this.nonTouchAxes;
    }
    public void onScrollAccepted(@NonNull View view, @NonNull View view2, int axes) {
        // The view arguments are ignored; only the type selects which field is replaced, and the
        // new axes overwrite rather than merge.
        setScrollAxes(view, view2, axes, 0);
    }
    // type 1 is a non-touch scroll, anything else a touch scroll
    public void setScrollAxes(@NonNull View view, @NonNull View view2, int axes, int type) {
        if (type == 1) {
            this.nonTouchAxes = axes;
        } else {
            this.touchAxes = axes;
        }
    }
    public void onStopScroll(@NonNull View view) {
        // Clears only the touch axes, type 0.
        clearScrollAxes(view, 0);
    }
    public void clearScrollAxes(@NonNull View view, int type) {
        if (type == 1) {
            this.nonTouchAxes = 0;
        } else {
            this.touchAxes = 0;
        }
    }
}
