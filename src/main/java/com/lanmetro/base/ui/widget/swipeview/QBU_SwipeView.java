/*
 * Tracks one horizontal gesture across onInterceptTouchEvent and onTouchEvent, which share the
 * down point and the main view's translation at the down event. Only the main view's translationX
 * moves, and it is clamped between minus the pane width and 0. mOpened reflects the last open or
 * close request, not the end of the animation. On release the row settles open if it was dragged
 * past half the pane width, and closed otherwise.
 */
package com.lanmetro.base.ui.widget.swipeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Row that slides its front (main) view to the left to show the pane behind it on the right. The
 * pane is the first child, the main view the last one. A horizontal drag or
 * smoothOpenSwipeView(SWIPE_DIRECTION_RIGHT_PANE) opens it; a drag back or smoothCloseSwipeView()
 * closes it.
 */
public class QBU_SwipeView extends FrameLayout {
    public static final int SWIPE_DIRECTION_RIGHT_PANE = 2;
    /**
     * Length of the open and close animations, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 200;

    private boolean mSwipeEnabled = true;
    private boolean mOpened = false;
    private boolean mDragging = false;
    private float mDownX = 0;
    private float mDownY = 0;
    private float mStartTranslation = 0;
    /**
     * A horizontal move must exceed this scaled distance before it counts as a drag.
     */
    private final int mTouchSlop;

    public QBU_SwipeView(Context context) {
        this(context, null);
    }

    public QBU_SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View getMainView() {
        // The main view is the last child, so in a FrameLayout it is drawn over the pane; null
        // when there are no children.
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private int getPaneWidth() {
        // 0 with a single child, so the main view cannot move left. The width is read at call
        // time, so it is also 0 before layout.
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    public boolean isSwipeViewOpened() {
        return mOpened;
    }

    public void enableSwipeMode(boolean enable) {
        mSwipeEnabled = enable;
        // Turning swipe off also closes an open row.
        if (!enable && mOpened) {
            smoothCloseSwipeView();
        }
    }

    public void smoothOpenSwipeView(int direction) {
        View main = getMainView();
        // Only the right-pane direction is handled. Any other value, or a disabled swipe, leaves
        // the row as it is.
        if (main == null || direction != SWIPE_DIRECTION_RIGHT_PANE || !mSwipeEnabled) {
            return;
        }
        mOpened = true;
        main.animate().translationX(-getPaneWidth()).setDuration(ANIMATION_DURATION).start();
    }

    public void smoothCloseSwipeView() {
        View main = getMainView();
        // mOpened is cleared even without a main view, and no animation runs when the view already
        // rests at 0.
        mOpened = false;
        if (main != null && main.getTranslationX() != 0) {
            main.animate().translationX(0).setDuration(ANIMATION_DURATION).start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled || getMainView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // The start point and translation are recorded here because, once interception
                // begins, the following moves go straight to onTouchEvent.
                mStartTranslation = getMainView().getTranslationX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // A drag needs the horizontal distance to pass both the slop and the vertical
                // distance. Example with slop 8: dx 12 and dy 5 starts a drag, while dx 12 and dy
                // 15 does not. The parent is then told not to intercept, so a scrolling list
                // cannot take the gesture.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // Once true, this takes the rest of the gesture away from the children, such as the main
        // view's click.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View main = getMainView();
        if (!mSwipeEnabled || main == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Reached on down only when no child took the event; returning true keeps the rest
                // of the gesture here.
                mStartTranslation = main.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: with pane width 200 and the row open (start -200), a 50-pixel move
                // right gives -150, which lies inside [-200, 0].
                float translation = mStartTranslation + ev.getX() - mDownX;
                main.setTranslationX(Math.max(-getPaneWidth(), Math.min(0, translation)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Example: with pane width 200, a release at -120 (past -100) opens fully, and a
                // release at -80 closes.
                if (main.getTranslationX() < -getPaneWidth() / 2f) {
                    smoothOpenSwipeView(SWIPE_DIRECTION_RIGHT_PANE);
                } else {
                    smoothCloseSwipeView();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
