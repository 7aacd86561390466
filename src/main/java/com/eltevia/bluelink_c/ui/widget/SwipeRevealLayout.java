/*
 * Lets a row's front view be dragged left by up to the width of the view behind it, using
 * ViewDragHelper, and settles it fully open or closed on release. The opened flag holds the
 * settled state. While the helper is idle, onLayout places the front view from that flag; during a
 * drag or slide it keeps the current position. onSettled updates the flag once motion stops.
 * Animated open/close and finger releases both run through the helper's settling, which
 * computeScroll drives frame by frame.
 */
package com.eltevia.bluelink_c.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A list row that is swiped left to reveal a view behind it (e.g. a delete button). The first
 * child is the view behind, laid out against the right edge; the last child is the row content
 * that slides over it. The listener hears when a swipe or an animated open/close has settled in a
 * state different from the one it reported before; open(false) and close(false) set the state
 * quietly.
 */
public class SwipeRevealLayout extends ViewGroup {

    public interface OnSwipeStatusChangeListener {
        void onSwipeStatus(boolean isOpened);
    }

    private final ViewDragHelper dragHelper;
    /**
     * Release speed in px/s at or beyond which the direction alone decides the outcome: 300 dp/s,
     * so 600 px/s at density 2.
     */
    private final float minFlingVelocity;
    private View mainView;
    private View secondaryView;
    /**
     * Settled state. open(false) and close(false) set it directly; onSettled sets it after a drag
     * or slide ends.
     */
    private boolean opened;
    private OnSwipeStatusChangeListener onSwipeStatusChangeListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        minFlingVelocity = 300 * getResources().getDisplayMetrics().density;
    }

    public void setOnSwipeStatusChangeListener(OnSwipeStatusChangeListener listener) {
        this.onSwipeStatusChangeListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    /**
     * With no children both fields are left as they were.
     */
    private void findChildren() {
        int count = getChildCount();
        if (count >= 2) {
            secondaryView = getChildAt(0);
            mainView = getChildAt(count - 1);
        } else if (count == 1) {
            secondaryView = null;
            mainView = getChildAt(0);
        }
    }

    /**
     * This is 0 when there is no view behind. tryCaptureView then refuses to drag, and an animated
     * open slides to 0.
     */
    private int revealWidth() {
        return secondaryView == null ? 0 : secondaryView.getWidth();
    }

    public void open(boolean animate) {
        if (mainView == null) {
            return;
        }
        // Before the first layout there is no position to slide from, so the flag is set and
        // layout places the view.
        if (animate && isLaidOut()) {
            // opened is not touched here; it changes only in onSettled, once the helper goes idle
            // at the end of the slide.
            dragHelper.smoothSlideViewTo(mainView, -revealWidth(), mainView.getTop());
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // Aborting a running settle makes the helper idle, so onLayout uses the new flag
            // rather than the view's current left.
            dragHelper.abort();
            opened = true;
            requestLayout();
        }
    }

    public void close(boolean animate) {
        if (mainView == null) {
            return;
        }
        if (animate && isLaidOut()) {
            dragHelper.smoothSlideViewTo(mainView, 0, mainView.getTop());
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dragHelper.abort();
            opened = false;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children added in code never pass through onFinishInflate, so they are looked up here if
        // still unknown.
        if (mainView == null) {
            findChildren();
        }
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Width follows the parent's spec, except an unspecified width, which takes the front
        // view's measured width.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED && mainView != null
                ? mainView.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : maxHeight;
        // Children that match the parent's height fill the row's final height.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is first measured against the parent spec. A MATCH_PARENT child is
            // measured again at the final height, so a 48 px button stretches to a 72 px row.
            if (child.getLayoutParams().height == LayoutParams.MATCH_PARENT && child.getMeasuredHeight() != height) {
                child.measure(getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (secondaryView != null) {
            int w = secondaryView.getMeasuredWidth();
            // The view behind is pinned to the right edge and never moves.
            secondaryView.layout(width - w, 0, width, secondaryView.getMeasuredHeight());
        }
        if (mainView != null) {
            int left;
            // During a drag or settle the helper owns the position, so layout keeps it. Otherwise
            // an open row sits its reveal width to the left: a reveal of 200 gives a left of -200.
            if (dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
                left = mainView.getLeft();
            } else {
                left = opened && secondaryView != null ? -secondaryView.getMeasuredWidth() : 0;
            }
            mainView.layout(left, 0, left + mainView.getMeasuredWidth(), mainView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
        if (intercept && getParent() != null) {
            // Once the drag has begun, a scrolling parent such as a list can no longer take over
            // the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return intercept;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the gesture's later events coming here after ACTION_DOWN.
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // Moves the settling view one step and posts again until the helper reports that settling
        // is done.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void onSettled() {
        // Open when the front view rests at least half the reveal width to the left: with a reveal
        // of 200, a left of -100 or less counts as open.
        boolean nowOpen = mainView != null && secondaryView != null && mainView.getLeft() <= -revealWidth() / 2 && revealWidth() > 0;
        if (nowOpen != opened) {
            opened = nowOpen;
            if (onSwipeStatusChangeListener != null) {
                onSwipeStatusChangeListener.onSwipeStatus(opened);
            }
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the front view can be dragged, and only when a view sits behind it.
            return child == mainView && secondaryView != null;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // ViewDragHelper uses this range in its touch-slop check; a range of 0 starts no
            // horizontal drag.
            return revealWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps left between -revealWidth and 0: with a reveal of 200, -250 becomes -200 and
            // 30 becomes 0.
            return Math.max(-revealWidth(), Math.min(0, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Returning the current top blocks any vertical movement.
            return child.getTop();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean open;
            // A fast fling decides by its direction; a slower release decides by position. With a
            // reveal of 200, letting go at -120 opens and at -80 closes.
            if (xvel <= -minFlingVelocity) {
                open = true;
            } else if (xvel >= minFlingVelocity) {
                open = false;
            } else {
                open = releasedChild.getLeft() < -revealWidth() / 2;
            }
            // The settle ends in the idle state, and that state change calls onSettled.
            dragHelper.settleCapturedViewAt(open ? -revealWidth() : 0, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                onSettled();
            }
        }
    }
}
