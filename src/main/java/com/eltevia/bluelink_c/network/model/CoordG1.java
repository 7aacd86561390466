package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Gen1 position: la and lo are degrees scaled by 10^7.
 */
@Getter
@Setter
public class CoordG1 extends BaseModel {
    private int la;
    private int lo;
}
