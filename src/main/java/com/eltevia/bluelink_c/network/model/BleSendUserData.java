/*
 * Holds four strings about a user and their phone: a ccspId, a device id, a phone name and a user
 * name, each with a plain getter and setter.
 */
package com.eltevia.bluelink_c.network.model;

public class BleSendUserData {
    private String ccspId;
    /**
     * The field and its accessors spell the id as "deviceID" with a capital D, unlike the deviceId
     * used by the request models.
     */
    private String deviceID;
    private String phoneName;
    private String userName;

    public String getCcspId() {
        return this.ccspId;
    }

    public String getDeviceID() {
        return this.deviceID;
    }

    public String getPhoneName() {
        return this.phoneName;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setCcspId(String ccspId) {
        this.ccspId = ccspId;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
