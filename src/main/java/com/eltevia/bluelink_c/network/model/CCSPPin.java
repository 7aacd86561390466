package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

/**
 * PIN change: the current PIN and the new one.
 */
@Getter
@Setter
public class CCSPPin {
    private String current;
    private String change;
}
