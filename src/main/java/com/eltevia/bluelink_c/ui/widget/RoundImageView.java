/*
 * Image view whose drawing is clipped to a rounded rectangle covering the whole view. Each onDraw
 * builds the clip path from the current size and radius before the image draws, so nothing paints
 * past the corners.
 */
package com.eltevia.bluelink_c.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundImageView extends AppCompatImageView
{
    /**
     * Corner radius in pixels, used for both x and y; it is public, so it can also be set
     * directly.
     */
    public float radius = 50.0f; // 반지름 설정

    public RoundImageView(Context context)
    {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Path clipPath = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip must come before super.onDraw, since only drawing done after it is clipped.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    // 반지름 설정 함수
    public void setRadius(float val)
    {
        // Takes effect the next time the view draws.
        radius = val;
    }
}
