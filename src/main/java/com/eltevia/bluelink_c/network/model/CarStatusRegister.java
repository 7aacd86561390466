/*
 * Packages a VehicleStatusInfo object with the user id, device id and virtual key asset id it
 * belongs to. Each field has a plain getter and setter, and the status object is stored by
 * reference rather than copied.
 */
package com.eltevia.bluelink_c.network.model;

public class CarStatusRegister {
    private String deviceId;
    private String userId;
    /**
     * Stays null until setVehicleStatusInfo is called.
     */
    private VehicleStatusInfo vehicleStatusInfo;
    private String virtualKeyAssetId;

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getUserId() {
        return this.userId;
    }

    public VehicleStatusInfo getVehicleStatusInfo() {
        return this.vehicleStatusInfo;
    }

    public String getVirtualKeyAssetId() {
        return this.virtualKeyAssetId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVehicleStatusInfo(VehicleStatusInfo vehicleStatusInfo) {
        this.vehicleStatusInfo = vehicleStatusInfo;
    }

    public void setVirtualKeyAssetId(String virtualKeyAssetId) {
        this.virtualKeyAssetId = virtualKeyAssetId;
    }
}
