/*
 * Carries the device ID, user ID, new vehicle alias and virtual key asset ID for a BLE key alias
 * change request. It does not extend BaseModel.
 */
package com.eltevia.bluelink_c.network.model;

public class BleKeyAliasChangeRequest {

    private String deviceId;
    private String userId;
    private String vehicleAlias;
    private String virtualKeyAssetId;


    public String getDeviceId() {
        return deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public String getVehicleAlias() {
        return vehicleAlias;
    }

    /**
     * The getter and setter use the capitalised suffix "ID", while the field is spelled
     * virtualKeyAssetId. Tools that derive property names from accessors will see a different name
     * than the field.
     */
    public String getVirtualKeyAssetID() {
        return virtualKeyAssetId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVehicleAlias(String vehicleAlias) {
        this.vehicleAlias = vehicleAlias;
    }

    public void setVirtualKeyAssetID(String virtualKeyAssetId) {
        this.virtualKeyAssetId = virtualKeyAssetId;
    }
}
