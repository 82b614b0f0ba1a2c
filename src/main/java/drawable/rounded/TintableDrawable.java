/*
 * Declares the tint setters a drawable accepts: a single colour, a colour state list, and the
 * Porter-Duff mode used to blend the tint.
 */
package drawable.rounded;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

import androidx.annotation.ColorInt;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface TintableDrawable {
    void setTint(@ColorInt int color);

    void setTintList(ColorStateList colorStateList);

    void setTintMode(PorterDuff.Mode mode);
}
