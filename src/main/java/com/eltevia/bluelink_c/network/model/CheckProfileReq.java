/*
 * Wraps a ProfilePresentRequest, held as pcsReqData, together with the user id, device id and
 * virtual key asset id it is sent for. Each field has a plain getter and setter, and the wrapped
 * request is stored by reference.
 */
package com.eltevia.bluelink_c.network.model;

public class CheckProfileReq {
    private String deviceId;
    private ProfilePresentRequest pcsReqData;
    private String userId;
    private String virtualKeyAssetId;

    public String getDeviceId() {
        return this.deviceId;
    }

    public ProfilePresentRequest getPcsReqData() {
        return this.pcsReqData;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getVirtualKeyAssetId() {
        return this.virtualKeyAssetId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPcsReqData(ProfilePresentRequest pcsReqData) {
        this.pcsReqData = pcsReqData;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVirtualKeyAssetId(String virtualKeyAssetId) {
        this.virtualKeyAssetId = virtualKeyAssetId;
    }
}
