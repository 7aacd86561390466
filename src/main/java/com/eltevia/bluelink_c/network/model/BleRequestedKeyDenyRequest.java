package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Body of the DKC call that refuses the key request requestId.
 */
@Getter
@Setter
public class BleRequestedKeyDenyRequest {
    private String deviceId;
    private String requestId;
    private String userId;
}
