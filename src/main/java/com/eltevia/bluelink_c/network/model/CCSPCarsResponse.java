/*
 * Extends the shared error response with a list of CCSPCar entries, held in the field named cars.
 */
package com.eltevia.bluelink_c.network.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class CCSPCarsResponse extends CCSPCommonErrorResponse {
    private List<CCSPCar> cars;

    /**
     * The accessors are named for vehicles, but they read and write the cars field, and Gson uses
     * "cars" as the JSON key by default.
     */
    public List<CCSPCar> getVehicles() {
        return this.cars;
    }

    public void setVehicles(List<CCSPCar> cars) {
        this.cars = cars;
    }

    /**
     * Works like the other toObject methods: it returns a new instance from Gson, or null after a
     * JsonSyntaxException.
     */
    public CCSPCarsResponse toObject(String json) {
        CCSPCarsResponse response = null;
        try {
            return new Gson().fromJson(json, CCSPCarsResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return response;
        }
    }
}
