/*
 * Groups reservation charging data: an integer flag, two reservation entries, a day-time period,
 * off-peak power info and a target SOC list.
 */
package com.eltevia.bluelink_c.network.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ReservChargeInfos extends BaseModel {

    private int reservFlag; // 북미 Reservation Charging 정보
    private ReservChargeInfo reservChargeInfo;
    private DayTimePeriod ect;
    private OffpeakPowerInfo offpeakPowerInfo;
    private ReservChargeInfo reserveChargeInfo2;
    private List<TargetSOC> targetSOClist;

}
