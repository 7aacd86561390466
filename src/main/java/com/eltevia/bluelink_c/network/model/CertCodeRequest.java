/*
 * Holds public app and device info, set directly or through the two setters, with no getters.
 */
package com.eltevia.bluelink_c.network.model;

public class CertCodeRequest extends BaseModel {
    public AppInfo appInfo;
    public DeviceInfoG2 deviceInfo;

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setDeviceInfo(DeviceInfoG2 deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
