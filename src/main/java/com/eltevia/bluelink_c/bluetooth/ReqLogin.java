package com.eltevia.bluelink_c.bluetooth;

import com.eltevia.bluelink_c.network.model.AppInfo;
import com.eltevia.bluelink_c.network.model.DeviceInfoG2;

/**
 * Body of the legacy login. Gson writes it with the field names as JSON keys.
 */
public class ReqLogin {
    public String userID;
    public String userPw;
    public AppInfo appInfo;
    public DeviceInfoG2 deviceInfo;
}
