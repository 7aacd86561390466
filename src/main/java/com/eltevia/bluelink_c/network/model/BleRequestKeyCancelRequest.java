/*
 * Bundles the identifiers for cancelling a key request: the request id, the user and device ids,
 * the target phone number, a virtual key asset id and a divType string. All six fields are strings
 * with plain getters and setters, and they are null until set. Nothing here checks or converts
 * them.
 */
package com.eltevia.bluelink_c.network.model;

public class BleRequestKeyCancelRequest {
    private String deviceId;
    /**
     * divType is kept as free text, and this class does not limit which values it may hold.
     */
    private String divType;
    private String requestId;
    private String toUserPhoneNum;
    private String userId;
    private String virtualKeyAssetId;

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getDivType() {
        return this.divType;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public String getToUserPhoneNum() {
        return this.toUserPhoneNum;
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

    public void setDivType(String divType) {
        this.divType = divType;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setToUserPhoneNum(String toUserPhoneNum) {
        this.toUserPhoneNum = toUserPhoneNum;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVirtualKeyAssetId(String virtualKeyAssetId) {
        this.virtualKeyAssetId = virtualKeyAssetId;
    }
}
