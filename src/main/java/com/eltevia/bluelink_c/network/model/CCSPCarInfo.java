/*
 * Public fields for one vehicle entry; the boolean master defaults to false.
 */
package com.eltevia.bluelink_c.network.model;

public class CCSPCarInfo {
    public boolean master;
    public String nickname;
    public String regDate;
    public String type;
    public String vehicleId;
    public String vehicleName;
}
