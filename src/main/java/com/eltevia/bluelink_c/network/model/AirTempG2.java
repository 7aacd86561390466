/*
 * Holds an HVAC temperature as a hex string ending in "H", together with its unit and temperature
 * type. The setters build that string from a number, a raw hex text, or the words LOW, HI or HIGH,
 * and getValueForBle turns it back into two bytes.
 */
package com.eltevia.bluelink_c.network.model;

import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Util;

public class AirTempG2 extends BaseModel {
    private int hvacTempType;
    private int unit;
    private String value; // hex value with "H" suffix, e.g. "10H"

    public int getHvacTempType() {
        return hvacTempType;
    }

    public int getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns a 2-byte array in which only index 1 is filled and index 0 stays 0. For example,
     * "1AH" becomes 0x1A, which is 26. "FEH" is 254, which becomes -2 after the byte cast. Every
     * "H" in the string is removed, not only the suffix. A null or unparsable value is logged, and
     * the array is returned as {0, 0}.
     */
    public byte[] getValueForBle() {

        byte arr[] = new byte[2];

        try {
            arr[1] = (byte) Integer.parseInt(value.replace("H", ""), 16);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.errorLogcat("AirTempG2", "온도데이터 만들다 오류", e);
        }

        return arr;
    }

    public void setHvacTempType(int hvacTempType) {
        this.hvacTempType = hvacTempType;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setValue(int unit, float temp, int type) {
        this.unit = unit;
        this.hvacTempType = type;
        value = Util.getHexTemp(unit, temp, type) + "H";
    }

    /**
     * The text is used exactly as given, with "H" appended. It is not checked to be valid hex.
     */
    public void setValue(int unit, String temp, int type) {
        this.unit = unit;
        this.hvacTempType = type;
        value = temp + "H";
    }

    /**
     * LOW maps to "01H", and HI or HIGH maps to "FEH", ignoring case. Any other text is parsed as
     * a float and converted using the unit and hvacTempType already stored, so those must be set
     * first. Non-numeric text throws NumberFormatException, and null throws NullPointerException.
     */
    public void setValue(String value) {
        if (value.toUpperCase().equals("LOW")) {
            this.value = "01H";
        } else if (value.toUpperCase().equals("HI") || value.toUpperCase().equals("HIGH")) {
            this.value = "FEH";
        } else {
            float temp = Float.parseFloat(value);
            this.value = Util.getHexTemp(unit, temp, hvacTempType) + "H";
        }
    }


}
