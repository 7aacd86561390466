/*
 * Serializable holder of a vehicle's user id, VIN and car id. The constructor does not set
 * vehicle_info_json, so it starts null.
 */
package com.eltevia.bluelink_c.datadto;

import java.io.Serializable;

public class Vehicle implements Serializable {
    public String user_id;

    public String car_id;
    public String vehicle_info_json;
    public String vin;

    public Vehicle(String user_id, String vin, String car_id)
    {
        this.user_id = user_id;
        this.vin = vin;
        this.car_id = car_id;
    }
}
