/*
 * Keeps a ViewPager from reacting to finger swipes while a flag is off, by answering false to both
 * touch hooks before the pager sees the event. The flag starts on and can be changed at any time.
 */
package com.eltevia.bluelink_c.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off, so pages then change only through setCurrentItem.
 */
public class BlueLinkViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public BlueLinkViewPager(Context context) {
        super(context);
    }

    public BlueLinkViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so a disabled pager never runs the base logic and never takes a
        // drag away from its children.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
