package com.eltevia.bluelink_c.custom.dialog;

/**
 * 다이얼로그 리스너.
 */
public interface CustomDialogListener {

    /**
     * 다이얼로그 클릭 리스너.
     * @param position 클릭 버튼의 포지션 값.
     */
    void onDialog(int position);
}
