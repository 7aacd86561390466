/*
 * Adds a control token and its expiry value to the shared error fields.
 */
package com.eltevia.bluelink_c.network.model;

public class CCSPCredentialResponse extends CCSPCommonErrorResponse {
    private String controlToken;
    /**
     * Stored as a plain int, so an unset expiry reads as 0.
     */
    private int expiresTime;

    public String getControlToken() {
        return this.controlToken;
    }

    public int getExpiresTime() {
        return this.expiresTime;
    }

    public void setControlToken(String controlToken) {
        this.controlToken = controlToken;
    }

    public void setExpiresTime(int expiresTime) {
        this.expiresTime = expiresTime;
    }
}
