package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

/**
 * One tyre pressure reading, the raw unsigned byte from the vehicle.
 */
@Getter
@Setter
public class PressureTypeG2 extends BaseModel {
    private int value;
}
