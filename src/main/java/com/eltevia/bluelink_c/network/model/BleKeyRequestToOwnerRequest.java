/*
 * Holds the five string values of a message sent to another user: the recipient's user id and
 * phone number, plus the sender's user id and device id. Every field starts as null and changes
 * only through its setter.
 */
package com.eltevia.bluelink_c.network.model;

public class BleKeyRequestToOwnerRequest {
    private String deviceId;
    private String requestMsg;
    private String toUserId;
    private String toUserPhoneNum;
    private String userId;

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getRequestMsg() {
        return this.requestMsg;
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

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The message text is stored exactly as given, so a null or empty value passes through
     * unchanged to whatever reads this object.
     */
    public void setRequestMsg(String requestMsg) {
        this.requestMsg = requestMsg;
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
}
