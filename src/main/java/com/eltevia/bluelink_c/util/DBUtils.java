/*
 * Reads and writes per-vehicle fields of the local store for whichever user, VIN and car ID are
 * currently selected. Most methods first pull selectedUserID, selectedVin and ccspCarId from
 * PreferenceUtil, then pass that triple and a field name to BluelinkModel's selectVehicleTable,
 * selectIntVehicleTable, updateVehicleTable or updateVehicleInfo. Object-valued fields travel as
 * JSON, with setters turning objects into strings through Gson and getters parsing them back into
 * the matching model class, while flag fields travel as 1 or 0. The selection preferences must be
 * set before these calls, since they take no vehicle arguments of their own; the few methods with
 * explicit IDs go straight to BluelinkModel.
 */
package com.eltevia.bluelink_c.util;

import android.content.Context;

import com.google.gson.Gson;
import com.eltevia.bluelink_c.datadto.BluelinkModel;
import com.eltevia.bluelink_c.datadto.UserInfoLocalDB;
import com.eltevia.bluelink_c.datadto.Vehicle;
import com.eltevia.bluelink_c.datadto.VehicleInfoLocalDB;
import com.eltevia.bluelink_c.network.model.CarInfo;
import com.eltevia.bluelink_c.network.model.PassiveActionPreference;
import com.eltevia.bluelink_c.network.model.SVMVhcLocRes;
import com.eltevia.bluelink_c.network.model.SpRemoteStart;
import com.eltevia.bluelink_c.network.model.TmuInfo;
import com.eltevia.bluelink_c.network.model.UserProfile;
import com.eltevia.bluelink_c.network.model.VehicleStatusResultG2;

import java.util.ArrayList;

/**
 * Holds only static helpers and no state; the static synchronized methods all lock the DBUtils
 * class object, so they exclude one another but not the unsynchronized getters and setters.
 */
public class DBUtils {

    /**
     * Parses the stored carInfo JSON into a CarInfo; Gson yields null when the stored string is
     * null or empty, so callers must handle a missing value.
     */
    public static CarInfo getCarInfo(Context context) {
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        String selectCarInfo = BluelinkModel.getInst(context).selectVehicleTable(selectedUserID, selectedVin, ccspCarId, "carInfo");
        return new Gson().fromJson(selectCarInfo, CarInfo.class);
    }

    /**
     * Reads the flag through selectIntVehicleTable, which returns a boolean for the value that
     * updateDontShow_EngineStartOption writes as 1 or 0.
     */
    public static boolean getDontShow_EngineStartOption(Context context) {
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        return BluelinkModel.getInst(context).selectIntVehicleTable(selectedUserID, selectedVin, ccspCarId, "dontShowEngineStartOption");
    }

    /**
     * Counterpart of updateEngineStartOption: the engineStartOption field holds Gson JSON of an
     * SpRemoteStart and is parsed back into one here.
     */
    public static SpRemoteStart getEngineStartOption(Context context) {
        Logger.d("DBUtil", "getEngineStartOption()");
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        String selectedEngineStartOption = BluelinkModel.getInst(context).selectVehicleTable(selectedUserID, selectedVin, ccspCarId, "engineStartOption");
        return new Gson().fromJson(selectedEngineStartOption, SpRemoteStart.class);
    }

    /**
     * Returns the expiryInfo field as the raw stored string, with no parsing.
     */
    public static String getExpireDate(Context context) {
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        return BluelinkModel.getInst(context).selectVehicleTable(selectedUserID, selectedVin, ccspCarId, "expiryInfo");
    }

    /**
     * Reads the preference field written by savePassiveActionPreference and parses it as
     * PassiveActionPreference JSON.
     */
    public static PassiveActionPreference getPassiveActionPreference(Context context) {
        Logger.v("DBUtils", "getPassiveActionPreference");
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        String preference = BluelinkModel.getInst(context).selectVehicleTable(selectedUserID, selectedVin, ccspCarId, "preference");
        return new Gson().fromJson(preference, PassiveActionPreference.class);
    }

    /**
     * Reads the flag set by setPowerSavingReceived, where true is stored as 1 and false as 0.
     */
    public static boolean getPowerSavingReceived(Context context) {
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        return BluelinkModel.getInst(context).selectIntVehicleTable(selectedUserID, selectedVin, ccspCarId, "powerSavingReceived");
    }

    /**
     * Returns profileImage exactly as setProfileImage stored it; neither side has a JSON step.
     */
    public static String getProfileImage(Context context) {
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        return BluelinkModel.getInst(context).selectVehicleTable(selectedUserID, selectedVin, ccspCarId, "profileImage");
    }

    /**
     * Same raw-string pairing as getProfileImage, for the sendPhoneName field written by
     * setSendPhoneName.
     */
    public static String getSendPhoneName(Context context) {
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        return BluelinkModel.getInst(context).selectVehicleTable(selectedUserID, selectedVin, ccspCarId, "sendPhoneName");
    }

    /**
     * Parses svmInfo, which setSvmInfo writes as Gson JSON of an SVMVhcLocRes.
     */
    public static SVMVhcLocRes getSvmInfo(Context context) {
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        return new Gson().fromJson(BluelinkModel.getInst(context).selectVehicleTable(selectedUserID, selectedVin, ccspCarId, "svmInfo"), SVMVhcLocRes.class);
    }

    /**
     * Parses tmuInfo as TmuInfo JSON; setTmuInfo stores the caller's string unchanged, so that
     * string must already be TmuInfo JSON or Gson throws here.
     */
    public static TmuInfo getTmuInfo(Context context) {
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        String tmuInfo = BluelinkModel.getInst(context).selectVehicleTable(selectedUserID, selectedVin, ccspCarId, "tmuInfo");
        return new Gson().fromJson(tmuInfo, TmuInfo.class);
    }

    /**
     * Looks up user data by the given ID rather than by the selected one.
     */
    public static UserInfoLocalDB getUserInfoLocalDB(Context context, String userID) {
        return BluelinkModel.getInst(context).selectUserInfo(userID);
    }

    /**
     * Shares the class lock with saveUserProfile, so this read cannot interleave with a profile
     * write made through this class.
     */
    public static synchronized UserProfile getUserProfile(Context context) {
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        String selectedUserProfile = BluelinkModel.getInst(context).selectVehicleTable(selectedUserID, selectedVin, ccspCarId, "userProfile");
        return new Gson().fromJson(selectedUserProfile, UserProfile.class);
    }

    /**
     * Fetches the whole vehicle record for an explicit key triple; the save methods call it with
     * the selected triple to test that the record exists.
     */
    public static VehicleInfoLocalDB getVehicleLocalDB(Context context, String userID, String vin, String ccspCarId) {
        return BluelinkModel.getInst(context).selectVehicleTable(userID, vin, ccspCarId);
    }

    /**
     * Parses the vehicleStatus field written by saveVehicleStatusResult into a
     * VehicleStatusResultG2.
     */
    public static VehicleStatusResultG2 getVehicleStatusResult(Context context) {
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        String selectedVehicleStatusResult = BluelinkModel.getInst(context).selectVehicleTable(selectedUserID, selectedVin, ccspCarId, "vehicleStatus");
        return new Gson().fromJson(selectedVehicleStatusResult, VehicleStatusResultG2.class);
    }

    /**
     * Lists vehicles for a given user ID and user type, independent of the current selection.
     */
    public static ArrayList<Vehicle> getVehicles(Context context, String userID, String userType) {
        return BluelinkModel.getInst(context).selectVehicleInfoList(userID, userType);
    }

    /**
     * Returns false without writing when no vehicle record exists for the selected triple;
     * otherwise stores the preference as JSON and returns what updateVehicleTable reports.
     */
    public static synchronized boolean savePassiveActionPreference(Context context, PassiveActionPreference passiveActionPreference) {
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        // The existence check and the update run under the same class lock, so no other
        // synchronized DBUtils call can slip between them.
        if (getVehicleLocalDB(context, selectedUserID, selectedVin, ccspCarId) == null) {
            return false;
        }
        return BluelinkModel.getInst(context).updateVehicleTable(selectedUserID, selectedVin, ccspCarId, "preference", new Gson().toJson(passiveActionPreference));
    }

    /**
     * Same guard-then-write sequence as savePassiveActionPreference, for the userProfile field
     * read by getUserProfile.
     */
    public static synchronized boolean saveUserProfile(Context context, UserProfile userProfile) {
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        if (getVehicleLocalDB(context, selectedUserID, selectedVin, ccspCarId) == null) {
            return false;
        }
        return BluelinkModel.getInst(context).updateVehicleTable(selectedUserID, selectedVin, ccspCarId, "userProfile", new Gson().toJson(userProfile));
    }

    /**
     * Same guard-then-write sequence, storing the status as JSON in vehicleStatus for
     * getVehicleStatusResult.
     */
    public static synchronized boolean saveVehicleStatusResult(Context context, VehicleStatusResultG2 vehicleStatusResult) {
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        if (getVehicleLocalDB(context, selectedUserID, selectedVin, ccspCarId) == null) {
            return false;
        }
        return BluelinkModel.getInst(context).updateVehicleTable(selectedUserID, selectedVin, ccspCarId, "vehicleStatus", new Gson().toJson(vehicleStatusResult));
    }

    /**
     * Writes the flag as an int, true as 1 and false as 0, through updateVehicleInfo rather than
     * updateVehicleTable; there is no existence check and no result is returned.
     */
    public static synchronized void setPowerSavingReceived(Context context, boolean received) {
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        BluelinkModel.getInst(context).updateVehicleInfo(selectedUserID, selectedVin, ccspCarId, "powerSavingReceived", received ? 1 : 0);
    }

    /**
     * Stores the string as is and discards updateVehicleTable's result, so a failed write goes
     * unnoticed by the caller.
     */
    public static void setProfileImage(Context context, String profileImage) {
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        BluelinkModel.getInst(context).updateVehicleTable(selectedUserID, selectedVin, ccspCarId, "profileImage", profileImage);
    }

    public static void setSendPhoneName(Context context, String sendPhoneName) {
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        BluelinkModel.getInst(context).updateVehicleTable(selectedUserID, selectedVin, ccspCarId, "sendPhoneName", sendPhoneName);
    }

    /**
     * Serializes with Gson before storing; a null svmInfo becomes the JSON text null, which
     * getSvmInfo parses back to null.
     */
    public static void setSvmInfo(Context context, SVMVhcLocRes svmInfo) {
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        String json = new Gson().toJson(svmInfo);
        BluelinkModel.getInst(context).updateVehicleTable(selectedUserID, selectedVin, ccspCarId, "svmInfo", json);
    }

    /**
     * Unlike setSvmInfo, takes a ready-made string and stores it without serializing.
     */
    public static void setTmuInfo(Context context, String tmuInfo) {
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        BluelinkModel.getInst(context).updateVehicleTable(selectedUserID, selectedVin, ccspCarId, "tmuInfo", tmuInfo);
    }

    /**
     * Inserts user data under an explicit user ID and passes back insertUserInfo's boolean result.
     */
    public static boolean setUserInfoLocalDB(Context context, String userID, UserInfoLocalDB userInfoLocalDB) {
        return BluelinkModel.getInst(context).insertUserInfo(userID, userInfoLocalDB);
    }

    /**
     * Inserts a full vehicle record for an explicit key triple and returns insertVehicleInfo's
     * result.
     */
    public static boolean setVehicleLocalDB(Context context, String userID, String vin, String ccspCarId, VehicleInfoLocalDB vehicleInfoLocalDB) {
        return BluelinkModel.getInst(context).insertVehicleInfo(userID, vin, ccspCarId, vehicleInfoLocalDB);
    }

    /**
     * Stores the don't-show choice as 1 or 0 for getDontShow_EngineStartOption to read.
     */
    public static synchronized void updateDontShow_EngineStartOption(Context context, boolean dontShow) {
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        BluelinkModel.getInst(context).updateVehicleInfo(selectedUserID, selectedVin, ccspCarId, "dontShowEngineStartOption", dontShow ? 1 : 0);
    }

    /**
     * Serializes the start options to JSON for getEngineStartOption; unlike the save methods, it
     * does not check that a record exists and returns nothing.
     */
    public static synchronized void updateEngineStartOption(Context context, SpRemoteStart spRemoteStart) {
        PreferenceUtil instance = PreferenceUtil.getInstance(context);
        String selectedUserID = instance.getPreference("selectedUserID");
        String selectedVin = instance.getPreference("selectedVin");
        String ccspCarId = instance.getPreference("ccspCarId");
        BluelinkModel.getInst(context).updateVehicleTable(selectedUserID, selectedVin, ccspCarId, "engineStartOption", new Gson().toJson(spRemoteStart));
    }
}
