/*
 * Holds a speed value and its unit code; the value can be set directly or assembled from a
 * two-element array of raw data.
 */
package com.eltevia.bluelink_c.network.model;

import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Util;

public class VelocityG2 extends BaseModel {
    private int unit; // 0 - mph , 1 - kph
    private int value;

    public int getUnit() {
        return unit;
    }

    public int getValue() {
        return value;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setValue(int[] arrVal) {
        // With fewer than two elements it logs a parse error and returns, leaving value unchanged;
        // any elements past index 1 are ignored.
        if (arrVal.length < 2) {
            LogUtils.logcat(VelocityG2.class.getSimpleName(), "ble 데이터 파싱중 에러");
            return;
        }

        // The digits of element 0 come first, so it forms the high-order part of the combined
        // binary string; unit is not touched here.
        String binary = Util.getBinaryToString(arrVal[0]);
        binary += Util.getBinaryToString(arrVal[1]);
        value = Util.binaryToInteger(binary);
    }
}
