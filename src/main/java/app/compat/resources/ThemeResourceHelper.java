package app.compat.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.f4_2;

import f.n_2;
import f.o0_2;
import f.q0_2;
import f.v_2;

import h0.c_2;

/**
 * Static lookups of drawables and color state lists for a given context. The work is delegated to
 * f4_2 and c_2.
 */
@SuppressLint("RestrictedAPI")
public final class ThemeResourceHelper {

    @q0_2
    public static Drawable getDrawable(@o0_2 Context context, @v_2 int drawIdss) {
        return f4_2.h().j(context, drawIdss);
    }

    public static ColorStateList getColorStateList(@o0_2 Context context, @n_2 int color) {
        return c_2.g(context, color);
    }
}
