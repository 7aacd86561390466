/*
 * Integer result paired with an activation time that carries a UTC offset.
 */
package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ResultResponse extends BaseModel {

    private int result;
    private UtcOffsetTime activationTime;

}
