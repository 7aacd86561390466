/*
 * Extends the shared error response with a list of vehicle entries, so a parsed object holds the
 * vehicles alongside the inherited error fields.
 */
package com.eltevia.bluelink_c.network.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class CCSPCarListResponse extends CCSPCommonErrorResponse {
    private List<CCSPCarInfo> vehicles;

    public List<CCSPCarInfo> getVehicles() {
        return this.vehicles;
    }

    public void setVehicles(List<CCSPCarInfo> vehicles) {
        this.vehicles = vehicles;
    }

    /**
     * Ignores the current instance and returns a new object parsed by Gson, with the inherited
     * error fields filled too. On malformed JSON it prints the stack trace and returns null.
     */
    public CCSPCarListResponse toObject(String json) {
        CCSPCarListResponse response = null;
        try {
            return new Gson().fromJson(json, CCSPCarListResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return response;
        }
    }
}
