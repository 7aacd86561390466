/*
 * Holds an open-state code for each of four windows, which can be set one at a time or decoded
 * together from one packed value by setValues.
 */
package com.eltevia.bluelink_c.network.model;

import com.eltevia.bluelink_c.util.Util;

public class WindowOpenStatus extends BaseModel {
    private int backLeft;
    private int backRight;
    private int frontLeft;
    private int frontRight;

    public int getBackLeft() {
        return backLeft;
    }

    public int getBackRight() {
        return backRight;
    }

    public int getFrontLeft() {
        return frontLeft;
    }

    public int getFrontRight() {
        return frontRight;
    }

    public void setBackLeft(int val) {
        backLeft = val;
    }

    public void setBackRight(int val) {
        backRight = val;
    }

    public void setFrontLeft(int val) {
        frontLeft = val;
    }

    public void setFrontRight(int val) {
        frontRight = val;
    }

    /**
     * binary값에서 2비트씩 윈도우별 열림 상태를 설정
     */
    public void setValues(int openval) {

        // Every call overwrites all four windows: elements 7-6 go to back right, 5-4 to back left,
        // 3-2 to front right and 1-0 to front left, with the higher index as the leading digit.
        // Each code is stored as decoded, with no range check.
        String[] winopen = Util.getBinaryToStringArray(openval);
        backRight = Util.binaryToInteger(winopen[7] + winopen[6]);
        backLeft = Util.binaryToInteger(winopen[5] + winopen[4]);
        frontRight = Util.binaryToInteger(winopen[3] + winopen[2]);
        frontLeft = Util.binaryToInteger(winopen[1] + winopen[0]);
    }
}
