/*
 * Draws a vertical picker wheel and turns touch gestures into scrolling. A drag goes from the
 * GestureDetector straight to doScroll, and a fling runs a Scroller. computeScroll feeds each
 * frame's movement of that Scroller to doScroll, and once the animation ends and the finger is up
 * it calls justify, which starts a short Scroller run to the nearest whole item. doScroll keeps
 * the shared state: currentItem, plus scrollingOffset for the part of a row left over. onMeasure
 * must set itemHeight from the adapter before scrolling or drawing does anything, and onDraw lays
 * out rows around the centre using that offset.
 */
package com.naver.android.globaldict.view.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

import adapter.PickerBaseAdapter;

/**
 * Vertical picker wheel. The current item sits in the middle band (the foreground drawable), with
 * visibleItems rows in view and shadows fading the rows above and below. Dragging or flinging
 * scrolls the items, and the wheel always comes to rest on a whole item.
 */
public class WheelView extends View {
    /**
     * Supplies the row views and the item count; while null the count is zero and touch events are
     * swallowed.
     */
    public PickerBaseAdapter viewAdapter;
    public int currentItem = 0;
    /**
     * Sets the measured height in rows; onDraw also draws visibleItems/2 + 1 rows on each side of
     * the centre, so 5 gives rows -3..3.
     */
    public int visibleItems = 5;
    /**
     * When true, indexes wrap modulo the item count instead of stopping at the first and last
     * item.
     */
    public boolean isCyclic = false;
    /**
     * Height of the centre row, found in onMeasure; while it is 0, doScroll and onDraw do nothing.
     */
    public int itemHeight = 0;
    /** Offset of the items from their resting place, in pixels; positive moves them down. */
    public int scrollingOffset = 0;
    public Drawable centerDrawable;
    public GradientDrawable topShadow, bottomShadow;
    public int[] shadowColors = new int[]{0xFF111111, 0x00AAAAAA, 0x00AAAAAA};
    /**
     * Row views cached by slot and handed back to the adapter for reuse by getRowView.
     */
    public ArrayList<View> itemViews = new ArrayList<View>();
    public Scroller scroller;
    public GestureDetector gestureDetector;
    /**
     * Scroller Y at the previous frame; it is reset to 0 before each fling or startScroll because
     * both start at Y 0.
     */
    public int lastScrollY;
    /**
     * True while a snap started by justify is running.
     */
    public boolean justifying;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; while set, computeScroll does not
     * snap.
     */
    public boolean touching;

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public final void init(Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling or snap so the finger takes over at once.
                scroller.forceFinished(true);
                justifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous position minus the new one, so negating it makes a
                // downward drag positive, like scrollingOffset.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // The fling starts at 0 with practically unbounded Y limits; the ends of a
                // non-cyclic wheel are enforced by doScroll.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                invalidate();
                return true;
            }
        });
        // onDraw draws both shadows without a null check, so they must be built here.
        setShadowColor(shadowColors[0], shadowColors[1], shadowColors[2]);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // The measured height depends on the row count, so layout has to run again.
        requestLayout();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        centerDrawable = getContext().getResources().getDrawable(resource);
        invalidate();
    }

    /** Shadow colours from the outer edge (start) through middle to the centre band (end). */
    public void setShadowColor(int start, int middle, int end) {
        shadowColors = new int[]{start, middle, end};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
        invalidate();
    }

    public PickerBaseAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(PickerBaseAdapter adapter) {
        viewAdapter = adapter;
        // Views from the old adapter must not be reused, and itemHeight is reset so that onMeasure
        // measures the new rows.
        itemViews.clear();
        itemHeight = 0;
        // A non-cyclic wheel moves back to the last index if the new list is shorter, e.g. item 7
        // with 5 items gives 4; for an empty adapter setCurrentItem returns at once.
        setCurrentItem(isCyclic ? currentItem : Math.min(currentItem, getItemsCount() - 1));
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        isCyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public int getItemsCount() {
        return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
    }

    /** Out-of-range indexes wrap around on a cyclic wheel and are ignored on another. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (isCyclic) {
            // The double modulo keeps negative indexes in range, e.g. -1 with 5 items gives (-1 +
            // 5) % 5 = 4.
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        // Stops any fling or snap that would otherwise carry the wheel away from the new item.
        scroller.forceFinished(true);
        justifying = false;
        currentItem = index;
        scrollingOffset = 0;
        invalidate();
    }

    /** Moves the items by delta pixels, stepping the current item each time a whole row passes. */
    public final void doScroll(int delta) {
        int count = getItemsCount();
        // This also prevents the division by itemHeight below before the first measure.
        if (count == 0 || itemHeight == 0) {
            return;
        }
        int offset = scrollingOffset + delta;
        // Whole rows passed; the integer division truncates toward zero, so the rest keeps the
        // sign of the offset. Example: itemHeight 40, offset 95 gives steps 2 and a rest of 15.
        int steps = offset / itemHeight;
        // A positive offset moves the items down, which brings earlier items to the centre, so the
        // index goes down.
        int index = currentItem - steps;
        if (isCyclic) {
            index = ((index % count) + count) % count;
            offset -= steps * itemHeight;
        } else if (index <= 0) {
            index = 0;
            offset = Math.min(0, offset - (currentItem - index) * itemHeight);
        } else if (index >= count - 1) {
            index = count - 1;
            offset = Math.max(0, offset - (currentItem - index) * itemHeight);
        } else {
            offset -= steps * itemHeight;
        }
        currentItem = index;
        scrollingOffset = offset;
        invalidate();
    }

    @Override
    public void computeScroll() {
        // The Scroller reports true while a fling or snap is still running, and advances it to the
        // current frame.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // getCurrY is absolute from the start of the run, so only the change since the last
            // frame goes to doScroll.
            int delta = y - lastScrollY;
            lastScrollY = y;
            doScroll(delta);
            // Once doScroll has pinned a non-cyclic wheel at its first or last item, further
            // deltas would be dropped, so the fling is ended.
            if (!isCyclic && scrollingOffset == 0 && (currentItem == 0 || currentItem == getItemsCount() - 1)) {
                scroller.forceFinished(true);
            }
            // Requests another frame, so computeScroll keeps being called while the Scroller runs.
            postInvalidate();
        } else if (scrollingOffset != 0 && itemHeight > 0 && !touching) {
            justify();
        } else {
            justifying = false;
        }
    }

    /** Scrolls to the nearest whole item once dragging or flinging has stopped. */
    public final void justify() {
        // Ends the snap when its scroll has run out. A leftover of at most one pixel is dropped
        // instead of starting yet another scroll.
        if (justifying && scroller.isFinished() && Math.abs(scrollingOffset) <= 1) {
            scrollingOffset = 0;
            justifying = false;
            invalidate();
            return;
        }
        // An offset within half a row snaps back to the current item; a larger one goes on to the
        // neighbour. Example with itemHeight 40: offset 25 > 20 gives delta 15, and doScroll then
        // reaches 40 and steps to the previous item with offset 0. Offset 12 gives delta -12.
        int delta = -scrollingOffset;
        if (scrollingOffset > itemHeight / 2) {
            delta = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2) {
            delta = -itemHeight - scrollingOffset;
        }
        justifying = true;
        lastScrollY = 0;
        // Snaps animate over 200 ms, and computeScroll plays the movement out through doScroll.
        scroller.startScroll(0, 0, 0, delta, 200);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are still consumed, so the wheel does not pass them on to other views.
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            if (getParent() != null) {
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // computeScroll then settles the wheel on the nearest item.
            touching = false;
            // The redraw makes computeScroll run; with touching now false, it snaps any leftover
            // offset.
            invalidate();
        }
        return true;
    }

    /** The view of the row at offset i from the centre, or null for an empty row. */
    public final View getRowView(int i, int width) {
        int count = getItemsCount();
        // Positive i is below the centre and shows later items. On a non-cyclic wheel the index
        // can fall outside 0..count-1 here.
        int index = currentItem + i;
        if (isCyclic && count > 0) {
            index = ((index % count) + count) % count;
        }
        // Shifts row offsets so the top drawn row maps to slot 0; with 5 visible rows, i = -3..3
        // gives slots 0..6.
        int slot = i + visibleItems / 2 + 1;
        while (itemViews.size() <= slot) {
            itemViews.add(null);
        }
        // Whatever the adapter returns decides the row, and a null result leaves it empty; the
        // cached view for the slot is offered for reuse.
        View view = viewAdapter.getItem(index, itemViews.get(slot), null);
        if (view == null) {
            return null;
        }
        itemViews.set(slot, view);
        // The width is exact when known, otherwise the row picks its own; the height is always
        // left to the row.
        view.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width counts as 0, so the row is measured at its own width.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthMeasureSpec);
        int itemWidth = width;
        if (viewAdapter != null && getItemsCount() > 0) {
            // Only the centre row is measured, and all rows are drawn at its height.
            View view = getRowView(0, width);
            if (view != null) {
                itemHeight = view.getMeasuredHeight();
                itemWidth = Math.max(width, view.getMeasuredWidth());
            }
        }
        // The wanted height is visibleItems rows, e.g. 5 × 40 = 200 px, adjusted to the parent's
        // spec by resolveSize.
        setMeasuredDimension(resolveSize(itemWidth, widthMeasureSpec), resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int center = getHeight() / 2;
        if (viewAdapter != null && itemHeight > 0) {
            // One extra row on each side, so rows partly scrolled into view are drawn too.
            int half = visibleItems / 2 + 1;
            for (int i = -half; i <= half; i++) {
                View view = getRowView(i, width);
                if (view == null) {
                    continue;
                }
                // Each row is laid out at the origin; the translate below places it.
                view.layout(0, 0, width, itemHeight);
                canvas.save();
                // Row top = center - itemHeight/2 + i*itemHeight + scrollingOffset. Example:
                // height 200, itemHeight 40, i = -1, offset 10 gives 100 - 20 - 40 + 10 = 50.
                canvas.translate(0, center - itemHeight / 2 + i * itemHeight + scrollingOffset);
                view.draw(canvas);
                canvas.restore();
            }
        }
        if (centerDrawable != null) {
            // The band covers the place where the current item rests when the offset is 0.
            centerDrawable.setBounds(0, center - itemHeight / 2, width, center + itemHeight / 2);
            centerDrawable.draw(canvas);
        }
        // The shadows fill the space above and below the centre band; the max keeps the bounds
        // valid when the view is shorter than one row.
        int shadowHeight = Math.max(0, center - itemHeight / 2);
        topShadow.setBounds(0, 0, width, shadowHeight);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, getHeight() - shadowHeight, width, getHeight());
        bottomShadow.draw(canvas);
    }
}
