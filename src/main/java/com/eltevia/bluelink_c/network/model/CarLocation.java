package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Vehicle position from the DKC server. lat and lon are degrees; type is the coordinate system
 * code, as in CoordG2.
 */
@Getter
@Setter
public class CarLocation extends DkcCommonResponse {
    private double lat;
    private double lon;
    private int type;
}
