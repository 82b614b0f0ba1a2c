package app.compat.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.DrawableRes;

import androidx.core.content.ContextCompat;

/**
 * Static lookups of drawables and color state lists for a given context. The work is delegated to
 * ResourceManagerInternal and ContextCompat.
 */
@SuppressLint("RestrictedAPI")
public final class ThemeResourceHelper {

    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int drawIdss) {
        return ResourceManagerInternal.get().getDrawable(context, drawIdss);
    }

    public static ColorStateList getColorStateList(@NonNull Context context, @ColorRes int color) {
        return ContextCompat.getColorStateList(context, color);
    }
}
