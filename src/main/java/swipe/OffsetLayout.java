package swipe;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * Two stacked layers, one slid over the other by a horizontal drag that starts at an edge.
 * offsetPixels is the left edge of the moving layer, from 0 to slideWidth (the full width). The
 * subclass places the layers in onSettleOffset and picks where a released drag settles.
 */
public abstract class OffsetLayout extends ViewGroup
{
    /** Width in dp of the strip at each side where a swipe may start. */
    public static final int EDGE_SIZE_DP = 24;

    /** Longest settle animation in ms, used when there is no release velocity. */
    public static final int MAX_SETTLE_DURATION = 600;

    /** 60% black over the part of the layer behind that the moving layer uncovers. */
    public static final int SHADE_COLOR = 0x99000000;

    public InterpolatedScroller scroller = new InterpolatedScroller(new DecelerateInterpolator());
    public int slideWidth;
    public int edgeSize;
    public int maxVelocity;
    public int touchSlop;
    public float offsetPixels;
    public float lastTouchX;
    public float downX;
    public float downY;
    public LayerFrameLayout layerA;
    public LayerFrameLayout layerB;
    /** Set at a touch down that may start a swipe, released when the gesture ends. */
    public VelocityTracker velocityTracker;
    public boolean dragging;
    /** True while a settle runs; no swipe starts meanwhile. */
    public boolean animating;
    /** Swipes may start. */
    public boolean historyEnabled = true;
    public boolean parallaxEnabled = true;
    public ShadeDrawable shade = new ShadeDrawable(SHADE_COLOR);

    /** One frame of a settle: moves the offset along the scroller until it ends. */
    public final Runnable settleStep = new Runnable()
    {
        @Override
        public void run()
        {
            if (scroller.advance())
            {
                setOffsetPixels(scroller.getCurrentValue());
                if (!scroller.isFinished())
                {
                    postOnAnimation(this);
                    return;
                }
            }
            animating = false;
        }
    };

    public OffsetLayout(Activity activity)
    {
        this((Context) activity);
    }

    public OffsetLayout(Context context)
    {
        this(context, null);
    }

    public OffsetLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public OffsetLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maxVelocity = configuration.getScaledMaximumFlingVelocity();
        edgeSize = (int) (EDGE_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        // B is added last, so it is drawn in front, as addHistoryView expects of a new layout.
        layerA = new LayerFrameLayout(context);
        layerB = new LayerFrameLayout(context);
        addView(layerA);
        addView(layerB);
    }

    public abstract void animateToStart();

    public abstract boolean isTouchPastOffset(MotionEvent event);

    /** Called at touch down, with lastTouchX set: may a swipe start there. */
    public abstract boolean canSwipeAtEdge(MotionEvent event);

    /** Called once the touch has moved past the slop; velocity is the horizontal move so far. */
    public abstract boolean canSwipeWithVelocity(MotionEvent event, float velocity);

    public abstract void dragBy(float deltaX);

    /** Called whenever the whole-pixel offset changes. */
    public abstract void onSettleOffset(int newOffset);

    /** Called at touch up or cancel, before the drag is reset. */
    public abstract void onTouchRelease(MotionEvent event);

    public abstract void snapToStart(boolean animate);

    public abstract void snapToEnd(boolean animate);

    public abstract void drawShade(Canvas canvas, int offset);

    /**
     * Sets the offset, kept within 0 and slideWidth, and reports a change of whole pixels.
     */
    public void setOffsetPixels(float offset)
    {
        int oldOffset = (int) offsetPixels;
        offsetPixels = Math.max(0, Math.min(offset, slideWidth));
        if ((int) offsetPixels != oldOffset)
        {
            onSettleOffset((int) offsetPixels);
        }
    }

    /**
     * Moves the offset to dest, at once or animated. The animation takes the time the release
     * velocity (pixels per second) needs for the distance, at most MAX_SETTLE_DURATION.
     */
    public void settle(int dest, int velocity, boolean animate)
    {
        removeCallbacks(settleStep);
        float distance = dest - offsetPixels;
        if (!animate || distance == 0)
        {
            scroller.setFinished(true);
            setOffsetPixels(dest);
            animating = false;
            return;
        }
        int duration = MAX_SETTLE_DURATION;
        if (velocity != 0)
        {
            duration = (int) Math.min(duration, 1000 * Math.abs(distance / velocity));
        }
        animating = true;
        scroller.startScroll(offsetPixels, distance, duration);
        postOnAnimation(settleStep);
    }

    /**
     * Ends the current drag; the next one needs a new touch down.
     */
    public void resetDrag()
    {
        dragging = false;
        if (velocityTracker != null)
        {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public void setViewToContainerA(View view)
    {
        setViewToLayer(layerA, view);
    }

    public void setViewToContainerB(View view)
    {
        setViewToLayer(layerB, view);
    }

    /**
     * Makes the view the layer's only child, taking it from the layer or parent that held it.
     */
    public void setViewToLayer(LayerFrameLayout layer, View view)
    {
        if (layer.getChildCount() == 1 && layer.getChildAt(0) == view)
        {
            return;
        }
        layer.removeAllViews();
        if (view.getParent() instanceof ViewGroup)
        {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        layer.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        trackTouch(event);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        trackTouch(event);
        // Keeps receiving a gesture that may still become a swipe.
        return velocityTracker != null;
    }

    /**
     * A swipe starts from an edge the subclass accepts, once the touch has moved horizontally past
     * the touch slop in a direction it accepts. Each move after that drags by its delta.
     */
    public void trackTouch(MotionEvent event)
    {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN)
        {
            resetDrag();
            downX = lastTouchX = event.getX();
            downY = event.getY();
            if (historyEnabled && !animating && canSwipeAtEdge(event))
            {
                velocityTracker = VelocityTracker.obtain();
            }
        }
        if (velocityTracker == null)
        {
            return;
        }
        velocityTracker.addMovement(event);

        if (action == MotionEvent.ACTION_MOVE)
        {
            if (dragging)
            {
                dragBy(event.getX() - lastTouchX);
                lastTouchX = event.getX();
            }
            else
            {
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)
                        && canSwipeWithVelocity(event, dx))
                {
                    dragging = true;
                    lastTouchX = event.getX();
                }
            }
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            onTouchRelease(event);
            resetDrag();
        }
    }

    /**
     * Both layers fill the layout; the full width is one swipe.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        slideWidth = width;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        layerA.measure(childWidthSpec, childHeightSpec);
        layerB.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        int offset = (int) offsetPixels;
        if (offset > 0 && offset < slideWidth)
        {
            drawShade(canvas, offset);
        }
    }
}
