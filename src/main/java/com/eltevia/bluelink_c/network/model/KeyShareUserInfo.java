package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

/**
 * The other party of a key share or request: id (e-mail), name and phone number.
 */
@Getter
@Setter
public class KeyShareUserInfo {
    private String userId;
    private String userName;
    private String userPhoneNum;
}
