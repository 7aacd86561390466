/*
 * Wraps one UserInfoDetail, which stays null until setUserInfoDetail stores one.
 */
package com.eltevia.bluelink_c.network.model;

/**
 * 유저가 작성한 사용자 정보 응답
 */
public class UserInfoResponse extends BaseModel {
    private UserInfoDetail userInfoDetail;

    public UserInfoDetail getUserInfoDetail() {
        return userInfoDetail;
    }

     public void setUserInfoDetail(UserInfoDetail userInfoDetail) {
        this.userInfoDetail = userInfoDetail;
    }
}
