/*
 * Holds two integer battery thresholds, a warning level and an alert level, with plain accessors.
 * Both are 0 until set.
 */
package com.eltevia.bluelink_c.network.model;

public class BatterySignalReferenceValue extends BaseModel {
    private int batWarning;
    private int batAlert;

    public int getBatAlert() {
        return batAlert;
    }

    public int getBatWarning() {
        return batWarning;
    }

    public void setBatAlert(int batAlert) {
        this.batAlert = batAlert;
    }

    public void setBatWarning(int batWarning) {
        this.batWarning = batWarning;
    }

}
