/*
 * Holds app and device info and can only be written: there are no getters, and setDeviceInfoG2
 * fills the field named deviceInfo.
 */
package com.eltevia.bluelink_c.network.model;

public class CCSPLoginRequest {
    private AppInfo appInfo;
    private DeviceInfoG2 deviceInfo;

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setDeviceInfoG2(DeviceInfoG2 deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
