/*
 * Combines load-more and swipeable rows on one ListView. As its own scroll listener, it tracks the
 * scroll state and calls OnLoadMoreListener once when a user scroll reaches the end, then waits
 * for onLoadMoreComplete. Touches run through startTracking on down, checkSwipeStart on moves,
 * moveFront while swiping and finishSwipe on release. finishSwipe opens or closes the row through
 * openItem and closeItem, and openedPosition records the one open row. dismissItem and
 * removeItemAt fold a row's height away before its data goes.
 */
package com.naver.android.globaldict.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.naver.android.globaldictenth.R;

import app.dictionary.view.AutoCompleteAdapter;
import listener.SwipeListViewListener;

/**
 * List that asks for more rows when it is scrolled to its end, and whose rows can be swiped
 * sideways. A swipe moves the row's "front" view and uncovers what lies behind it: released past
 * half the open distance the row stays open, otherwise it slides back. The open distance is the
 * list width less the offset of that side. Positions given to the listeners are list positions.
 */
public class PullToLoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * NONE turns swiping off, BOTH allows either side, RIGHT allows only opening to the right and
     * LEFT only opening to the left.
     */
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;
    /**
     * Duration in milliseconds of the open, close and fold animations.
     */
    public static final long ANIMATION_TIME = 200L;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnScrollExpandedListener {
        void onScrollExpanded(int scrollState);
    }

    public OnLoadMoreListener loadMoreListener;
    public OnScrollExpandedListener scrollExpandedListener;
    public SwipeListViewListener swipeListener;
    /**
     * True from an onLoadMore call until onLoadMoreComplete; it blocks repeated requests in
     * between.
     */
    public boolean loadingMore = false;
    /**
     * Last state from onScrollStateChanged; onScroll uses it to ignore calls made while the list
     * is idle.
     */
    public int scrollState = SCROLL_STATE_IDLE;

    public int swipeMode = SWIPE_MODE_NONE;
    /**
     * The part of the row left showing when it is open on each side. With a width of 1080 and
     * offsetRight 200, a row opened to the right moves to translation 880.
     */
    public float offsetLeft = 0;
    public float offsetRight = 0;
    public boolean closeAllWhenMoveList = false;
    public int touchSlop;

    /**
     * Row under the touch down, its front view and that view's translation at the down. Moves are
     * measured from downX and downY in raw screen coordinates.
     */
    public int swipePosition = INVALID_POSITION;
    public View swipeFront;
    public float downX, downY, startTranslation;
    public boolean swiping = false;
    /**
     * Set by dismissItem so that finishSwipe can tell the listener took the row away.
     */
    public boolean dismissing = false;
    /**
     * The row open at the moment, or INVALID_POSITION; openedRight records which side it opened
     * to.
     */
    public int openedPosition = INVALID_POSITION;
    public boolean openedRight;

    public PullToLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PullToLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToLoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public final void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Registers this list as its own scroll listener, which the load-more and close-on-scroll
        // logic rely on.
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnScrollExpandedListener(OnScrollExpandedListener listener) {
        scrollExpandedListener = listener;
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        swipeListener = listener;
    }

    /** Ends a load started through OnLoadMoreListener, so the end of the list can ask again. */
    public void onLoadMoreComplete() {
        loadingMore = false;
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setOffsetRight(float offsetRight) {
        this.offsetRight = offsetRight;
    }

    public void setSwipeCloseAllItemsWhenMoveList(boolean close) {
        closeAllWhenMoveList = close;
    }

    public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
        setOnItemLongClickListener(!openOnLongPress ? null : new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A row that is off screen or has no front view is not opened. In BOTH and RIGHT
                // modes the row opens to the right, and in LEFT mode to the left.
                if (swipeMode == SWIPE_MODE_NONE || frontOf(position) == null) {
                    return false;
                }
                openItem(position, swipeMode != SWIPE_MODE_LEFT);
                return true;
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrollState = state;
        if (state != SCROLL_STATE_IDLE) {
            if (closeAllWhenMoveList && openedPosition != INVALID_POSITION) {
                // Any scroll start, by touch or fling, closes the open row when
                // closeAllWhenMoveList is set.
                closeItem(openedPosition, true);
            }
            if (scrollExpandedListener != null) {
                scrollExpandedListener.onScrollExpanded(state);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll by the user reaching the last row asks for more, once until completed.
        if (loadMoreListener != null && !loadingMore && scrollState != SCROLL_STATE_IDLE
                && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // With first visible 10, 8 rows visible and 18 in total, 18 >= 18 starts a load, and
            // the flag stops the next onScroll from asking again.
            loadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // Normal click handling runs first; with a swipe listener, the click is also reported to
        // it and counts as handled.
        boolean handled = super.performItemClick(view, position, id);
        if (swipeListener != null) {
            swipeListener.onItemClicked(position);
            return true;
        }
        return handled;
    }

    public final View frontOf(int position) {
        // Maps a list position to its child view. A row off screen has no child and gives null, as
        // does a row without an R.id.front view.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child != null ? child.findViewById(R.id.front) : null;
    }

    public final void startTracking(MotionEvent ev) {
        downX = ev.getRawX();
        downY = ev.getRawY();
        swiping = false;
        swipePosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        swipeFront = swipePosition != INVALID_POSITION ? frontOf(swipePosition) : null;
        startTranslation = swipeFront != null ? swipeFront.getTranslationX() : 0;
        // Touching a different row closes the open one first.
        if (openedPosition != INVALID_POSITION && openedPosition != swipePosition) {
            closeItem(openedPosition, true);
        }
    }

    /** Starts swiping once the touch moves sideways more than up or down, in an allowed direction. */
    public final boolean checkSwipeStart(MotionEvent ev) {
        if (swipeFront == null || swiping) {
            return swiping;
        }
        float dx = ev.getRawX() - downX;
        float dy = ev.getRawY() - downY;
        // With touchSlop 16, a move of dx=-20, dy=5 starts a leftward swipe, while dx=-20, dy=25
        // stays a scroll.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            boolean toRight = dx > 0;
            // An open row can always be swiped back.
            swiping = swipeMode == SWIPE_MODE_BOTH
                    || (swipeMode == SWIPE_MODE_RIGHT && (toRight || startTranslation > 0))
                    || (swipeMode == SWIPE_MODE_LEFT && (!toRight || startTranslation < 0));
            if (swiping && getParent() != null) {
                // Stops parents from taking the touch once the swipe has begun.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return swiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeMode != SWIPE_MODE_NONE && isEnabled()) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                startTracking(ev);
            } else if (action == MotionEvent.ACTION_MOVE && checkSwipeStart(ev)) {
                // Returning true takes the touch from the pressed row, so the rest of it arrives
                // in onTouchEvent.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeMode != SWIPE_MODE_NONE && isEnabled()) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                startTracking(ev);
            } else if (!swiping && action == MotionEvent.ACTION_MOVE && checkSwipeStart(ev)) {
                // The list stops its own press and scroll handling for this touch.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (swiping) {
                if (action == MotionEvent.ACTION_MOVE) {
                    // moveFront adds the distance moved to startTranslation, so an open row
                    // dragged back moves from where it was open.
                    moveFront(ev.getRawX() - downX);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    finishSwipe();
                }
                // Every event of a swipe is consumed, so the list does not scroll while a row
                // moves.
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    public final void moveFront(float dx) {
        float x = startTranslation + dx;
        // One-sided modes hold the front at 0 instead of letting it cross to the side that is not
        // allowed.
        if ((swipeMode == SWIPE_MODE_RIGHT && x < 0) || (swipeMode == SWIPE_MODE_LEFT && x > 0)) {
            x = 0;
        }
        swipeFront.setTranslationX(x);
        if (swipeListener != null) {
            swipeListener.onSwipeProgress(swipePosition, x);
        }
    }

    public final void finishSwipe() {
        swiping = false;
        float x = swipeFront.getTranslationX();
        int position = swipePosition;
        // Cleared before the listener runs, so only a dismissItem made from within
        // onItemSwipedAway stops the open or close.
        dismissing = false;
        if (swipeListener != null) {
            swipeListener.onItemSwipedAway(position, x);
        }
        // The listener may have taken the row away with dismissItem.
        if (dismissing) {
            return;
        }
        // With a width of 1080 and offsetRight 200, the open distance is 880. A release at x=500
        // passes half of it, 440, and opens the row; a release at x=300 slides it back.
        if (x > 0 && x > (getWidth() - offsetRight) / 2) {
            openItem(position, true);
        } else if (x < 0 && -x > (getWidth() - offsetLeft) / 2) {
            openItem(position, false);
        } else {
            closeItem(position, true);
        }
    }

    public void openItem(int position, boolean toRight) {
        if (openedPosition != INVALID_POSITION && openedPosition != position) {
            closeItem(openedPosition, true);
        }
        View front = frontOf(position);
        if (front != null) {
            // A row open to the right sits at the width less offsetRight, and a row open to the
            // left at minus the width plus offsetLeft.
            front.animate().translationX(toRight ? getWidth() - offsetRight : -(getWidth() - offsetLeft)).setDuration(ANIMATION_TIME);
        }
        // Opening the row that is already open moves it again without a second onItemOpened.
        boolean wasOpen = openedPosition == position;
        openedPosition = position;
        openedRight = toRight;
        if (swipeListener != null && !wasOpen) {
            swipeListener.onItemOpened(position, toRight);
        }
    }

    /** Slides the row's front view back; the listener hears of it if the row was open. */
    public void closeItem(int position, boolean animate) {
        View front = frontOf(position);
        if (front != null) {
            // Stops any slide that is still running before the front goes back.
            front.animate().cancel();
            if (animate) {
                front.animate().translationX(0).setDuration(ANIMATION_TIME);
            } else {
                front.setTranslationX(0);
            }
        }
        // Only the open row reports onItemClosed, with the side it was open on; closing a row that
        // was only dragged tells the listener nothing.
        if (openedPosition == position) {
            openedPosition = INVALID_POSITION;
            if (swipeListener != null) {
                swipeListener.onItemClosed(position, openedRight);
            }
        }
    }

    /** Folds the row away, then reports it to the listener's onItemsRemoved to drop its data. */
    public void dismissItem(final int position) {
        // Lets finishSwipe see that this ran while its listener was being called.
        dismissing = true;
        if (openedPosition == position) {
            openedPosition = INVALID_POSITION;
        }
        animateRemoval(position, new Runnable() {
            @Override
            public void run() {
                if (swipeListener != null) {
                    swipeListener.onItemsRemoved(new int[]{position});
                }
            }
        });
    }

    /** Folds the row away and removes its item from the list's adapter. */
    public void removeItemAt(final int position) {
        animateRemoval(position, new Runnable() {
            @Override
            public void run() {
                // Puts the row's front back at once and clears it as the open row before its data
                // is removed.
                closeItem(position, false);
                ListAdapter adapter = getAdapter();
                // A list with headers hands back a HeaderViewListAdapter, and the item lives in
                // the adapter it wraps.
                if (adapter instanceof HeaderViewListAdapter) {
                    adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                }
                // The wrapped adapter's index leaves out the header rows: list position 3 with one
                // header removes item 2.
                if (adapter instanceof AutoCompleteAdapter) {
                    ((AutoCompleteAdapter) adapter).removeItem(position - getHeaderViewsCount());
                    ((AutoCompleteAdapter) adapter).notifyDataSetChanged();
                }
            }
        });
    }

    public final void animateRemoval(int position, final Runnable done) {
        final View child = getChildAt(position - getFirstVisiblePosition());
        // A row that is off screen has nothing to fold, so done runs at once.
        if (child == null) {
            done.run();
            return;
        }
        final ViewGroup.LayoutParams lp = child.getLayoutParams();
        // The layout height set before the fold is kept so it can be restored afterwards.
        final int layoutHeight = lp.height;
        // The row's layout height falls from its current measured height to 1 pixel, each step
        // applied through setLayoutParams.
        ValueAnimator animator = ValueAnimator.ofInt(child.getHeight(), 1).setDuration(ANIMATION_TIME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.height = (Integer) animation.getAnimatedValue();
                child.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                done.run();
                // The row view is recycled for other items, so it gets its height and front back.
                lp.height = layoutHeight;
                child.setLayoutParams(lp);
                View front = child.findViewById(R.id.front);
                if (front != null) {
                    front.setTranslationX(0);
                }
            }
        });
        animator.start();
    }
}
