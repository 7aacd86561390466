/*
 * Groups an auth string and an authCnt int with AppInfo and DeviceInfoG2 objects. Setters store
 * references as given and getters return them, so callers share the same objects; unset references
 * are null and authCnt is 0.
 */
package com.eltevia.bluelink_c.network.model;

public class SpSvcAuth extends BaseModel
{
    private AppInfo appInfo;
    private String auth;
    private int authCnt;
    private DeviceInfoG2 deviceInfo;

    public AppInfo getAppInfo()
    {
        return appInfo;
    }

    public String getAuth()
    {
        return auth;
    }

    public int getAuthCnt()
    {
        return authCnt;
    }

    public DeviceInfoG2 getDeviceInfo()
    {
        return deviceInfo;
    }

    public void setAppInfo(AppInfo appInfo)
    {
        this.appInfo = appInfo;
    }

    public void setAuth(String auth)
    {
        this.auth = auth;
    }

    public void setAuthCnt(int authCnt)
    {
        this.authCnt = authCnt;
    }

    public void setDeviceInfo(DeviceInfoG2 deviceInfo)
    {
        this.deviceInfo = deviceInfo;
    }
}
