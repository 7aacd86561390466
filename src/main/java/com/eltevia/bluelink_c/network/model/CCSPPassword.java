package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Password change: the current password and the new one.
 */
@Getter
@Setter
public class CCSPPassword {
    private String current;
    private String change;
}
