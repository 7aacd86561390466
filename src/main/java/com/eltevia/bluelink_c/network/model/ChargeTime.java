/*
 * Groups four TimeIntervalG2 values, atc and etc1 through etc3, each with a plain getter and
 * setter.
 */
package com.eltevia.bluelink_c.network.model;

public class ChargeTime extends BaseModel {
    /**
     * Any of the four values is null if it was never set, so check each one before use.
     */
    private TimeIntervalG2 atc;
    private TimeIntervalG2 etc1;
    private TimeIntervalG2 etc2;
    private TimeIntervalG2 etc3;

    public TimeIntervalG2 getAtc() {
        return this.atc;
    }

    public TimeIntervalG2 getEtc1() {
        return this.etc1;
    }

    public TimeIntervalG2 getEtc2() {
        return this.etc2;
    }

    public TimeIntervalG2 getEtc3() {
        return this.etc3;
    }

    public void setAtc(TimeIntervalG2 atc) {
        this.atc = atc;
    }

    public void setEtc1(TimeIntervalG2 etc1) {
        this.etc1 = etc1;
    }

    public void setEtc2(TimeIntervalG2 etc2) {
        this.etc2 = etc2;
    }

    public void setEtc3(TimeIntervalG2 etc3) {
        this.etc3 = etc3;
    }
}
