/*
 * Carries a key-sharing request: the sender's user and device ids, the recipient's id and phone
 * number, a virtual key asset id, an int mode, a validity period and a list of permissions. Each
 * field is plain mutable state with one getter and one setter, and no value is checked.
 */
package com.eltevia.bluelink_c.network.model;

import java.util.List;

public class BleKeyShareRequest {
    private String deviceId;
    /**
     * Because mode is a plain int, an unset mode reads as 0 and looks the same as a 0 that was set
     * on purpose.
     */
    private int mode;
    private BleKeyPeriod period;
    private List<BleKeyPermission> permission;
    private String toUserId;
    private String toUserPhoneNum;
    private String userId;
    private String virtualKeyAssetId;

    public String getDeviceId() {
        return this.deviceId;
    }

    public int getMode() {
        return this.mode;
    }

    public BleKeyPeriod getPeriod() {
        return this.period;
    }

    public List<BleKeyPermission> getPermission() {
        return this.permission;
    }

    public String getToUserId() {
        return this.toUserId;
    }

    public String getToUserPhoneNum() {
        return this.toUserPhoneNum;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * The accessor pair spells the name with a capital "ID", while the field itself is
     * virtualKeyAssetId.
     */
    public String getVirtualKeyAssetID() {
        return this.virtualKeyAssetId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPeriod(BleKeyPeriod period) {
        this.period = period;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show up in
     * this request.
     */
    public void setPermission(List<BleKeyPermission> permission) {
        this.permission = permission;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setToUserPhoneNum(String toUserPhoneNum) {
        this.toUserPhoneNum = toUserPhoneNum;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVirtualKeyAssetID(String virtualKeyAssetId) {
        this.virtualKeyAssetId = virtualKeyAssetId;
    }
}
