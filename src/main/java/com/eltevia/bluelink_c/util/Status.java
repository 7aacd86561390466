/*
 * Keeps the user's login ID, password and a vehicle status index in one private SharedPreferences
 * file, with a static setter and getter for each key that each take a Context. Setters write
 * through commit, so the value has been written when they return, and getters fall back to an
 * empty string or 0 when the key was never set. The class also holds static debug and test flags
 * and a log tag and path.
 */
package com.eltevia.bluelink_c.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Status {

    public static final boolean isDebug = false;

    public static final String TAG = "Status";
    public static final String LOGPATH = "./";

    /**
     * Unlike isDebug, this flag is not final, so callers can switch it at runtime.
     */
    public static boolean isTest = false;

    /**
     * Name of the preferences file shared by every accessor here; changing it makes previously
     * saved values unreachable.
     */
    private static final String PREFER_NAME_STATUS_DATA = "BluelinkCNStatusData";

    private static final String PREFER_STATUS_KEY_ID = "id";
    private static final String PREFER_STATUS_KEY_PW = "pw";
    private static final String PREFER_STATUS_KEY_PHONE_NUM = "phoneNumber";
    private static final String PREFER_STATUS_KEY_VIN_INDEX = "vehicleStatusIndex";

    // 설정 정보 ID 설정, 가져오기
    public static void setUserID(Context context, String aId) {
        // MODE_PRIVATE limits the file to this app.
        SharedPreferences pref = context.getSharedPreferences(PREFER_NAME_STATUS_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editZipCode = pref.edit();

        try {
            editZipCode.putString(PREFER_STATUS_KEY_ID, aId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // commit writes synchronously on the calling thread, so this should not run where blocking
        // matters.
        editZipCode.commit();
    }

    public static String getUserID(Context context) {
        String aIntentId = "";

        SharedPreferences pref = context.getSharedPreferences(PREFER_NAME_STATUS_DATA, Context.MODE_PRIVATE);
        try {
            // Returns an empty string when no ID has been saved.
            aIntentId = pref.getString(PREFER_STATUS_KEY_ID, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return aIntentId;
    }

    // 설정 정보 PW 설정, 가져오기
    public static void setPassword(Context context, String aPw) {
        SharedPreferences pref = context.getSharedPreferences(PREFER_NAME_STATUS_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editZipCode = pref.edit();

        try {
            editZipCode.putString(PREFER_STATUS_KEY_PW, aPw);
        } catch (Exception e) {
            e.printStackTrace();
        }

        editZipCode.commit();
    }

    public static String getPassword(Context context) {
        String aIntentPw = "";

        SharedPreferences pref = context.getSharedPreferences(PREFER_NAME_STATUS_DATA, Context.MODE_PRIVATE);
        try {
            // An empty result means either no password was saved or an empty one was.
            aIntentPw = pref.getString(PREFER_STATUS_KEY_PW, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return aIntentPw;
    }

    public static void setVehicleStatusIndex(Context context, int value) {
        SharedPreferences pref = context.getSharedPreferences(PREFER_NAME_STATUS_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editVinIndex = pref.edit();

        // Any int is stored as given.
        editVinIndex.putInt(PREFER_STATUS_KEY_VIN_INDEX, value);
        editVinIndex.commit();
    }

    public static int getVehicleStatusIndex(Context context) {

        int vinIndex = 0;

        SharedPreferences pref = context.getSharedPreferences(PREFER_NAME_STATUS_DATA, Context.MODE_PRIVATE);
        try {
            // A never-set index reads as 0, the same as a stored 0, so the two cases cannot be
            // told apart.
            vinIndex = pref.getInt(PREFER_STATUS_KEY_VIN_INDEX, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vinIndex;
    }

}
