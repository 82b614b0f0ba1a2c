/*
 * A RoundedBitmapDrawable for API 21 and later that uses platform calls for gravity and mipmaps
 * and reports a rounded-rect outline, so view shadows and clipping follow the rounded corners.
 */
package drawable.rounded;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(21)
public class RoundedBitmapDrawable21 extends RoundedBitmapDrawable {

    public RoundedBitmapDrawable21(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public void applyGravity(int gravity, int w, int h, Rect padding, Rect dst) {
        // The final 0 is the left-to-right layout direction, so relative gravities such as START
        // resolve as LEFT.
        Gravity.apply(gravity, w, h, padding, dst, 0);
    }

    @Override
    public void setMipMap(boolean mipMap) {
        if (bitmap != null) {
            bitmap.setHasMipMap(mipMap);
            // Redraw only when a bitmap exists; with a null bitmap the call does nothing.
            invalidateSelf();
        }
    }

    @Override
    public boolean hasMipMap() {
        return bitmap != null && bitmap.hasMipMap();
    }

    @Override
    public void getOutline(@NonNull Outline outline) {
        // computeBounds runs first so that bounds reflects the current drawable bounds before the
        // outline reads it.
        computeBounds();
        outline.setRoundRect(bounds, getCornerRadius());
    }
}
