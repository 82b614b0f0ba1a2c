package swipe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * A FrameLayout with a built in hardware layer for smooth offset swiping.
 */
@SuppressLint("NewApi")
public class LayerFrameLayout extends FrameLayout
{
    /**
     * Are buffered hardware layers enabled
     */
    public boolean hardwareLayersEnabled = true;

    /**
     * Is the layer dirty
     */
    public boolean layerDirty = true;

    /**
     * Is a buffered hardware layer pending
     */
    public boolean layerPending;

    /**
     * Is this layer shown in front.
     */
    public boolean atFront = false;

    /**
     * Has this view attached to the window.
     */
    public boolean attached;

    public LayerFrameLayout(Context context)
    {
        super(context);

        if(HistoryViewFactory.hardwareAccelerated)
        {
            // Starts with a hardware layer. dispatchDraw later rebuilds it and switches the type
            // back to none.
            this.setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    public LayerFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        if(HistoryViewFactory.hardwareAccelerated)
        {
            this.setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    public LayerFrameLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        if(HistoryViewFactory.hardwareAccelerated)
        {
            this.setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    public void dispatchDraw(@NonNull Canvas canvas)
    {
        super.dispatchDraw(canvas);

        // The rebuild runs in a posted runnable, outside the draw pass. The flag is cleared at
        // once, so one request posts one runnable.
        if(layerPending && HistoryViewFactory.hardwareAccelerated)
        {
            post(new Runnable(){

                @Override
                public void run()
                {

                    // Also skipped when a hardware layer is already set and not dirty.
                    if(!attached || (getLayerType() == LAYER_TYPE_HARDWARE && !layerDirty))
                    {
                        // wait for the view to attach before trying to rebuild the layer
                        return;
                    }

                    // After this the type is back to none, so later requests rebuild again.
                    // layerDirty only stops a rebuild while a hardware layer is still set.
                    layerDirty = false;

                    // A layer type change causes the view to redraw into the hardware layer.
                    setLayerType(LAYER_TYPE_HARDWARE, null);
                    // Need to build the layer immediately because we are setting the layer type back to none.
                    buildLayer();
                    // Return to no hardware layer.
                    setLayerType(LAYER_TYPE_NONE, null);
                }
            });
            layerPending = false;
        }
    }

    /**
     * Is this view at the front.
     *
     * @return true if this view is at the front.
     */
    public boolean isAtFront()
    {
        return atFront;
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Read by the posted rebuild, which does nothing while detached.
        attached = true;
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Posting sets the flag after the current layout pass. The invalidate then triggers a
        // draw, and dispatchDraw consumes the flag. Nothing is marked while hardware layers are
        // disabled.
        if(HistoryViewFactory.hardwareAccelerated && hardwareLayersEnabled)
        {
            // Mark the layer for rebuilding on the next draw.
            post(new Runnable(){

                @Override
                public void run()
                {
                    layerPending = true;
                    invalidate();
                }
            });
        }
    }

    /**
     * Set the current state.
     *
     * @param atFront is this view at the front.
     */
    public void setAtFront(boolean atFront)
    {
        this.atFront = atFront;
    }

    /**
     * Disable or enable this views potential to update it's hardware layer.
     *
     * @param enabled allow/disallow the view from updating it's hardware layer.
     */
    public void setHardwareLayersEnabled(boolean enabled)
    {
        hardwareLayersEnabled = enabled;
    }
}
