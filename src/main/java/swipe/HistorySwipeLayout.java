package swipe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.naver.android.hybrid.HybridWebView;

import java.util.ArrayList;

import app.dictionary2.SafeHandler;
import app.dictionary2.WebViewPool;

/**
 * Contains methods for swiping between views with a history of different views.
 */
@SuppressLint("NewApi")
public class HistorySwipeLayout extends OffsetLayout
{
    /**
     * Index 0 is the home view: the max-count trim in addHistoryView removes index 1, never 0.
     * Views trimmed off the end or for max count go back to WebViewPool.
     */
    public ArrayList<View> historyViews = new ArrayList<View>();

    /**
     * Current content index in our historyViews.
     */
    public int currentIndex = 0;

    /**
     * A save point for the current index when there is something that would take us to another index.
     * This can be something like search.
     */
    public int autoCompleteIndex = -1;

    public int historyMaxCount = 20;

    /**
     * Set by the first non-zero drag delta, where positive (rightward) means back. It holds until
     * onTouchRelease clears dragStarted. goBack also sets it.
     */
    public boolean goingBack = false;

    public SafeHandler handler;

    public boolean dragStarted = false;

    public HistorySwipeLayout(Activity activity)
    {
        super(activity);
    }

    public HistorySwipeLayout(Context context)
    {
        super(context);
    }

    public HistorySwipeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HistorySwipeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void animateToStart()
    {
        int duration = slideWidth / 3;
        scroller.startScroll(0, duration, 5000);
    }

    @Override
    public boolean isTouchPastOffset(MotionEvent event)
    {
        return event.getX() > offsetPixels;
    }

    /**
     * Computes whether the touch point is at an edge of the widget and if swiping backward or forward
     * is enabled.
     *
     * @param event The touch event.
     * @return True if a swipe gesture should commence.
     */
    @Override
    public boolean canSwipeAtEdge(MotionEvent event)
    {
        // Uses lastTouchX rather than the event. The left edge starts a swipe only when a previous
        // view exists, and the right edge only when a forward view exists.
        boolean canGoBack = currentIndex > 0;
        boolean canGoForward = historyViews.size() - 1 > currentIndex;
        int width = getWidth();
        int x = (int) lastTouchX;
        return (x <= edgeSize && canGoBack) || (x >= width - edgeSize && canGoForward);
    }

    @Override
    public boolean canSwipeWithVelocity(MotionEvent event, float velocity)
    {
        boolean canGoBack = currentIndex > 0;
        boolean canGoForward = historyViews.size() - 1 > currentIndex;
        int width = getWidth();
        int x = (int) lastTouchX;
        // The fling must move away from its edge: rightward (positive) from the left edge to go
        // back, leftward from the right edge to go forward.
        return (x <= edgeSize && velocity > 0 && canGoBack) || (x >= width - edgeSize && velocity < 0 && canGoForward);
    }

    @Override
    public void dragBy(float deltaX)
    {
        // Direction is taken once per drag, so a drag that reverses keeps its first direction.
        if (deltaX != 0 && !dragStarted)
        {
            dragStarted = true;
            goingBack = deltaX > 0;
        }

        if (deltaX > 0)
        {
            // Wraps the offset. With slideWidth 1000, offset 1000 and delta 5 it becomes 5, so
            // dragging right past a finished page starts over from 0.
            if (offsetPixels >= slideWidth)
            {
                offsetPixels -= slideWidth;
            }

            setOffsetPixels(offsetPixels + deltaX);
        }

        if (deltaX < 0)
        {
            // Same wrap the other way: offset 0 and delta -5 becomes 995.
            if (offsetPixels <= 0)
            {
                offsetPixels += slideWidth;
            }

            setOffsetPixels(offsetPixels + deltaX);
        }
    }

    @Override
    public void onSettleOffset(int newOffset)
    {
        // The front flag says which layer holds the current view. The other layer holds the
        // previous view, ready for a back swipe.
        if(layerB.isAtFront())
        {
            // swiping from B to A
            if(!goingBack)
            {
                // have we reached the end of history, forward
                if (currentIndex < historyViews.size() - 1)
                {
                    // Forward: the next view is loaded into A and slid in over B from the offset.
                    // With no next view nothing moves.
                    setViewToContainerA(historyViews.get(currentIndex + 1));
                    layerA.bringToFront();
                    applyParallaxOffset(newOffset, layerB);
                    if(HistoryViewFactory.hardwareAccelerated)
                    {
                        layerA.setTranslationX(newOffset);
                    }
                    else
                    {
                        // offsetLeftAndRight takes a delta, so the current left is subtracted to
                        // land exactly at newOffset.
                        layerA.offsetLeftAndRight(newOffset - layerA.getLeft());
                    }
                }
            }
            else
            {
                // Back: B, holding the current view, stays on top and slides right. A, holding the
                // previous view, moves with parallax behind it.
                layerB.bringToFront();
                applyParallaxOffset(newOffset, layerA);
                if(HistoryViewFactory.hardwareAccelerated)
                {
                    layerB.setTranslationX(newOffset);
                }
                else
                {
                    layerB.offsetLeftAndRight(newOffset - layerB.getLeft());
                }
            }
        }
        else
        {
            // swiping from A to B
            if(!goingBack)
            {
                // have we reached the end of history, forward
                if (currentIndex < historyViews.size() - 1)
                {
                    setViewToContainerB(historyViews.get(currentIndex + 1));

                    layerB.bringToFront();
                    applyParallaxOffset(newOffset, layerA);
                    if(HistoryViewFactory.hardwareAccelerated)
                    {
                        layerB.setTranslationX(newOffset);
                    }
                    else
                    {
                        layerB.offsetLeftAndRight(newOffset - layerB.getLeft());
                    }
                }
            }
            else
            {
                layerA.bringToFront();
                applyParallaxOffset(newOffset, layerB);
                if(HistoryViewFactory.hardwareAccelerated)
                {
                    layerA.setTranslationX(newOffset);
                }
                else
                {
                    layerA.offsetLeftAndRight(newOffset - layerA.getLeft());
                }
            }
        }

        invalidate();

        // A swipe is done when back reaches the full width (current view off to the right) or
        // forward reaches 0 (next view covering). Only then are the front flags swapped and
        // currentIndex moved.
        if (((newOffset == getWidth() && goingBack) || (newOffset == 0 && !goingBack)))
        {
            if(layerB.isAtFront())
            {
                layerA.bringToFront();
                layerA.setAtFront(true);
                layerB.setAtFront(false);

                if(goingBack)
                {
                    --currentIndex;
                    if(currentIndex > 0)
                    {
                        // Preloads the view before the new current one into the layer now behind,
                        // for another back swipe. At index 0 there is none.
                        setViewToContainerB(historyViews.get(currentIndex - 1));
                    }
                }
                else
                {
                    ++currentIndex;
                }
            }
            else
            {
                layerB.bringToFront();
                layerA.setAtFront(false);
                layerB.setAtFront(true);

                if(goingBack)
                {
                    --currentIndex;
                    if(currentIndex > 0)
                    {
                        setViewToContainerA(historyViews.get(currentIndex - 1));
                    }
                }
                else
                {
                    ++currentIndex;
                }
            }

            // Clears the lock taken by goBack.
            animating = false;
        }

        // Message 1 is sent when the offset is at either end and 2 for every step in between.
        // Message 1 is sent even when that end does not complete a swipe.
        if (handler != null && (newOffset == getWidth() || newOffset == 0))
        {
            handler.sendEmptyMessage(1);
        }
        else if(handler != null)
        {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onTouchRelease(MotionEvent event)
    {
        // dragStarted is cleared first so the next drag picks its direction again, even when this
        // release returns early.
        int pixels = (int) offsetPixels;
        dragStarted = false;

        // Already at an end, so there is nothing to settle.
        if (pixels <= 0 || pixels >= getWidth())
        {
            return;
        }

        if (dragging)
        {
            // Velocity is in pixels per second, capped at maxVelocity. Only its sign picks the
            // destination: rightward settles at slideWidth, and anything else, including zero,
            // settles at 0.
            velocityTracker.computeCurrentVelocity(1000, maxVelocity);
            int velocity = (int) velocityTracker.getXVelocity();
            int destX = velocityTracker.getXVelocity() > 0 ? slideWidth : 0;
            downX = event.getX();
            settle(destX, velocity, true);
        }
        else if (historyEnabled && event.getX() > pixels) 
        {
            // A tap to the right of the offset, without a drag, resets the drag.
            resetDrag();
        }
    }

    /**
     * Add a new history view to the adapter.
     *
     * @param view the view that should be created and pushed into the adapter.
     * @param clearHistory should we clear the history placing the new page at position 0.
     */
    public void addHistoryView(View view, boolean clearHistory)
    {
        // currentIndex is not reset here; it is reassigned after the add.
        if(clearHistory && historyViews.size() > 0)
        {
            historyViews.clear();
        }

        // trim off the ends
        if (currentIndex < historyViews.size() - 1)
        {
            // Adding a view drops all forward history, and the saved autocomplete index is
            // invalidated with it.
            autoCompleteIndex = -1;
            int size = historyViews.size();
            // Removes from the end down so the remaining indices stay valid.
            for (int index = size - 1; index > currentIndex; --index)
            {
                WebViewPool.addToPool(historyViews.remove(index));
            }
        }

        // Example with historyMaxCount 20: at 20 views index 1 is dropped. The new view makes 20
        // again and becomes index 19.
        if (historyViews.size() >= historyMaxCount)
        {
            // trim off the oldest view that isn't the home view
            WebViewPool.addToPool(historyViews.remove(1));
            --currentIndex;
        }

        historyViews.add(view);
        currentIndex = historyViews.size() - 1;
        // The new view goes into whichever layer is already at front, and the previous one into
        // the other, so a back swipe has it ready.
        if(historyViews.size() > 1)
        {
            // keep an eye on which view is at the front
            if (!layerA.isAtFront())
            {
                layerB.setAtFront(true);
                layerA.setAtFront(false);
                setViewToContainerB(view);
                // also need to place the last view into the A so it is ready for back transition
                setViewToContainerA(historyViews.get(historyViews.size() - 2));
            }
            else
            {
                layerA.setAtFront(true);
                layerB.setAtFront(false);
                setViewToContainerA(view);
                // also need to place the last view into the B so it is ready for back transition
                setViewToContainerB(historyViews.get(historyViews.size() - 2));
            }
        }
        else
        {
            if (!layerA.isAtFront())
            {
                // on the very first page, place this into view B and keep A hidden
                layerB.setAtFront(true);
                layerA.setAtFront(false);
                setViewToContainerB(view);
            }
            else
            {
                // on the very first page, place this into view A and keep B hidden
                layerA.setAtFront(true);
                layerB.setAtFront(false);
                setViewToContainerA(view);
            }
        }
    }

    /**
     * Animate to the previous view in the history.
     */
    public void goBack()
    {
        // Ignored while a settle started here is still running. animating is cleared in
        // onSettleOffset once the offset reaches its end.
        if (hasPreviousView() && !animating)
        {
            animating = true;
            // Starting from 0 and settling to slideWidth slides the current view off to the right,
            // as a back swipe does.
            offsetPixels = 0;
            goingBack = true;
            settle(slideWidth, 0, true);
        }
    }

    /**
     * The history has more items.
     *
     * @return true if there is a previous view to show.
     */
    public boolean hasPreviousView()
    {
        return currentIndex > 0;
    }

    /**
     * Is our current view index equal to the max index.
     *
     * @return true if we are at the latest item of the swipe layout.
     */
    public boolean isAtLatest()
    {
        return historyViews.size() - 1 == currentIndex;
    }

    /**
     * Apply a parallax offset depending on the current progress of the swipe.
     *
     * @param offset the amount swiped.
     * @param container the container to offset.
     */
    public final void applyParallaxOffset(int offset, LayerFrameLayout container)
    {
        if(parallaxEnabled)
        {
            // Guards the division below.
            if(slideWidth == 0)
            {
                return;
            }

            // Translation is minus a quarter of the width still uncovered. With slideWidth 1000
            // and offset 600, 400 is uncovered, giving 0.4 and a translation of -100. Offset 0
            // gives -250, and the full width gives 0.
            float screenWidth = slideWidth;
            float screenLeftDiff = screenWidth - offset;
            float screenPercentage = screenLeftDiff / screenWidth;

            if(HistoryViewFactory.hardwareAccelerated)
            {
                // When scrolling from the very right to left, start the animation.
                // Have to check the snap because we are too far to the right it leaves a gap.
                if(offset > 0 || offset < screenWidth)
                {
                    container.setTranslationX((int) (-(screenPercentage * screenWidth) * 0.25f));
                }
                else
                {
                    if(offset <= 0)
                    {
                        container.setTranslationX(slideWidth);
                        invalidate();
                    }

                    if(offset >= slideWidth)
                    {
                        container.setTranslationX(-slideWidth);
                        invalidate();
                    }
                }

                /*
                    Have to use this trick until at API 20 real multiple View hardware layers can be used.
                    Invalidating the hardware layer to redraw to it from three different views
                    was causing it to not draw.
                 */
                if(container.getChildCount() > 0)
                {
                    container.getChildAt(0).postInvalidate();
                }
            }
            else
            {
                // Software path: the same value, applied as a delta from the current left.
                container.offsetLeftAndRight((int) (-(screenPercentage * screenWidth) * 0.25f) - container.getLeft());
                invalidate();
            }
        }
    }

    /**
     * Read back by getLatestIndexFromAutoComplete. addHistoryView resets it to -1 when it trims
     * forward history.
     */
    public void saveCurrentIndex()
    {
        autoCompleteIndex = currentIndex;
    }

    /**
     * Snap to the previous view.
     *
     * @param animating should we animate to the previous view, if so will use a scroll.
     */
    @Override
    public void snapToStart(boolean animating)
    {
        settle(0, 0, animating);
    }


    public int getCurrentIndex()
    {
        return currentIndex;
    }

    /**
     * Returns the first child of the front layer. It throws when that child is not a
     * HybridWebView, including for an empty layer, where getChildAt yields null.
     */
    public HybridWebView getCurrentShownWebview() throws Exception {
        View view;
        if (layerA.isAtFront() )
        {
            view = layerA.getChildAt(0);
        }
        else
        {
            view = layerB.getChildAt(0);
        }

        if (!(view instanceof HybridWebView))
        {
            throw new Exception("current view is not a instance of HybridWebview");
        }
        return ((HybridWebView) view);
    }
    public ArrayList<View> getHistoryViews()
    {
        // Returns the live list, not a copy.
        return historyViews;
    }

    public int getLatestIndexFromAutoComplete()
    {
        return autoCompleteIndex;
    }

    @Override
    public void snapToEnd(boolean animate)
    {
        settle(slideWidth, 0, animate);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int width = (r - l);
        int height = (b - t);
        int drawingOffset = (int) offsetPixels;

        // With hardware acceleration the layers move by translationX, so laying both out full size
        // does not disturb a swipe.
        if (HistoryViewFactory.hardwareAccelerated)
        {
            layerA.layout(0, 0, width, height);
            layerB.layout(0, 0, width, height);
        }
        else
        {
            // Without it, position comes from offsetLeftAndRight, which a layout would undo. So
            // layers are laid out again only at rest, at 0 or the full width.
            if (drawingOffset == 0 || drawingOffset == width)
            {
                layerA.layout(0, 0, width, height);
                layerB.layout(0, 0, width, height);
            }
        }
    }

    public void setHandler(SafeHandler handler)
    {
        this.handler = handler;
    }

    public void setHistoryMaxCount(int historyMaxCount)
    {
        this.historyMaxCount = historyMaxCount;
    }

    @Override
    public void drawShade(Canvas canvas, int offset)
    {
        int height = getHeight();

        // The shade covers the strip left of the offset and fades as it grows: offset 250 of 1000
        // gives alpha 191, and the full width gives 0.
        float percentage = (float) offset / slideWidth;

        shade.setBounds(0, 0, offset, height);
        if (percentage == 1.0f)
        {
            shade.setAlpha(0);
        }
        else
        {
            shade.setAlpha((int) (255 * (1.0f - percentage)));
        }

        shade.draw(canvas);
    }
}
