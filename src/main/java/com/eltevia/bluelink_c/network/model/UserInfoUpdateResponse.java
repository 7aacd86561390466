/*
 * Pairs a ResultInfo with a UserInfoDetail. Each field stays null until its setter runs, and the
 * getters return the stored references unchanged.
 */
package com.eltevia.bluelink_c.network.model;

/**
 * 유저정보 수정후 응답
 */
public class UserInfoUpdateResponse extends BaseModel {

    public ResultInfo getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }

    private ResultInfo resultInfo;

    public UserInfoDetail getUserInfoDetail() {
        return userInfoDetail;
    }

    public void setUserInfoDetail(UserInfoDetail userInfoDetail) {
        this.userInfoDetail = userInfoDetail;
    }

    private UserInfoDetail userInfoDetail;
}
