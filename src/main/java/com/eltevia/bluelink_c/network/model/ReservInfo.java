/*
 * Reservation schedule as an array of day values plus a time.
 */
package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ReservInfo extends BaseModel {

    private int[] day;
    private Time time;


}
