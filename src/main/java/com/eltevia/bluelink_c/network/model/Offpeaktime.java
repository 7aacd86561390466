package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

/**
 * One off-peak window, from starttime to endtime (each "HHMM" with an AM/PM section).
 */
@Getter
@Setter
public class Offpeaktime extends BaseModel {
    private Time starttime;
    private Time endtime;
}
