package com.eltevia.bluelink_c.custom.button;

import android.view.View;

import com.eltevia.bluelink_c.custom.util.CommonViewUtil;

/**
 * 더블클릭 방지를 위한 리스너.
 */
public abstract class ViewOnClickListener implements View.OnClickListener {

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // 더블클릭 방지 처리
        if (CommonViewUtil.Button.isRepeatClick()) {
            // When isRepeatClick returns true the click is dropped and viewOnClick is not called
            // for it.
            return;
        }

        viewOnClick(v);
    }

    /**
     * {@link #onClick(View)}
     * @param v The view that was clicked.
     */
    public abstract void viewOnClick(View v);
}
