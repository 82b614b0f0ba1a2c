/*
 * Fills its bounds with one ARGB color held in a ShadeState, so copies made through
 * getConstantState and newDrawable start with the same color. baseColor keeps the color last given
 * to setColor, while color is the value actually drawn. setAlpha scales only the alpha byte of
 * baseColor, so repeated fades never compound.
 */
package swipe;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class ShadeDrawable extends Drawable
{
    public final Paint paint = new Paint();
    public ShadeState state;

    public ShadeDrawable()
    {
        this(null);
    }

    public ShadeDrawable(int color)
    {
        this(null);
        setColor(color);
    }

    public ShadeDrawable(ShadeState state)
    {
        this.state = new ShadeState(state);
    }

    public int getColor()
    {
        return this.state.color;
    }

    public void setColor(int color)
    {
        if (this.state.baseColor != color || this.state.color != color)
        {
            invalidateSelf();
            this.state.color = color;
            this.state.baseColor = color;
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Skips drawing when the top byte, the alpha, is zero.
        if ((this.state.color >>> 24) != 0)
        {
            paint.setColor(this.state.color);
            canvas.drawRect(getBounds(), paint);
        }
    }

    @Override
    public int getAlpha()
    {
        return this.state.color >>> 24;
    }

    @Override
    public int getChangingConfigurations()
    {
        return super.getChangingConfigurations() | this.state.changingConfigs;
    }

    @Override
    public ConstantState getConstantState()
    {
        this.state.changingConfigs = getChangingConfigurations();
        return this.state;
    }

    @Override
    public int getOpacity()
    {
        // The returned values are PixelFormat's OPAQUE, TRANSPARENT and TRANSLUCENT, chosen from
        // the alpha of the drawn color.
        switch (this.state.color >>> 24)
        {
            case 255:
                return -1;
            case 0:
                return -2;
            default:
                return -3;
        }
    }

    @Override
    public void setAlpha(int alpha)
    {
        int baseAlpha = this.state.baseColor >>> 24;
        // Adding alpha >> 7 maps 0..255 onto 0..256, so a full alpha of 255 keeps baseAlpha
        // unchanged; for example base 255 and alpha 128 give 255 * 129 >> 8 = 128.
        int drawAlpha = baseAlpha * (alpha + (alpha >> 7)) >> 8;
        // Shifting left then unsigned right by 8 clears the alpha byte of baseColor, keeping its
        // RGB bits before the new alpha is ORed in.
        int color = (drawAlpha << 24) | (this.state.baseColor << 8 >>> 8);
        if (this.state.color != color)
        {
            this.state.color = color;
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
    }

    public static final class ShadeState extends ConstantState
    {
        public int baseColor;
        public int changingConfigs;
        public int color;

        public ShadeState(ShadeState state)
        {
            // A null state leaves both colors zero, which is fully transparent; the no-argument
            // constructor relies on this.
            if (state != null)
            {
                this.baseColor = state.baseColor;
                this.color = state.color;
            }
        }

        @Override
        public int getChangingConfigurations()
        {
            return this.changingConfigs;
        }

        @Override
        public Drawable newDrawable()
        {
            return new ShadeDrawable(this);
        }

        @Override
        public Drawable newDrawable(Resources res)
        {
            return new ShadeDrawable(this);
        }
    }
}
