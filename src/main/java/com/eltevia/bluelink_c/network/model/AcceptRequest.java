package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Body of the DKC accept-request call: the owner accepts the key request requestId for the
 * vehicle's virtual key asset.
 */
@Getter
@Setter
public class AcceptRequest {
    private String deviceId;
    private String requestId;
    private String userId;
    private String virtualKeyAssetId;
}
