package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

/**
 * The customer details of the legacy user-info calls (JSON "userInfoDetail").
 */
@Getter
@Setter
public class UserInfoDetail extends BaseModel {
    private String userNm;
    private String carModelNm;
    private String homePhone;
    private String cellPhone;
    private String email;
}
