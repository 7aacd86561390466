/*
 * Holds battery state of charge, battery state, power auto cut mode, SJB delivery mode and
 * reference values. The three mode fields can be set one by one or decoded together from a single
 * status byte by setBatteryStatus2.
 */
package com.eltevia.bluelink_c.network.model;

import com.eltevia.bluelink_c.util.Util;

public class BatStatus extends BaseModel {
    private int batSoc;
    private int batState;
    private BatterySignalReferenceValue batSignalReferenceValue;
    private int powerAutoCutMode;
    private int sjbDeliveryMode;

    public BatterySignalReferenceValue getBatSignalReferenceValue() {
        return batSignalReferenceValue;
    }

    public int getBatSoc() {
        return batSoc;
    }

    public int getBatState() {
        return batState;
    }

    public int getPowerAutoCutMode() {
        return powerAutoCutMode;
    }

    public int getSjbDeliveryMode() {
        return sjbDeliveryMode;
    }

    public void setBatSignalReferenceValue(
            BatterySignalReferenceValue batSignalReferenceValue) {
        this.batSignalReferenceValue = batSignalReferenceValue;
    }

    public void setBatSoc(int batSoc) {
        this.batSoc = batSoc;
    }

    public void setBatState(int batState) {
        this.batState = batState;
    }

    // status2 bits: [5..4] power auto cut mode, [3..2] SJB delivery mode, [1..0] battery state
    public void setBatteryStatus2(int status2) {
        // Needs the helper to return at least six entries, otherwise reading arr[5] throws. Each
        // field is built from two concatenated bit strings. With the layout shown above, status2 =
        // 39 (binary 100111) gives "10" = 2 for powerAutoCutMode, "01" = 1 for sjbDeliveryMode,
        // and "11" = 3 for batState. This overwrites any value set earlier through setBatState.
        String[] arr = Util.getBinaryToStringArray(status2);

        powerAutoCutMode = Util.binaryToInteger(arr[5] + arr[4]);
        sjbDeliveryMode = Util.binaryToInteger(arr[3] + arr[2]);
        batState = Util.binaryToInteger(arr[1] + arr[0]);
    }

    public void setPowerAutoCutMode(int powerAutoCutMode) {
        this.powerAutoCutMode = powerAutoCutMode;
    }

    public void setSjbDeliveryMode(int sjbDeliveryMode) {
        this.sjbDeliveryMode = sjbDeliveryMode;
    }


}
