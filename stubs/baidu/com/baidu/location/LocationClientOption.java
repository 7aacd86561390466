// Stand-in for the Baidu location SDK: what a LocationClient is asked for (GPS use, coordinate type, scan span).
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy,
        Battery_Saving,
        Device_Sensors
    }

    boolean openGps;
    /** "gcj02" (the default), "bd09ll" or "wgs84", in any case. */
    String coorType = "gcj02";
    /** Milliseconds between fixes; below 1000 the client gives one fix only. */
    int scanSpan;
    boolean locationNotify;
    LocationMode locationMode = LocationMode.Hight_Accuracy;

    public LocationClientOption() {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }
}
