/*
 * Describes a shared car by id, name, creation date and plate number, and can pass between Android
 * components as a Parcelable. Both constructors fill the same four fields. writeToParcel writes
 * them in the order the Parcel constructor reads them back, and getCarName builds a display name
 * from the stored name and the plate.
 */
package com.eltevia.bluelink_c.network.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class CCSPShareCar implements Parcelable {
    /**
     * Android calls this factory to rebuild instances from a Parcel and to create arrays of them.
     */
    public static final Creator<CCSPShareCar> CREATOR = new Creator<CCSPShareCar>() {
        public CCSPShareCar createFromParcel(Parcel parcel) {
            return new CCSPShareCar(parcel);
        }

        public CCSPShareCar[] newArray(int size) {
            return new CCSPShareCar[size];
        }
    };
    private String carId;
    private String carName;
    private String createDate;
    private String licensePlateNum;

    public CCSPShareCar(String carId, String carName, String createDate, String licensePlateNum) {
        this.carId = carId;
        this.carName = carName;
        this.createDate = createDate;
        this.licensePlateNum = licensePlateNum;
    }

    /**
     * Returns the plate wrapped as " (plate)" with a leading space, or "" when the plate is null
     * or empty; getCarName appends the result.
     */
    private String getLicensePlateNum() {
        if (!TextUtils.isEmpty(this.licensePlateNum)) {
            return " (" + this.licensePlateNum + ")";
        }
        return "";
    }

    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public String getCarId() {
        return this.carId;
    }

    /**
     * carName must not be null, because contains is called on it. For example, the name "Car(A1)"
     * with plate "B2" gives "Car (B2)", and with no plate gives "Car". A name without "(" is
     * returned unchanged.
     */
    public String getCarName() {
        String name;
        if (this.carName.contains("(")) {
            // Replace the bracketed suffix with the current plate number
            String fullName = this.carName;
            name = fullName.substring(0, fullName.indexOf("(")) + getLicensePlateNum();
        } else {
            name = this.carName;
        }
        return name;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * This order must match the Parcel constructor exactly, or fields come back in the wrong
     * places.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.carId);
        parcel.writeString(this.carName);
        parcel.writeString(this.createDate);
        parcel.writeString(this.licensePlateNum);
    }

    protected CCSPShareCar(Parcel parcel) {
        this.carId = parcel.readString();
        this.carName = parcel.readString();
        this.createDate = parcel.readString();
        this.licensePlateNum = parcel.readString();
    }
}
