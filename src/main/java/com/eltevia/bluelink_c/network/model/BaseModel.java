/*
 * Is the base class for the response models. On top of whatever fields a subclass declares, it
 * adds four BLE result fields, holding an error code, a length, a direction and a success flag.
 */
package com.eltevia.bluelink_c.network.model;

import java.io.Serializable;

public class BaseModel implements Serializable {

    /**
     * These fields are transient, so Java serialization skips them. After deserialization they
     * read back as 0 or false.
     */
    private transient int errorCode_ble;
    private transient int bleLength;
    private transient int direction_ble;
    private transient boolean result_ble;


    public int getBleLength() {
        return bleLength;
    }

    public int getDirection_ble() {
        return direction_ble;
    }

    public int getErrorCode_ble() {
        return errorCode_ble;
    }

    public boolean isResult_ble() {
        return result_ble;
    }

    public void setBleLength(int bleLength) {
        this.bleLength = bleLength;
    }

    public void setDirection_ble(int direction_ble) {
        this.direction_ble = direction_ble;
    }

    public void setErrorCode_ble(int errorCode_ble) {
        this.errorCode_ble = errorCode_ble;
    }

    public void setResult_ble(boolean result_ble) {
        this.result_ble = result_ble;
    }

}
