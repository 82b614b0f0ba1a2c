/*
 * Creates RoundedBitmapDrawable instances, picking the API 21 subclass on newer platforms and the
 * compat-based subclass on older ones. The stream and file helpers decode with BitmapFactory and
 * pass the result to the same factory method. When decoding fails, they still return a drawable,
 * but its bitmap is null and a warning is logged.
 */
package drawable.rounded;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.BitmapCompat;

import java.io.InputStream;

public final class RoundedBitmapDrawableFactory {
    public static final String TAG = "RoundedBitmapDrawableFa";

    @NonNull
    public static RoundedBitmapDrawable createRoundedBitmapDrawable(@NonNull Resources res, @Nullable Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= 21) {
            return new RoundedBitmapDrawable21(res, bitmap);
        }
        return new DefaultRoundedBitmapDrawable(res, bitmap);
    }

    @NonNull
    public static RoundedBitmapDrawable createFromStream(@NonNull Resources res, @NonNull InputStream is) {
        RoundedBitmapDrawable drawable = createRoundedBitmapDrawable(res, BitmapFactory.decodeStream(is));
        // BitmapFactory yields null for input it cannot decode, so a caller that needs an image
        // should check getBitmap() rather than rely on the non-null return.
        if (drawable.getBitmap() == null)
            Log.w(TAG, "RoundedBitmapDrawable cannot decode " + is);
        return drawable;
    }

    @NonNull
    public static RoundedBitmapDrawable createFromFile(@NonNull Resources res, @NonNull String filepath) {
        RoundedBitmapDrawable drawable = createRoundedBitmapDrawable(res, BitmapFactory.decodeFile(filepath));
        if (drawable.getBitmap() == null)
            Log.w(TAG, "RoundedBitmapDrawable cannot decode " + filepath);
        return drawable;
    }

    /**
     * Fallback for platforms below API 21: gravity and mipmap handling go through the androidx
     * compat helpers instead of the platform methods.
     */
    public static class DefaultRoundedBitmapDrawable extends RoundedBitmapDrawable {

        public DefaultRoundedBitmapDrawable(Resources res, Bitmap bitmap) {
            super(res, bitmap);
        }

        @Override
        public void applyGravity(int gravity, int w, int h, Rect padding, Rect dst) {
            // The 0 layout direction matches the API 21 variant, so both subclasses place the
            // bitmap the same way.
            androidx.core.view.GravityCompat.apply(gravity, w, h, padding, dst, 0);
        }

        @Override
        public void setMipMap(boolean mipMap) {
            if (bitmap != null) {
                BitmapCompat.setHasMipMap(bitmap, mipMap);
                invalidateSelf();
            }
        }

        @Override
        public boolean hasMipMap() {
            return bitmap != null && BitmapCompat.hasMipMap(bitmap);
        }
    }
}
