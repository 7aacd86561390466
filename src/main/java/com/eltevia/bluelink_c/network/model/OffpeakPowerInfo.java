/*
 * Off-peak charging settings: an int flag and two Offpeaktime slots, with plain accessors and no
 * checks between them.
 */
package com.eltevia.bluelink_c.network.model;

public class OffpeakPowerInfo extends BaseModel {
    private int offPeakPowerFlag;
    private Offpeaktime offPeakPowerTime1;
    private Offpeaktime offPeakPowerTime2;

    public int getOffPeakPowerFlag() {
        return offPeakPowerFlag;
    }

    public Offpeaktime getOffPeakPowerTime1() {
        return offPeakPowerTime1;
    }

    public Offpeaktime getOffPeakPowerTime2() {
        return offPeakPowerTime2;
    }

    public void setOffPeakPowerFlag(int offPeakPowerFlag) {
        this.offPeakPowerFlag = offPeakPowerFlag;
    }

    public void setOffPeakPowerTime1(Offpeaktime offPeakPowerTime1) {
        this.offPeakPowerTime1 = offPeakPowerTime1;
    }

    public void setOffPeakPowerTime2(Offpeaktime offPeakPowerTime2) {
        this.offPeakPowerTime2 = offPeakPowerTime2;
    }
}
