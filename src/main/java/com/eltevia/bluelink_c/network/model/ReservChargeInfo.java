/*
 * Wraps a single reserved charging detail object.
 */
package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ReservChargeInfo extends BaseModel {

    private ReservChargeInfoDetail reservChargeInfoDetail;

}
