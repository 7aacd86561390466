/*
 * Holds three public fields, app info, device info and a UserAuth block, each settable directly or
 * through a setter, with no getters.
 */
package com.eltevia.bluelink_c.network.model;

public class CertRequest extends BaseModel {
    public AppInfo appInfo;
    public DeviceInfoG2 deviceInfo;
    public UserAuth userAuth;

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setDeviceInfo(DeviceInfoG2 deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }
}
