/*
 * Holds one row of the vehicle table and names its columns for DbController, which reads the whole
 * row into an object and writes every column back on insert and update. Updates find a vehicle by
 * its number rather than its _id, and a flag of 1 marks the current vehicle. The five-argument
 * constructor describes a vehicle not yet stored, while the cursor constructor rebuilds a stored
 * one.
 */
package com.eltevia.bluelink_c.controller;

import android.database.Cursor;

public class DbVehicle {
    public static final String TABLE_NAME = "vehicle";
    public static final String USER_ID = "user_id";
    public static final String VEHICLE_NAME = "vehicle_name";
    public static final String VEHICLE_NUMBER = "vehicle_number";
    public static final String VEHICLE_FUEL = "vehicle_fuel";
    /**
     * This text is used both for the insert and update values and for the cursor read, so it must
     * equal the table's column name exactly.
     */
    public static final String VEHICLE_TERMINAL = "vehicle_terninal";
    public static final String TEMPERATURE = "temperature";
    public static final String TEMPERATURE_TYPE = "temperature_type";
    public static final String DEFROST = "defrost";
    public static final String REMOTE_TIME_STAMP = "remote_time_stamp";
    public static final String CURRENT_VEHICLE_FLAG = "current_vehicle_flag";

    /**
     * Filled only from a cursor's _id and 0 otherwise; it is never the update key.
     */
    private int id;
    private String userID;
    private String vehicleName;
    private String vehicleNumber;
    private String vehicleFuel;
    private String vehicleTerminal;
    /**
     * Defaults for a new vehicle, which insertVehicle writes as they are: temperature 24 and every
     * other number 0.
     */
    private int temperature = 24;
    private int temperatureType = 0;
    private int defrost = 0;
    private int remoteTimeStamp = 0;
    private int currentVehicleFlag = 0;

    /**
     * Sets the identifying and descriptive text fields; the climate values and the current flag
     * keep their defaults.
     */
    public DbVehicle(String userID, String vehicleName, String vehicleNumber,
                     String vehicleFuel, String vehicleTerminal) {
        this.userID = userID;
        this.vehicleName = vehicleName;
        this.vehicleNumber = vehicleNumber;
        this.vehicleFuel = vehicleFuel;
        this.vehicleTerminal = vehicleTerminal;
    }

    /**
     * Reads the row at the cursor's current position; a null cursor leaves the defaults, including
     * temperature 24.
     */
    public DbVehicle(Cursor cursor) {
        if (cursor != null) {
            this.id = cursor.getInt(cursor.getColumnIndex("_id"));
            this.userID = cursor.getString(cursor.getColumnIndex(USER_ID));
            this.vehicleName = cursor.getString(cursor.getColumnIndex(VEHICLE_NAME));
            this.vehicleNumber = cursor.getString(cursor.getColumnIndex(VEHICLE_NUMBER));
            this.vehicleFuel = cursor.getString(cursor.getColumnIndex(VEHICLE_FUEL));
            this.vehicleTerminal = cursor.getString(cursor.getColumnIndex(VEHICLE_TERMINAL));
            this.temperature = cursor.getInt(cursor.getColumnIndex(TEMPERATURE));
            this.temperatureType = cursor.getInt(cursor.getColumnIndex(TEMPERATURE_TYPE));
            this.defrost = cursor.getInt(cursor.getColumnIndex(DEFROST));
            this.remoteTimeStamp = cursor.getInt(cursor.getColumnIndex(REMOTE_TIME_STAMP));
            this.currentVehicleFlag = cursor.getInt(cursor.getColumnIndex(CURRENT_VEHICLE_FLAG));
        }
    }

    public int getId() {
        return id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    /**
     * updateVehicle matches rows by this number, so changing it before an update targets the row
     * with the new number, not the row the object was read from.
     */
    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getVehicleFuel() {
        return vehicleFuel;
    }

    public void setVehicleFuel(String vehicleFuel) {
        this.vehicleFuel = vehicleFuel;
    }

    public String getVehicleTerminal() {
        return vehicleTerminal;
    }

    public void setVehicleTerminal(String vehicleTerminal) {
        this.vehicleTerminal = vehicleTerminal;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getTemperatureType() {
        return temperatureType;
    }

    public void setTemperatureType(int temperatureType) {
        this.temperatureType = temperatureType;
    }

    public int getDefrost() {
        return defrost;
    }

    public void setDefrost(int defrost) {
        this.defrost = defrost;
    }

    public int getRemoteTimeStamp() {
        return remoteTimeStamp;
    }

    public void setRemoteTimeStamp(int remoteTimeStamp) {
        this.remoteTimeStamp = remoteTimeStamp;
    }

    public int getCurrentVehicleFlag() {
        return currentVehicleFlag;
    }

    public void setCurrentVehicleFlag(int currentVehicleFlag) {
        this.currentVehicleFlag = currentVehicleFlag;
    }
}
