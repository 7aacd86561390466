package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Validity of a shared key. Both dates are yyyyMMddHHmmss strings.
 */
@Getter
@Setter
public class BleKeyPeriod {
    private String startDate;
    private String endDate;
}
