/*
 * Adds the vehicle status, an asset id, a virtual key asset id and the user and device ids to the
 * fields of DkcCommonResponse, each with a plain getter and setter.
 */
package com.eltevia.bluelink_c.network.model;

import com.google.gson.annotations.SerializedName;

public class CarStatusResponse extends DkcCommonResponse {
    private String assetId;
    private String deviceId;
    private String userId;
    /**
     * Gson reads and writes this field under the JSON key vehicleStatus rather than its Java name,
     * so renaming the field does not change the JSON.
     */
    @SerializedName("vehicleStatus")
    private VehicleStatusG2 vehicleStatusG2;
    private String virtualKeyAssetId;

    public String getAssetId() {
        return this.assetId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getUserId() {
        return this.userId;
    }

    public VehicleStatusG2 getVehicleStatusG2() {
        return this.vehicleStatusG2;
    }

    public String getVirtualKeyAssetId() {
        return this.virtualKeyAssetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVehicleStatusG2(VehicleStatusG2 vehicleStatusG2) {
        this.vehicleStatusG2 = vehicleStatusG2;
    }

    public void setVirtualKeyAssetId(String virtualKeyAssetId) {
        this.virtualKeyAssetId = virtualKeyAssetId;
    }
}
