/*
 * Lets a WebView drive a nested-scrolling parent through NestedScrollingChildHelper. On each move
 * the parent may take part of the vertical delta first, the WebView then scrolls with a copy of
 * the event shifted by the accumulated window offset, and the rest of the delta is offered back to
 * the parent. The touch state (lastY, nestedOffsetY and the two result arrays) spans one gesture
 * and is reset at ACTION_DOWN.
 */
package com.eltevia.bluelink_c.custom.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

/**
 * WebView that takes part in nested scrolling, so a collapsing header (CoordinatorLayout /
 * NestedScrollView) moves together with the page.
 */
public class NestedWebview extends WebView implements NestedScrollingChild {

    /**
     * Output arrays reused on every dispatch: scrollOffset receives how far this view moved in its
     * window, and scrollConsumed what the parent consumed; index 1 is the y axis.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    private int lastY;
    /**
     * Window shift summed since ACTION_DOWN and added to every event copy.
     */
    private int nestedOffsetY;
    private NestedScrollingChildHelper childHelper;

    public NestedWebview(Context context) {
        this(context, null);
    }

    public NestedWebview(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The helper exists only after super returns, so the enable overrides below check it for
        // null in case they run earlier.
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    /**
     * Same page settings as GeneralWebView: JavaScript, DOM storage, fitted wide viewport, zoom.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setWebviewAttribute() {
        GeneralWebView.WebViewSettingsHelper.apply(getSettings());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The WebView gets a shifted copy, leaving the caller's event untouched; the copy is
        // recycled before returning.
        MotionEvent event = MotionEvent.obtain(ev);
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        // Raw y before any offset is added, so lastY and deltaY follow the finger.
        int eventY = (int) event.getY();
        event.offsetLocation(0, nestedOffsetY);
        boolean result;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Positive for an upward drag; e.g. lastY 500 and eventY 470 give 30.
                int deltaY = lastY - eventY;
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    // Only what the parent left over stays in deltaY; e.g. the parent taking 20 of
                    // 30 leaves 10.
                    deltaY -= scrollConsumed[1];
                    lastY = eventY - scrollOffset[1];
                    event.offsetLocation(0, -scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                } else {
                    lastY = eventY;
                }
                result = super.onTouchEvent(event);
                // The leftover deltaY is offered to the parent as unconsumed; if this view moves,
                // lastY and the offset are adjusted as in the pre-scroll step.
                if (dispatchNestedScroll(0, scrollOffset[1], 0, deltaY, scrollOffset)) {
                    event.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                    lastY -= scrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_DOWN:
                result = super.onTouchEvent(event);
                lastY = eventY;
                // Opens the vertical nested scroll that the move dispatches report to.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            // Up, cancel and any other action, including a second finger's pointer events, end the
            // nested scroll.
            default:
                result = super.onTouchEvent(event);
                stopNestedScroll();
                break;
        }
        event.recycle();
        return result;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // Guards the calls that can come before the helper is created.
        if (childHelper != null) {
            childHelper.setNestedScrollingEnabled(enabled);
        }
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper != null && childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        // Delegates to the helper, which keeps the parent and the enabled state.
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
