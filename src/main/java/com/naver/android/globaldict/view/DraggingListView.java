/*
 * Lets rows be reordered by dragging. A long press records the row in dragPosition. While it is
 * set, onTouchEvent calls the adapter's onDrop for each row the finger passes over and follows the
 * row to its new place. Lifting or cancelling the touch ends the drag, and highlightDragged dims
 * whichever row dragPosition names after each change.
 */
package com.naver.android.globaldict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List whose rows are reordered by dragging: a long press picks a row up, and moving the finger
 * over other rows moves it there. Each move is handed to the adapter, which must implement
 * DropListener to reorder its items.
 */
public class DraggingListView extends ListView {
    public interface DropListener {
        void onDrop(int from, int to);
    }

    /**
     * List position of the dragged row, or INVALID_POSITION when no drag is under way;
     * onTouchEvent handles events itself only while it is set.
     */
    public int dragPosition = INVALID_POSITION;

    public DraggingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DraggingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DraggingListView(Context context) {
        super(context);
        init();
    }

    public final void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a DropListener adapter, returning false leaves the long press to normal
                // handling and no drag starts.
                if (!(getAdapter() instanceof DropListener)) {
                    return false;
                }
                dragPosition = position;
                if (getParent() != null) {
                    // Stops a parent from taking the touch over while the row is being moved.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                highlightDragged();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                ListAdapter adapter = getAdapter();
                // Only a move onto a different real row reorders: dragging row 2 onto row 3 calls
                // onDrop(2, 3), dragPosition becomes 3, and passing on to row 4 then gives
                // onDrop(3, 4).
                if (target != INVALID_POSITION && target != dragPosition && adapter instanceof DropListener) {
                    ((DropListener) adapter).onDrop(dragPosition, target);
                    dragPosition = target;
                    highlightDragged();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                highlightDragged();
                break;
        }
        return true;
    }

    /** Dims the row being dragged, once the list has laid out its rows again. */
    public final void highlightDragged() {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < getChildCount(); i++) {
                    // Child i shows list position getFirstVisiblePosition() + i, so only that
                    // child is dimmed.
                    getChildAt(i).setAlpha(getFirstVisiblePosition() + i == dragPosition ? 0.5f : 1f);
                }
            }
        });
    }
}
