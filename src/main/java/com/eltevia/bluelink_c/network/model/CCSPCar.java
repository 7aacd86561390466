/*
 * Groups public, mutable fields for one car entry, read and written directly with no accessors.
 * The three int fields are 0 until set.
 */
package com.eltevia.bluelink_c.network.model;

public class CCSPCar {
    public int carGrantType;
    public String carId;
    public String carName;
    public int carShare;
    public String carType;
    public String createDate;
    public int enable;
    public String licensePlateNum;
    public String masterCarId;
}
