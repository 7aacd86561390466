/*
 * Holds two dilution-of-precision integers for a position fix, with plain accessors. Both are 0
 * until set, and the class inherits BaseModel's transient BLE fields.
 */
package com.eltevia.bluelink_c.network.model;

public class AccuracyG2 extends BaseModel {
    private int hdop; //# horizontal dilution of precision
    private int pdop; //# positioning dilution of precision

    public int getHdop() {
        return hdop;
    }

    public int getPdop() {
        return pdop;
    }

    public void setHdop(int hdop) {
        this.hdop = hdop;
    }

    public void setPdop(int pdop) {
        this.pdop = pdop;
    }
}
