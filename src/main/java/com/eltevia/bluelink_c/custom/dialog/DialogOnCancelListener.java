package com.eltevia.bluelink_c.custom.dialog;

import android.content.DialogInterface;

/**
 * 다이얼로그 OnCancel 이벤트 처리 콜백 리스너.
 */
public abstract class DialogOnCancelListener implements DialogInterface.OnCancelListener {

    /**
     * This method will be invoked when the dialog is canceled.
     *
     * @param dialog The dialog that was canceled will be passed into the
     *               method.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Every cancel is passed on unchanged to dialogOnCancel, so subclasses implement only that
        // method and receive the same dialog instance.
        dialogOnCancel(dialog);
    }

    /**
     * This method will be invoked when the dialog is canceled.
     *
     * @param dialog The dialog that was canceled will be passed into the
     *               method.
     */
    public abstract void dialogOnCancel(DialogInterface dialog);
}
