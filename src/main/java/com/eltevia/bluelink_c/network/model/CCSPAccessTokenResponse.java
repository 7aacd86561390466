package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

/**
 * OAuth2 token reply. The field names are the JSON keys: access_token, refresh_token, token_type.
 */
@Getter
@Setter
public class CCSPAccessTokenResponse extends CCSPCommonErrorResponse {
    private String access_token;
    private String refresh_token;
    private String token_type;
}
