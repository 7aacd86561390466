package com.eltevia.bluelink_c.ble;

import com.eltevia.bluelink_c.datadto.AES;

/**
 * Byte helpers of the BLE code.
 */
public class DataUtil {

    /** Lower-case hex of the bytes, two digits each (datadto.AES.byteArrayToHex); null for none. */
    public static String toHexString(byte[] data) {
        return AES.byteArrayToHex(data);
    }
}
