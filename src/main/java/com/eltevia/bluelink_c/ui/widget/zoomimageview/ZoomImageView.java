/*
 * Shows an image through two matrices: baseMatrix fits and centres the drawable in the padded
 * view, and zoomMatrix holds the user's scale and pan on top of it. Pinch, double tap and
 * one-finger drag each edit zoomMatrix and then call applyMatrix. applyMatrix recombines both
 * matrices, clamps the pan and reports crossings of the fitted size. baseMatrix is rebuilt
 * whenever the frame or the drawable changes, but only a new drawable clears the zoom. Touch
 * events go to both gesture detectors first, then drive the pan.
 */
package com.eltevia.bluelink_c.ui.widget.zoomimageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that zooms with a pinch or a double tap and pans while zoomed. The image starts
 * fitted and centred. The listener hears when the image grows past its fitted size
 * (onScaleExpand) and when it is back at that size (onScaleReset). Once a pinch ends below the
 * fitted size the image springs back ({@link AutoResetMode#UNDER}).
 */
public class ZoomImageView extends AppCompatImageView {

    public interface OnScaleChangeEventListener {
        void onScaleExpand();

        void onScaleReset();
    }

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array reused by getCurrentScale so reading the scale allocates nothing.
     */
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnScaleChangeEventListener onScaleChangeEventListener;
    /**
     * The last expanded state reported to the listener, so each callback fires once per crossing
     * rather than on every frame.
     */
    private boolean expanded;
    private float lastX, lastY;
    /**
     * Pointer count of the previous event; a change re-anchors the pan origin.
     */
    private int activePointers;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ImageView only draws through the image matrix in MATRIX mode, so every setImageMatrix
        // call below depends on this.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = getCurrentScale();
                float factor = detector.getScaleFactor();
                // Only growth is capped here; shrinking below 1 is allowed during the pinch and
                // undone in onScaleEnd. Example: current 3, factor 1.5 gives min(4, 4.5) = 4, so
                // the matrix is scaled by 4/3 about the focus point.
                float target = Math.min(MAX_SCALE, current * factor);
                zoomMatrix.postScale(target / current, target / current, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (getCurrentScale() < 1f) {
                    reset();
                }
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getCurrentScale() > 1f) {
                    reset();
                } else {
                    // Reached only at scale 1 or below, so the result stays at most 2 and under
                    // MAX_SCALE; at 1.0 it becomes 2.0 around the tapped point.
                    zoomMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                    applyMatrix();
                }
                return true;
            }
        });
    }

    public void setOnScaleChangeEventListener(OnScaleChangeEventListener listener) {
        this.onScaleChangeEventListener = listener;
    }

    /**
     * Back to the fitted, centred image.
     */
    public void reset() {
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoomMatrix == null) {
            // Called from the superclass constructor, before this class's fields exist.
            return;
        }
        // A new image starts at the fitted size, so any zoom left from the previous image is
        // dropped before the base is rebuilt.
        zoomMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Keeps the zoom but refits the base to the new size; applyMatrix then re-clamps the pan.
        updateBaseMatrix();
        return changed;
    }

    /**
     * Zoom relative to the fitted size: 1 is fitted.
     */
    private float getCurrentScale() {
        zoomMatrix.getValues(values);
        // Valid because zoomMatrix only ever receives uniform scales and translations, so X scale
        // equals the zoom factor.
        return values[Matrix.MSCALE_X];
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout, or for a drawable without an intrinsic size, baseMatrix stays identity.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, vw, vh);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Keeps the zoomed image covering the view (or centred where it is smaller), then draws it
     * and tells the listener when the zoom crosses the fitted size.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float vw = getWidth() - getPaddingLeft() - getPaddingRight();
            float vh = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = 0, dy = 0;
            if (rect.width() <= vw) {
                // An axis narrower than the view is centred. Example: view 1000, image 800 with
                // left 50 gives dx = 100 - 50 = 50, so left moves to 100.
                dx = (vw - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                // A wider axis must cover the view, so a gap at either edge is pulled shut, e.g.
                // left 30 gives dx -30.
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            }
            if (rect.height() <= vh) {
                dy = (vh - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            // The correction goes into zoomMatrix, not just the drawn matrix, so later gestures
            // start from the clamped position; drawMatrix is then rebuilt to include it.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            setImageMatrix(drawMatrix);
        }
        // The small margin keeps rounding left by repeated scale products from counting as zoomed
        // in.
        boolean nowExpanded = getCurrentScale() > 1.001f;
        if (nowExpanded != expanded) {
            expanded = nowExpanded;
            if (onScaleChangeEventListener != null) {
                if (expanded) {
                    onScaleChangeEventListener.onScaleExpand();
                } else {
                    onScaleChangeEventListener.onScaleReset();
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int pointers = event.getPointerCount();
        float x = 0, y = 0;
        // The pan follows the centroid of all pointers, so it keeps working while two fingers move
        // together.
        for (int i = 0; i < pointers; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointers;
        y /= pointers;
        if (pointers != activePointers) {
            lastX = x;
            lastY = y;
            activePointers = pointers;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (expanded && !scaleDetector.isInProgress()) {
                    zoomMatrix.postTranslate(x - lastX, y - lastY);
                    applyMatrix();
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Forces the next gesture to re-anchor lastX and lastY instead of jumping from
                // where this one ended.
                activePointers = 0;
                break;
            default:
                break;
        }
        // While zoomed the image keeps the gesture, so a surrounding pager does not page.
        if (getParent() != null) {
            // Multi-touch is also kept at the fitted size, so a pinch that starts there is not
            // taken by the parent.
            getParent().requestDisallowInterceptTouchEvent(expanded || pointers > 1);
        }
        return true;
    }
}
