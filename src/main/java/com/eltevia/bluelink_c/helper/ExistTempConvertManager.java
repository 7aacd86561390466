/*
 * Converts air-conditioner temperatures between hex codes, display strings and positions in fixed
 * Celsius and Fahrenheit tables. isAeevMode picks which tables and boundary rules apply, and it
 * depends on the Context given to the constructor; with no Context every method takes the non-AEEV
 * path. convertTempTable and getIndexTemp map a temperature to a table index and back.
 * convertLowHigh and setTempType turn boundary values into LOW/HIGH or add a unit suffix. The hex
 * methods come in pairs (getHexToTemp with getTempToHex, and the two Heungsoo methods), each
 * undoing the other's formula, and a type or degreePosition of 0 means Celsius and 1 Fahrenheit.
 */
package com.eltevia.bluelink_c.helper;

import android.content.Context;
import android.text.TextUtils;

import com.eltevia.bluelink_c.util.Util;

public class ExistTempConvertManager {

    protected Context context;
    /**
     * Index-aligned with fahrenheitArray in getTempToHex, so a Fahrenheit value found at position
     * i returns hexTemp[i]; the extra entries after "20H" have no Fahrenheit partner.
     */
    private String[] hexTemp = {"01H", "02H", "03H", "04H", "05H", "06H", "07H", "08H", "09H", "0AH", "0BH", "0CH"
            , "0DH", "0EH", "0FH", "10H", "11H", "12H", "13H", "14H", "15H", "16H", "17H", "18H", "19H", "1AH"
            , "1BH", "1CH", "1DH", "1EH", "1FH", "20H", "00H", "FEH", "FFH"};

    /**
     * Holds 32 entries, so getHexToTemp only accepts codes 01H to 20H for Fahrenheit; 62 and 89
     * appear twice, and lookups by value find the first of each.
     */
    private int[] fahrenheitArray = {62, 62, 63, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 89, 90};

    /**
     * Leaves context null, so isAeevMode is false and only the non-AEEV tables are used.
     */
    public ExistTempConvertManager() {
    }

    public ExistTempConvertManager(Context context) {
        this.context = context;
    }

    // HEX to Dec
    public String getHexToDec(String hex) {
        // Parses the digits as base 16 into a long, e.g. "17" gives "23"; any non-hex character
        // throws NumberFormatException.
        long iHex = Long.parseLong(hex, 16);

        return String.valueOf(iHex);
    }

    /**
     * Strips the H suffix and turns the code into a zero-based index, e.g. "17H" gives 23, then
     * index 22, which is 27.5 for type 0 and fahrenheitArray[22] = 84 for type 1; any other type
     * returns "".
     */
    public String getHexToTemp(int type, String hex) {
        hex = hex.toUpperCase();
        hex = hex.replace("H", "");
        hex = getHexToDec(hex); // 16-> 10 진수
        int index = Integer.parseInt(hex) - 1;  //hex 값 17H = 23 / 배열 index 0부터 시작이라 -1
        String indexTemp = "";

        if (type == 0) {
            float itemp;
            // Each code step adds 0.5 °C from 16.5 at index 0, e.g. index 22 gives (110 + 165) /
            // 10 = 27.5.
            itemp = ((float) (index * 5 + 165) / (float) 10);   // Hex 계산식
            // Only code 01H gives 16.5, and it is raised to 17.0, the lowest Celsius setting.
            indexTemp = String.valueOf(itemp < 17.0 ? 17.0f : itemp);
        } else if (type == 1) {
            indexTemp += fahrenheitArray[index]; //상수 array
        }
        return indexTemp;
    }

    /**
     * Reads the entry at idx from the table for the current mode and unit, so an idx outside 0 to
     * 15 throws ArrayIndexOutOfBoundsException; a degreePosition other than 0 or 1 returns "".
     */
    public String getIndexTemp(int idx, int degreePosition) {
        String temp = "";
        String[] convertList;
        String[] convertFahrenheitList;

        if (isAeevMode()) {
            convertList = ExistTempConvertManager.getAEEVCelsius();
            convertFahrenheitList = ExistTempConvertManager.getAEEVFahrenheit();
        } else {
            convertList = ExistTempConvertManager.getCelsius();
            convertFahrenheitList = ExistTempConvertManager.getFahrenheit();
        }

        if (degreePosition == 0) {
            temp = convertList[idx];
        } else if (degreePosition == 1) {
            temp = convertFahrenheitList[idx];
        }

        return temp;
    }

    /**
     * Returns the table index for a temperature string. In non-AEEV mode, boundary values first
     * become LOW/HIGH so they match the table ends. An exact string match wins; failing that, the
     * index of the entry one degree below the value is used.
     */
    public int convertTempTable(int type, String temp) {
        String[] convertList;
        String[] convertFahrenheitList;

        /* convert temp */
        if (isAeevMode()) {
            //AEEV model
            convertList = ExistTempConvertManager.getAEEVCelsius();
            convertFahrenheitList = ExistTempConvertManager.getAEEVFahrenheit();
            // In AEEV mode temp must be an integer string, and "20.5" or "LOW" throws here. Values
            // outside the range of the unit's table return the first or last index without a lookup.
            int tempNo = Integer.parseInt(temp);
            // The bounds come from the table of the requested unit, e.g. 60 in Fahrenheit is below
            // 62 and returns 0.
            String[] rangeList = type == 1 ? convertFahrenheitList : convertList;
            if(tempNo < Integer.parseInt(rangeList[0])){
                tempNo = 0;
                return tempNo;
            }else if(tempNo > Integer.parseInt(rangeList[rangeList.length-1])){
                // Both AEEV tables have 16 entries, so this is index 15 for either unit.
                tempNo = convertList.length-1;
                return tempNo;
            }

        } else {
            //not AEEV model
            convertList = ExistTempConvertManager.getCelsius();
            convertFahrenheitList = ExistTempConvertManager.getFahrenheit();

            // Maps values such as "17.0" or "90" to LOW/HIGH so they hit the first or last table
            // entry in the exact match below.
            String convertTemp = convertLowHigh(temp);
            if (convertTemp != null) {
                temp = convertTemp;
            }
        }

        /* 온도 단위 변환  */
        if (type == 0) {
            //Celsius
            convertFahrenheitList = convertList;
        } else if (type == 1) {
            //Fahrenheit
        } else {
            convertFahrenheitList = null;
        }
        // String equality, so "24.0" does not match "24" and falls through to the nearest-entry
        // search.
        for (int i = 0; i < convertFahrenheitList.length; i++) {
            if (convertFahrenheitList[i].equals(temp)) {
                return i;  // return index temp
            }
        }

        // 예외처리
        float tempFloat = Float.parseFloat(temp);
        // For example, non-AEEV Fahrenheit "64": LOW sets target 0, then "63" equals 64 - 1,
        // giving index 1. AEEV tables have no LOW/HIGH, so target stays 0 when nothing matches.
        int target = 0;
        for (int i = 0; i < convertFahrenheitList.length; i++) {

            // LOW and HIGH can't be parsed as numbers, so they are skipped, but they still set
            // target; a search that finds nothing ends on the last of them.
            if (convertFahrenheitList[i].equals("LOW") || convertFahrenheitList[i].equals("HIGH")) {
                target = i;
                continue;
            }
            int currentTemp = Integer.parseInt(convertFahrenheitList[i]);

            if (currentTemp == tempFloat - 1) {
                target = i;
                break;
            }
        }
        return target;
    }

    /**
     * Returns LOW for the lowest value (17 °C or 62 °F), HIGH for the highest (32 °C or 90 °F),
     * and null for every other value, for null input, and in AEEV mode, where the tables hold
     * these values as numbers.
     */
    public String convertLowHigh(String temp) {
        if (isAeevMode()) {
            return null;
        }

        String convertTemp = null;
        if (temp != null) {
            // Lets float strings such as "17.0" compare equal to "17".
            temp = temp.replace(".0", "");
        }
        if ("17".equals(temp) || "62".equals(temp)) {
            convertTemp = "LOW";
        } else if ("32".equals(temp) || "90".equals(temp)) {
            convertTemp = "HIGH";
        }

        return convertTemp;
    }

    /**
     * False when no Context was given.
     */
    boolean isAeevMode() {
        return context != null ? Util.isAEEV(context) : false;
    }


    /* AC temp hex 변환용 */
    public String getTempToHexHeungsoo(int type, int temp) {
        // Default code, returned for a Celsius value outside 17 to 32 and for any Fahrenheit value
        // without a case below.
        String hex = "10";

        if (type == 0) {
            // Two steps per degree, e.g. 24 gives (24 - 16) * 2 = 16, which is "10".
            int resultInt = temp >= 17 && temp <= 32 ? (temp - 16) * 2 : 16;
            hex = Integer.toHexString(resultInt).toUpperCase();
            // Pads single hex digits, e.g. 17 gives 2, then "02".
            hex = hex.length() < 2 ? "0" + hex : hex;
        } else {
            // Only odd values and the ends of the range have cases; 75 has none and keeps the
            // default "10", which fits the pattern of 73 as "0E" and 77 as "12".
            switch (temp) {
                case 62:
                    hex = "02";
                    break;
                case 63:
                    hex = "04";
                    break;
                case 65:
                    hex = "06";
                    break;
                case 67:
                    hex = "08";
                    break;
                case 69:
                    hex = "0A";
                    break;
                case 71:
                    hex = "0C";
                    break;
                case 73:
                    hex = "0E";
                    break;
                case 77:
                    hex = "12";
                    break;
                case 79:
                    hex = "14";
                    break;
                case 81:
                    hex = "16";
                    break;
                case 83:
                    hex = "18";
                    break;
                case 85:
                    hex = "1A";
                    break;
                case 87:
                    hex = "1C";
                    break;
                case 89:
                    hex = "1E";
                    break;
                case 90:
                    hex = "20";
                    break;
                default:
                    break;
            }
        }

        return hex;
    }


    /* AC temp dec 변환용 */
    public String getTempFromHexHeungsoo(int type, String hexValue) {
        // Returns "" unless hexValue has exactly three characters; only the first two are read as
        // hex, e.g. "14H" gives 20.
        String str = "";
        if (!TextUtils.isEmpty(hexValue) && hexValue.length() == 3) {
            String realHex = hexValue.substring(0, 2);
            int tempInt = Integer.valueOf(realHex, 16);
            // Codes 0, 1 and 255 show "-", so the LOW branch can only be reached by code 2.
            if(tempInt == 1 || tempInt == 255 || tempInt == 0){
                str = "-";
            }else if(tempInt <= 2){
                str = "LOW";
            }else if(tempInt >= 32){
                str = "HIGH";
            }else{
                if (type == 0) {
                    // 0.5 °C per step, e.g. code 20 gives 26.0.
                    str += (float)(tempInt * 0.5 + 16);
                } else {
                    // The float sum gives a ".0" suffix, e.g. code 20 gives "79.0".
                    str += (float)tempInt + 59;
                }
            }
        }

        return str;
    }


    /**
     * Returns "" for any type other than 0 or 1, and for a Fahrenheit value that is not in
     * fahrenheitArray.
     */
    public String getTempToHex(int type, float temp) {

        String hex = "";

        if(type == 0){
            // Undoes getHexToTemp, e.g. 27.5 gives (275 - 160) / 5 = 23, which is "17". The result
            // is not zero-padded, so 17.0 gives "2".
            temp = (10 * temp - 160) / 5;
            hex = Long.toHexString((long) temp).toUpperCase();
        } else if(type == 1){
            // Returns the code with its H suffix, and the first match for repeated values, e.g. 62
            // gives "01H".
            for (int i = 0; i < fahrenheitArray.length; i++) {
                if (fahrenheitArray[i] == temp) {
                    return hexTemp[i];
                }
            }
        }

        return hex;
    }

    /**
     * Each getter builds a new array on every call, so a caller that changes the result does not
     * change the tables.
     */
    public static String[] getCelsius() {
        String[] info = {"LOW", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "HIGH"};
        return info;
    }

    public static String[] getAEEVCelsius() {
        String[] info = {"17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32"};
        return info;
    }

    public static String[] getNewAEEVCelsius() {
        String[] info = {"17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27"};
        return info;
    }


    public static String[] getFahrenheit() {
        String[] info = {"LOW", "63", "65", "67", "69", "71", "73", "75", "77", "79", "81", "83", "85", "87", "89", "HIGH"};
        return info;
    }

    public static String[] getAEEVFahrenheit() {
        String[] info = {"62", "63", "65", "67", "69", "71", "73", "75", "77", "79", "81", "83", "85", "87", "89", "90"};
        return info;
    }

    public static String[] getNewAEEVFahrenheit() {
        String[] info = {"62", "64", "66", "68", "70", "72", "74", "76", "78", "80", "82"};
        return info;
    }

    public static String[] getNewCelsius() {
        String[] info = {"LOW", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "HIGH"};
        return info;
    }


    public static String[] getNewFahrenheit() {
        String[] info = {"LOW", "62", "64", "66", "68", "70", "72", "74", "76", "78", "80", "82", "HIGH"};
        return info;
    }


    /**
     * Returns LOW, HIGH and "-" unchanged, turns boundary values into LOW/HIGH, and adds °C or °F
     * to anything else, e.g. type 0 and "24.0" give "24.0°C"; an unknown type adds no suffix.
     */
    public String setTempType(int type, String temp) {

        String tempString = temp;

        if (!tempString.equals("LOW") && !tempString.equals("HIGH") && !tempString.equals("-")) {

            // This call runs the subclass's convertLowHigh on an overriding instance, so the
            // boundary values follow its tables.
            String convertTemp = convertLowHigh(tempString);
            if (convertTemp != null) {
                tempString = convertTemp;
            } else {
                if (type == 0) {
                    tempString += "°C";
                }

                if (type == 1) {
                    tempString += "°F";
                }
            }
        }

        return tempString;
    }
}
