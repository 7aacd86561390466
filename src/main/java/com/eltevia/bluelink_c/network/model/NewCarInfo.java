/*
 * A serializable view of one car, built from a CCSPCar. It adds virtual-key data, a validity
 * period and a status string, which are filled in later through setters or the public fields.
 * getVehicleName gives the display name.
 */
package com.eltevia.bluelink_c.network.model;

import android.text.TextUtils;

import com.obteria.keystoneapi.models.VirtualKey;

import java.io.Serializable;

public class NewCarInfo implements Serializable {

    public String carId;
    public String masterCarId;
    public String carImageUrl;
    public String carOwnerName;
    public boolean isOwner;
    public String assetId;
    public VirtualKey virtualKeyInfo;
    public PeriodDate period;
    public String status;
    public String vehicleAlias;
    public String vehicleModelNm;
    public String virtualKeyAssetId;
    public String deviceId;
    public String plateNo;
    public String authYn;

    /**
     * Ownership is true only when carGrantType equals 1. Every string field without a source value
     * starts as "" rather than null, and authYn starts as "N". The alias copies the model name.
     * virtualKeyInfo and period stay null until assigned.
     */
    public NewCarInfo(CCSPCar ccspCar) {
        isOwner = (ccspCar.carGrantType == 1);
        carId = ccspCar.carId; //getCcspCarID
        virtualKeyAssetId = "";
        assetId = "";
        status = "";
        authYn = "N";
        carImageUrl = "";
        carOwnerName = "";
        deviceId = "";
        vehicleModelNm = ccspCar.carName;
        vehicleAlias = vehicleModelNm;
        plateNo = ccspCar.licensePlateNum;
        masterCarId = ccspCar.masterCarId;
    }

    public PeriodDate getPeriod() {
        return period;
    }

    /**
     * The CCSP car id is the carId field.
     */
    public String getCcspCarID() {
        return carId;
    }

    public String getMasterCarId() {
        return masterCarId;
    }

    public String getVirtualKeyAssetId() {

        return virtualKeyAssetId;
    }

    public VirtualKey getVirtualKeyInfo() {
        return virtualKeyInfo;
    }

    public void setCcspCarID(String carId) {
        this.carId = carId;
    }

    public void setMasterCarId(String masterCarId) {
        this.masterCarId = masterCarId;
    }

    public void setVirtualKeyAssetId(String virtualKeyAssetId) {
        this.virtualKeyAssetId = virtualKeyAssetId;
    }

    public void setVirtualKeyInfo(VirtualKey virutalKey) {
        this.virtualKeyInfo = virutalKey;
    }

    public boolean isOwner() {
        return this.isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    /**
     * Uses the model name if it is non-empty, otherwise the virtual key asset id. Any text from
     * the first "(" onward is cut off. For example, "Sonata (DN8)" gives "Sonata " and keeps the
     * trailing space, while a name that starts with "(" gives "". If both sources are null or
     * empty, the method returns "".
     */
    public String getVehicleName() {
        String name = null;
        if (!TextUtils.isEmpty(vehicleModelNm))
            name = vehicleModelNm;
        else if (!TextUtils.isEmpty(virtualKeyAssetId))
            name = virtualKeyAssetId;

        if (TextUtils.isEmpty(name)) {
            return "";
        } else {
            if (name.contains("(")) {
                int startIndex = name.indexOf("(");
                name = name.substring(0, startIndex);
            }
        }
        return name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
