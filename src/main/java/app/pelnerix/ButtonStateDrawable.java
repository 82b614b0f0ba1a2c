/*
 * Builds a two-state button background from two asset images, one for pressed and one for every
 * other state.
 */
package app.pelnerix;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import app.image.AssetImageLoader;

public class ButtonStateDrawable extends StateListDrawable {
    public ButtonStateDrawable(Context context, String normal, String pressed) {
        super();

        Drawable pressedImg = AssetImageLoader.load(context, pressed);
        // Added before the catch-all entry because StateListDrawable uses the first state set that
        // matches, and the empty set at the end matches any state.
        this.addState(new int[] { android.R.attr.state_pressed }, pressedImg);

        Drawable normalImg = AssetImageLoader.load(context, normal);
        this.addState(new int[0], normalImg);
    }
}
