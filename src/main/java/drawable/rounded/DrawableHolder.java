/*
 * Declares a getter and a setter through which an implementing object exposes and replaces the
 * Drawable it holds.
 */
package drawable.rounded;

import android.graphics.drawable.Drawable;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface DrawableHolder {
    Drawable getDrawable();

    void setDrawable(Drawable drawable);
}
