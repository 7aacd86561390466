/*
 * Describes one car with dealer, model, plate, fuel and service-date fields; most fields are
 * private with getters, and a few are public. Two getters derive their values: getFuelType maps
 * the one-letter fuel code to a FuelType, and getTmuEndDate turns a missing end date into an empty
 * string. Some private fields, such as plateNo and modelType, have getters but no setters.
 */
package com.eltevia.bluelink_c.network.model;

import android.text.TextUtils;

public class CarInfo extends BaseModel {
    public String carImageUrl;
    private String carYear;
    private int customerType;
    private String dealerNm;
    private String dealerPhone;
    private String fuel;
    private String helpUrl;
    private String modelNm;
    private int modelType;
    private String plateNo;
    private String projectNm;
    private String tmsEndDate;
    public String tmsStartDate;
    private String vin;

    public int getCustomerType() {
        return this.customerType;
    }

    public String getDealerNm() {
        return this.dealerNm;
    }

    public String getDealerPhone() {
        return this.dealerPhone;
    }

    public String getFuel() {
        return this.fuel;
    }

    /**
     * A null or empty fuel gives NONE. Otherwise only the exact uppercase letters G, D, L, P and E
     * match, and any other text, including lowercase letters or longer codes, also gives NONE.
     */
    public FuelType getFuelType() {
        if (TextUtils.isEmpty(this.fuel)) {
            return FuelType.NONE;
        }
        // -1 means no match. The switch sets a value from 0 to 4, and the checks below turn that
        // index into the enum value.
        int fuelIndex = -1;
        // A one-character String's hashCode equals its char code, so each case picks one letter
        // and equals confirms it. For "P" the hash is 80, fuelIndex becomes 3 and the result is
        // PLUGIN_HIBRID.
        switch (this.fuel.hashCode()) {
            case 68:
                if (this.fuel.equals("D")) {
                    fuelIndex = 1;
                    break;
                }
                break;
            case 69:
                if (this.fuel.equals("E")) {
                    fuelIndex = 4;
                    break;
                }
                break;
            case 71:
                if (this.fuel.equals("G")) {
                    fuelIndex = 0;
                    break;
                }
                break;
            case 76:
                if (this.fuel.equals("L")) {
                    fuelIndex = 2;
                    break;
                }
                break;
            case 80:
                if (this.fuel.equals("P")) {
                    fuelIndex = 3;
                    break;
                }
                break;
        }
        if (fuelIndex == 0) {
            return FuelType.GASOLINE;
        }
        if (fuelIndex == 1) {
            return FuelType.DIESEL;
        }
        if (fuelIndex == 2) {
            return FuelType.LPG;
        }
        if (fuelIndex == 3) {
            return FuelType.PLUGIN_HIBRID;
        }
        if (fuelIndex != 4) {
            return FuelType.NONE;
        }
        return FuelType.EV;
    }

    public String getHelpUrl() {
        return this.helpUrl;
    }

    public String getModelNm() {
        return this.modelNm;
    }

    public int getModelType() {
        return this.modelType;
    }

    public String getPlateNo() {
        return this.plateNo;
    }

    public String getProjectNm() {
        return this.projectNm;
    }

    /**
     * Reads tmsEndDate and returns "" instead of null, so callers can use the result without a
     * null check; an empty string is returned as it is.
     */
    public String getTmuEndDate() {
        String endDate = this.tmsEndDate;
        return endDate == null ? "" : endDate;
    }

    public String getVin() {
        return this.vin;
    }

    public void setCustomerType(int customerType) {
        this.customerType = customerType;
    }

    public void setDealerNm(String dealerNm) {
        this.dealerNm = dealerNm;
    }

    public void setDealerPhone(String dealerPhone) {
        this.dealerPhone = dealerPhone;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public void setModelNm(String modelNm) {
        this.modelNm = modelNm;
    }

    public void setProjectNm(String projectNm) {
        this.projectNm = projectNm;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
