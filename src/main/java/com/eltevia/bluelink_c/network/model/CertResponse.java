/*
 * Holds a phone number together with a ResultInfo object, each private with a plain getter and
 * setter and null until set.
 */
package com.eltevia.bluelink_c.network.model;

public class CertResponse extends BaseModel {
    private String phoneNum;
    private ResultInfo resultInfo;

    public String getPhoneNum() {
        return this.phoneNum;
    }

    public ResultInfo getResultInfo() {
        return this.resultInfo;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setResultInfo(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }
}
