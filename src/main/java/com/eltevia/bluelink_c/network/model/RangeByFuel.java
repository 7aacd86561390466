/*
 * Driving ranges split into EV mode, gas mode and total available, each held as a distance value.
 */
package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RangeByFuel extends BaseModel {

    private DistanceTypeG2 evModeRange;
    private DistanceTypeG2 gasModeRange;
    private DistanceTypeG2 totalAvailableRange;


}
