/*
 * SMS configuration request bundling app info, device info and the SMS configuration itself.
 */
package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SMSConfRequest extends BaseModel {

    private AppInfo appInfo;
    private DeviceInfoG2 deviceInfo;
    private SMSConfInfo smsConfInfo;

}
