/*
 * Watches a RecyclerView's scrolling and tells a registered callback whenever the item chosen by
 * the SnapHelper changes position. The behavior value picks when to check: on every scroll delta
 * with NOTIFY_ON_SCROLL, or only when scrolling settles to idle with NOTIFY_ON_SCROLL_STATE_IDLE,
 * and any other value never checks. Both paths go through dispatchSnapPositionChange, which
 * compares against the last reported position so the same position is not reported twice in a row.
 * setOnSnapPositionChangeListener must be called before the first change is dispatched, since the
 * callback is invoked directly.
 */
package com.eltevia.bluelink_c.custom.layout;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * The Snap Position Change Listener.
 * Be called when the Snap item position has changed.
 */
public class SnapScrollListener extends RecyclerView.OnScrollListener {
    public final static int NOTIFY_ON_SCROLL = 0;
    public final static int NOTIFY_ON_SCROLL_STATE_IDLE = 1;

    private OnSnapPositionChangeListener onSnapPositionChangeListener;

    private SnapHelper mSnapHelper;
    private int mBehavior;

    /**
     * Starts at -1, which no layout position equals, so the first snapped item found is always
     * reported.
     */
    private int mSnapPosition = -1;

    public SnapScrollListener(SnapHelper snapHelper, int behavior) {

        this.mSnapHelper = snapHelper;
        this.mBehavior = behavior;
    }

    private void dispatchSnapPositionChange(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        View snapView = mSnapHelper.findSnapView(layoutManager);
        // With no snap view, for example an empty list, nothing is reported and the stored
        // position stays as it was.
        if (snapView == null) {
            return;
        }
        int position = layoutManager.getPosition(snapView);
        boolean snapPositionChanged = (mSnapPosition != position);

        // Scrolling from item 2 to item 3 reports 3 once, and later scroll events while 3 stays
        // snapped report nothing.
        if (snapPositionChanged) {
            onSnapPositionChangeListener.onChangedPos(position);
            mSnapPosition = position;
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // In idle mode, items passed over during a fling are skipped and only the resting item is
        // checked.
        if ((mBehavior == NOTIFY_ON_SCROLL_STATE_IDLE) && (newState == RecyclerView.SCROLL_STATE_IDLE)) {
            dispatchSnapPositionChange(recyclerView);
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (mBehavior == NOTIFY_ON_SCROLL) {
            dispatchSnapPositionChange(recyclerView);
        }
    }

    /**
     * Sets on snap position change listener.
     *
     * @param onSnapPositionChangeListener OnSnapPositionChangeListener
     */
    public void setOnSnapPositionChangeListener(OnSnapPositionChangeListener onSnapPositionChangeListener) {
        this.onSnapPositionChangeListener = onSnapPositionChangeListener;
    }

    /**
     * The interface Snap position change listener.
     */
    public interface OnSnapPositionChangeListener {
        /**
         * Be called when the Snap item position has changed.
         *
         * @param onChangedPos changed position
         */
        void onChangedPos(int onChangedPos);
    }
}
