/*
 * Holds the three error strings shared by the response types that extend it. toObject parses a
 * JSON body into this base type.
 */
package com.eltevia.bluelink_c.network.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class CCSPCommonErrorResponse {
    private String errCode;
    private String errId;
    private String errMsg;

    public String getErrCode() {
        return this.errCode;
    }

    public String getErrId() {
        return this.errId;
    }

    public String getErrMsg() {
        return this.errMsg;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setErrId(String errId) {
        this.errId = errId;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    /**
     * Returns a new object rather than filling this one. Gson drops any key other than errCode,
     * errId and errMsg, and malformed JSON gives null after the stack trace is printed.
     */
    public CCSPCommonErrorResponse toObject(String json) {
        CCSPCommonErrorResponse response = null;
        try {
            return new Gson().fromJson(json, CCSPCommonErrorResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return response;
        }
    }
}
