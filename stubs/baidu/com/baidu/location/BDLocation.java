// Stand-in for the Baidu location SDK: one position fix (latitude/longitude in the client's coordinate type, altitude in metres).
package com.baidu.location;

public class BDLocation {

    private double latitude;
    private double longitude;
    private double altitude;

    public BDLocation() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }
}
