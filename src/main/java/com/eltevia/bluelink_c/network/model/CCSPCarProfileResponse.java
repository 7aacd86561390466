/*
 * Adds one vehicle's profile to the shared error fields: ids, names, a nickname, the plate number,
 * a vin, the owner's user id, a tmuNum and two int values. Every field has a plain getter and
 * setter. Nothing here validates a value or ties one value to another.
 */
package com.eltevia.bluelink_c.network.model;

public class CCSPCarProfileResponse extends CCSPCommonErrorResponse {
    /**
     * enabled and hvacType are plain ints, so an unset value reads as 0 and looks the same as a 0
     * that was set on purpose.
     */
    private int enabled;
    private int hvacType;
    private String licensePlateNum;
    /**
     * The String fields start as null, so reading one that was never set gives null rather than an
     * empty string.
     */
    private String masterUserId;
    private String nickname;
    private String tmuNum;
    private String vehicleId;
    private String vehicleName;
    private String vin;

    public int getEnabled() {
        return this.enabled;
    }

    public int getHvacType() {
        return this.hvacType;
    }

    public String getLicensePlateNum() {
        return this.licensePlateNum;
    }

    public String getMasterUserId() {
        return this.masterUserId;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getTmuNum() {
        return this.tmuNum;
    }

    public String getVehicleId() {
        return this.vehicleId;
    }

    public String getVehicleName() {
        return this.vehicleName;
    }

    public String getVin() {
        return this.vin;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public void setHvacType(int hvacType) {
        this.hvacType = hvacType;
    }

    public void setLicensePlateNum(String licensePlateNum) {
        this.licensePlateNum = licensePlateNum;
    }

    public void setMasterUserId(String masterUserId) {
        this.masterUserId = masterUserId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTmuNum(String tmuNum) {
        this.tmuNum = tmuNum;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
