/*
 * Passes every scroll offset change on to a single registered callback, after the base ScrollView
 * has handled it. Setting a new callback replaces the old one.
 */
package com.eltevia.bluelink_c.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll position change, so the pickers can snap to a row once
 * scrolling has stopped.
 */
public class TimePickerScrollView extends ScrollView {

    public interface OnScrollEvent {
        /**
         * l and t are the new horizontal and vertical scroll offsets in pixels; oldl and oldt are
         * the previous ones.
         */
        void onScroll(int l, int t, int oldl, int oldt);
    }

    private OnScrollEvent onScrollEvent;

    public TimePickerScrollView(Context context) {
        super(context);
    }

    public TimePickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePickerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollEvent(OnScrollEvent onScrollEvent) {
        this.onScrollEvent = onScrollEvent;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no callback set, scroll changes simply go unreported.
        if (onScrollEvent != null) {
            onScrollEvent.onScroll(l, t, oldl, oldt);
        }
    }
}
