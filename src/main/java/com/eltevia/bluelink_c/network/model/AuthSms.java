/*
 * Carries the identifiers for an SMS authentication request. It has no getters, so its values are
 * read only through its fields. The constructor arguments vehicleId and authCode are stored as
 * virtualKeyAssetId and authKey.
 */
package com.eltevia.bluelink_c.network.model;

public class AuthSms {
    private String deviceId;
    private String userId;
    private String virtualKeyAssetId;
    private String userPhoneNum;
    private String authKey;
    private String token;

    public AuthSms(String deviceId, String userId, String vehicleId,
                   String phoneNumber, String authCode, String token) {
        super();
        this.deviceId = deviceId;
        this.userId = userId;
        this.virtualKeyAssetId = vehicleId;
        this.userPhoneNum = phoneNumber;
        this.authKey = authCode;
        this.token = token;
    }

    /**
     * This shorter form leaves authKey and token null.
     */
    public AuthSms(String deviceId, String userId, String vehicleId,
                   String phoneNumber) {
        super();
        this.deviceId = deviceId;
        this.userId = userId;
        this.virtualKeyAssetId = vehicleId;
        this.userPhoneNum = phoneNumber;
    }
}
