/*
 * Wraps a status query reply: an integer result code, the latest update time kept as an unparsed
 * string, and the VehicleStatusG2 snapshot, each set and read through plain accessors.
 */
package com.eltevia.bluelink_c.network.model;

public class VehicleStatusResultG2 extends BaseModel {
    private String latestUpdateTime;
    private int result;
    private VehicleStatusG2 status;

    public String getLatestUpdateTime() {
        return latestUpdateTime;
    }

    public int getResult() {
        return result;
    }

    public VehicleStatusG2 getStatus() {
        return status;
    }

    public void setLatestUpdateTime(String latestUpdateTime) {
        this.latestUpdateTime = latestUpdateTime;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setStatus(VehicleStatusG2 status) {
        this.status = status;
    }
}
