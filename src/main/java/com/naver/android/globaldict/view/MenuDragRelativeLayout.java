/*
 * Holds a side menu view that slides in from the left and back out, and closes it from touches
 * while it is open. onInterceptTouchEvent takes over a touch that starts outside the menu or moves
 * left past the touch slop, closes the menu and sets closingTouch. onTouchEvent then swallows the
 * rest of that touch until it ends. menuOpen changes at once, while the view stays visible until
 * the slide-out finishes.
 */
package com.naver.android.globaldict.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * Root layout of the main screen holding the side menu. The menu slides in from the left edge
 * when opened. While it is open, a touch outside it or a drag to the left closes it.
 */
public class MenuDragRelativeLayout extends RelativeLayout {
    /**
     * Length of each slide, in milliseconds.
     */
    public static final long SLIDE_DURATION = 250L;
    public View menuView;
    public boolean menuOpen = false;
    /**
     * X of the touch down, compared with later moves to detect a leftward drag.
     */
    public float downX;
    /**
     * Set when a touch was taken over to close the menu; cleared on that touch's up or cancel.
     */
    public boolean closingTouch;
    /**
     * Smallest move, in pixels, that counts as a drag, taken from the system's ViewConfiguration.
     */
    public int touchSlop;

    public MenuDragRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MenuDragRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MenuDragRelativeLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuView(View menuView) {
        this.menuView = menuView;
        // Brings the new view's visibility in line with the current open state.
        menuView.setVisibility(menuOpen ? View.VISIBLE : View.GONE);
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    public void openMenu() {
        if (menuView == null || menuOpen) {
            return;
        }
        menuOpen = true;
        menuView.setVisibility(View.VISIBLE);
        // Slides from one full menu width left of its place (-1 relative to itself) to its place.
        Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        slideIn.setDuration(SLIDE_DURATION);
        menuView.startAnimation(slideIn);
    }

    public void closeMenu() {
        if (menuView == null || !menuOpen) {
            return;
        }
        menuOpen = false;
        // Mirror of the slide-in. The view is hidden only in onAnimationEnd, so it stays drawn
        // while it moves out.
        Animation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        slideOut.setDuration(SLIDE_DURATION);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The menu may have been opened again while it slid out.
                if (!menuOpen) {
                    menuView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        menuView.startAnimation(slideOut);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (menuOpen && menuView != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    Rect menuRect = new Rect();
                    // getHitRect gives the menu's bounds in this layout's coordinates, the same
                    // ones the event uses.
                    menuView.getHitRect(menuRect);
                    if (!menuRect.contains((int) event.getX(), (int) event.getY())) {
                        closeMenu();
                        closingTouch = true;
                        // Returning true takes the touch away from the children; the rest of it
                        // comes to onTouchEvent.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only a leftward move counts. With a slop of 16 px, a down at x=300 and a
                    // move to x=280 gives 20 > 16 and closes the menu; a move to the right never
                    // does.
                    if (downX - event.getX() > touchSlop) {
                        closeMenu();
                        closingTouch = true;
                        return true;
                    }
                    break;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The rest of a touch taken over to close the menu ends here.
        if (closingTouch) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                closingTouch = false;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
