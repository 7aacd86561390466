package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

/**
 * The signed-in user's profile. email serves as the user id.
 */
@Getter
@Setter
public class CCSPUserInfoResponse extends CCSPCommonErrorResponse {
    private String email;
    private String name;
    private String mobileNum;
}
