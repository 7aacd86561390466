package com.eltevia.bluelink_c.custom.dialog;

import android.content.DialogInterface;

/**
 * 다이얼로그 OnClick 이벤트 처리 콜백 리스너.
 */
public abstract class DialogOnClickListener implements DialogInterface.OnClickListener {

    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which  The button that was clicked (e.g.
     *               {@link DialogInterface#BUTTON1}) or the position
     *               of the item clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both arguments are passed on unchanged to dialogOnClick. Because which may be a button
        // constant or an item position, implementations must tell the two apart themselves.
        dialogOnClick(dialog, which);
    }

    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which  The button that was clicked (e.g.
     *               {@link DialogInterface#BUTTON1}) or the position
     *               of the item clicked.
     */
    public abstract void dialogOnClick(DialogInterface dialog, int which);
}
