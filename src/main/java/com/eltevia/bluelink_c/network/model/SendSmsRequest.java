/*
 * Mutable holder for five strings: deviceId, userId, toUserID, toUserPhoneNum and messageType.
 * Each accessor stores or returns its field unchanged with no checks, so any field never set reads
 * null.
 */
package com.eltevia.bluelink_c.network.model;

public class SendSmsRequest
{
    private String deviceId;
    private String messageType;
    private String toUserID;
    private String toUserPhoneNum;
    private String userId;

    public String getDeviceId()
    {
        return deviceId;
    }

    public String getMessageType()
    {
        return messageType;
    }

    public String getToUserID()
    {
        return toUserID;
    }

    public String getToUserPhoneNum()
    {
        return toUserPhoneNum;
    }

    public String getUserId()
    {
        return userId;
    }


    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public void setMessageType(String messageType)
    {
        this.messageType = messageType;
    }

    /**
     * toUserID ends in upper-case ID while userId does not, and each accessor name follows its own
     * field's spelling.
     */
    public void setToUserID(String toUserID)
    {
        this.toUserID = toUserID;
    }

    public void setToUserPhoneNum(String toUserPhoneNum)
    {
        this.toUserPhoneNum = toUserPhoneNum;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

}
