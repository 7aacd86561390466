package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A duration: value in unit (0 hours, 1 minutes, 2 milliseconds).
 */
@Getter
@Setter
public class TimeIntervalG2 extends BaseModel {
    private int value;
    private int unit;
}
