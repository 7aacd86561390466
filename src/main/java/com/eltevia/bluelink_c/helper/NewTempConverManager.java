/*
 * A subclass that keeps the base-class flow but uses the shorter 17–27 °C and 62–82 °F tables and
 * different hex encodings. Its convertLowHigh override is also the one the inherited setTempType
 * calls, so the boundaries become 16 or 61 and 28 or 83. In getHexToTemp and getTempToHex, code 6
 * is the lowest setting and each step adds 0.5 °C or 1 °F. The Heungsoo pair uses offsets of 14
 * and 56 instead, with 01 and FE for out-of-range values.
 */
package com.eltevia.bluelink_c.helper;

import android.content.Context;
import android.text.TextUtils;

public class NewTempConverManager extends ExistTempConvertManager {

    public NewTempConverManager() {
    }

    public NewTempConverManager(Context context) {
        super(context);
    }

    /**
     * It differs from the base-class method in its tables, in its numeric bounds in AEEV mode, and
     * in its search for the entry one degree above the value.
     */
    @Override
    public int convertTempTable(int type, String temp) {
        String[] convertList;
        String[] convertFahrenheitList;

        /* convert temp */
        if (isAeevMode()) {
            //AEEV model
            convertList = ExistTempConvertManager.getNewAEEVCelsius();
            convertFahrenheitList = ExistTempConvertManager.getNewAEEVFahrenheit();
            // temp must be a numeric string here. Values outside the bounds of the chosen unit
            // return the first or last index.
            float tempNo = Float.parseFloat(temp);
            // Fixed bounds of 17 and 27 °C or 62 and 82 °F are used, and any type other than 0 is
            // treated as Fahrenheit here.
            if (type == 0){
                if(tempNo < 17){
                    return 0;
                }else if(tempNo >27){
                    return convertList.length-1;
                }
            }else {
                if(tempNo < 62){
                    return 0;
                }else if(tempNo >82){
                    return convertFahrenheitList.length-1;
                }
            }

        } else {
            //not AEEV model
            convertList = ExistTempConvertManager.getNewCelsius();
            convertFahrenheitList = ExistTempConvertManager.getNewFahrenheit();

            // Boundary values such as "16.0" or "83" become LOW/HIGH for the exact match below.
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
        // The first and last entries match "LOW"/"HIGH" in non-AEEV mode and "17"/"27" or
        // "62"/"82" in AEEV mode.
        for (int i = 0; i < convertFahrenheitList.length; i++) {
            if (convertFahrenheitList[i].equals(temp)) {
                return i;  // return index temp
            }
        }
        // 예외처리
        float tempFloat = Float.parseFloat(temp);
        int target = 0;
        for (int i = 0; i < convertFahrenheitList.length; i++) {

            if (convertFahrenheitList[i].equals("LOW") || convertFahrenheitList[i].equals("HIGH")) {
                target = i;
                continue;
            }
            int currentTemp = Integer.parseInt(convertFahrenheitList[i]);

            // The table holds only even Fahrenheit values, so an odd value maps to the next one
            // up, e.g. "63": LOW sets 0, 62 doesn't match, and 64 equals 63 + 1, giving index 2.
            if (currentTemp == tempFloat + 1) {
                target = i;
                break;
            }
        }
        return target;
    }


    /**
     * The limits sit one step outside the new tables, matching what getHexToTemp returns in
     * non-AEEV mode when it clamps a value.
     */
    @Override
    public String convertLowHigh(String temp) {
        if (isAeevMode()) {
            return null;
        }

        String convertTemp = null;
        if (temp != null) {
            temp = temp.replace(".0", "");
        }
        if ("16".equals(temp) || "61".equals(temp)) {
            convertTemp = "LOW";
        } else if ("28".equals(temp) || "83".equals(temp)) {
            convertTemp = "HIGH";
        }

        return convertTemp;
    }

    /**
     * Codes 0 and 255 show "-". Other codes are offset by 6 and clamped: in AEEV mode to the table
     * ends, and otherwise to the LOW/HIGH values that convertLowHigh recognises.
     */
    @Override
    public String getHexToTemp(int type, String hex) {
        hex = hex.toUpperCase();
        hex = hex.replace("H", "");
        hex = getHexToDec(hex); // 16-> 10 진수
        int hexConvert = Integer.parseInt(hex);
        String indexTemp = "";
        boolean isTemp = isAeevMode();

        if(hexConvert == 0|| hexConvert == 255){
            indexTemp = "-";
        }else{
            if(type == 0){
                // 0.5도 취향 온도
                hexConvert = hexConvert - 6;
                // For example, code "10H" is 16, which gives 10 after the offset and then 17 + 5 =
                // 22.0.
                double itemp = 17.0 + (hexConvert) * 0.5;
                // For example, "01H" gives 17 - 2.5 = 14.5, which is clamped to 16.0 outside AEEV
                // mode.
                if(itemp < 17) {
                    itemp = isTemp ? 17.0 : 16.0;
                }else if(itemp > 27){
                    itemp = isTemp ? 27.0 : 28.0;
                }
                indexTemp = String.valueOf(itemp);
            }else if(type == 1){
                hexConvert = hexConvert - 6;
                // For example, "10H" gives 62 + 10 = 72.
                int itemp = 62 + hexConvert;
                if(itemp < 62) {
                    itemp = isTemp ? 62 : 61;
                }else if(itemp > 82){
                    itemp = isTemp ? 82 : 83;
                }
                indexTemp = String.valueOf(itemp);
            }
        }

        return indexTemp;
    }

    /**
     * It reads from the new 11-entry AEEV tables or the 13-entry non-AEEV tables, so the valid idx
     * range depends on the mode.
     */
    @Override
    public String getIndexTemp(int idx, int degreePosition) {
        String temp = "";
        String[] convertList;
        String[] convertFahrenheitList;

        if (isAeevMode()) {
            convertList = ExistTempConvertManager.getNewAEEVCelsius();
            convertFahrenheitList = ExistTempConvertManager.getNewAEEVFahrenheit();
        } else {
            convertList = ExistTempConvertManager.getNewCelsius();
            convertFahrenheitList = ExistTempConvertManager.getNewFahrenheit();
        }

        if (degreePosition == 0) {
            temp = convertList[idx];
        } else if (degreePosition == 1) {
            temp = convertFahrenheitList[idx];
        }

        return temp;
    }


    /**
     * Undoes getHexToTemp: "01" below the range, "FE" above it, and otherwise a two-digit code
     * starting at 06. Any type other than 0 or 1 returns "00".
     */
    @Override
    public String getTempToHex(int type, float tempF) {

        // Values of 160 and above are taken as tenths of a degree, e.g. 225 becomes 22.5.
        if (tempF >= 160) {
            tempF = tempF / 10;
        }
        String hex = "";
        int temp = 0;
        if (type == 0) {
            if(tempF < 17){
                return "01";
            }else if(tempF > 27){
                return "FE";
            }else{
                // For example, 22.0 gives (22 - 17) / 0.5 + 6 = 16, which is "10"; casting to int
                // truncates any fraction finer than 0.5.
                temp = (int)((tempF - 17) / 0.5 + 6);
            }
        } else if(type == 1){
            if(tempF < 62){
                return "01";
            }else if(tempF > 82){
                return "FE";
            }else{
                // For example, 72 gives 72 - 62 + 6 = 16, which is "10".
                temp = (int)(tempF - 62 + 6);
            }
        }

        hex = Integer.toHexString(temp).toUpperCase();
        hex = hex.length() < 2 ? "0" + hex : hex;
        return hex;
    }

    /**
     * Overloads the base-class int version rather than overriding it, so a call with an int
     * argument still reaches the inherited switch table. Any type other than 0 counts as
     * Fahrenheit.
     */
    public String getTempToHexHeungsoo(int type, float tempF) {

        String hex = "";
        int temp = 0;
        if (type == 0) {
            if(tempF < 15){
                return "01";
            }else if(tempF > 32){
                return "FE";
            }else{
                // For example, 22 gives (22 - 14) / 0.5 = 16, which is "10", the inverse of
                // getTempFromHexHeungsoo.
                temp = (int)(( tempF - 14) / 0.5f);
            }
        } else {
            if(tempF < 58){
                return "01";
            }else if(tempF > 92){
                return "FE";
            }else{
                // The fraction is dropped before subtracting, e.g. 72.0 gives 16, which is "10".
                temp = (int)(tempF) - 56;
            }
        }

        hex = Integer.toHexString(temp).toUpperCase();
        hex = hex.length() < 2 ? "0" + hex : hex;
        return hex;
    }

    /* AC temp dec 변환용 */
    @Override
    public String getTempFromHexHeungsoo(int type, String hexValue) {
        // As in the base class, only three-character values are read, with the first two
        // characters taken as hex.
        String str = "";
        if (!TextUtils.isEmpty(hexValue) && hexValue.length() == 3) {
            String realHex = hexValue.substring(0, 2);
            int tempInt = Integer.valueOf(realHex, 16);
            // Codes 01 and FE are the out-of-range codes written by getTempToHexHeungsoo.
            if(tempInt == 1){
                str = "LOW";
            }else if(tempInt == 254){
                str = "HIGH";
            }else if(tempInt == 255 || tempInt == 0) {
                str = "-";
            }else{
                if (type == 0) {
                    // For example, code 16 gives 22.0 °C, or 72.0 °F in the branch below.
                    str += (float) (tempInt * 0.5 + 14);
                } else {
                    str += (float) tempInt + 56;
                }
            }
        }
        return str;
    }
}
