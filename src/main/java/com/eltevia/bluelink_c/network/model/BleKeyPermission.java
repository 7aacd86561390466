package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

/**
 * One action a shared key allows, by the key SDK's action id and name.
 */
@Getter
@Setter
public class BleKeyPermission {
    private String actionId;
    private String actionName;
}
