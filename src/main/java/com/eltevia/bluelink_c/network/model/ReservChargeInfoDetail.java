/*
 * Reserved charging detail: a set flag, climate settings, schedule info and an end time.
 */
package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ReservChargeInfoDetail extends BaseModel {

    private boolean reservChargeSet;
    private HvacInfo reservFatcSet;
    private ReservInfo reservInfo;
    private Time reservEndTime;

}
