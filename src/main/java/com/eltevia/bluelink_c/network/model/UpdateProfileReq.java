/*
 * Groups three identifiers (userId, deviceId, virtualKeyAssetId) with a ProfileChangeUpdate
 * payload in pcsReqData. Every field starts null and is filled only through the setters.
 */
package com.eltevia.bluelink_c.network.model;

/**
 * 사용자 프로파일 변경 요청
 */
public class UpdateProfileReq {
    private String userId;
    private String deviceId;
    private String virtualKeyAssetId;
    /**
     * Unlike most sibling models, this class does not extend BaseModel.
     */
    private ProfileChangeUpdate pcsReqData;

    public String getDeviceId() {
        return deviceId;
    }

    public ProfileChangeUpdate getPcsReqData() {
        return pcsReqData;
    }

    public String getUserId() {
        return userId;
    }

    public String getVirtualKeyAssetId() {
        return virtualKeyAssetId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public void setPcsReqData(ProfileChangeUpdate pcsReqData) {
        this.pcsReqData = pcsReqData;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVirtualKeyAssetId(String virtualKeyAssetId) {
        this.virtualKeyAssetId = virtualKeyAssetId;
    }
}
