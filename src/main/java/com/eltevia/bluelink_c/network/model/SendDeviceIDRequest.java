package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Registers this handset with the DKC server: device id, user, phone number, name, OS ("A") and
 * model name.
 */
@Getter
@Setter
public class SendDeviceIDRequest {
    private String deviceId;
    private String userId;
    private String userPhoneNum;
    private String userName;
    private String osName;
    private String modelName;
}
