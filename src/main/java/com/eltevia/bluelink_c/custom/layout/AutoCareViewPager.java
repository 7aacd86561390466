/*
 * Unless the height spec is EXACTLY, each page is measured at the pager's inner width with
 * unlimited height, and the pager is then measured with a fixed height: the tallest page plus top
 * and bottom padding.
 */
package com.eltevia.bluelink_c.custom.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for the auto-care warning cards. With a wrap_content height it takes the height of
 * its tallest page, because a plain ViewPager would otherwise fill its parent.
 */
public class AutoCareViewPager extends ViewPager {

    public AutoCareViewPager(Context context) {
        super(context);
    }

    public AutoCareViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An EXACTLY height is passed to super unchanged. AT_MOST and UNSPECIFIED both go through
        // the page scan.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            // Pages get the width minus horizontal padding, never below 0, in the pager's own
            // width mode; e.g. 400 wide with 16 padding each side gives 368.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(
                    Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()),
                    MeasureSpec.getMode(widthMeasureSpec));
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // With no pages, or only zero-height ones, the original spec stays.
            if (height > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(),
                        MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
