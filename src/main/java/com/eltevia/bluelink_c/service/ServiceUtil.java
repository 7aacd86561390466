/*
 * Static helpers that derive vehicle and account facts from stored data. The vehicle style code
 * comes from the CarInfo model type, and vehicle type and the BLE flag come from the stored
 * TmuInfo. Account checks compare the "selectedUserID" and "bleUserID" preferences. Remote TMS
 * control depends on the CCSP car id, the expiry date and the TMS flag. Context overloads first
 * load the record through DBUtils, then apply the same logic as the record overloads.
 */
package com.eltevia.bluelink_c.service;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.eltevia.bluelink_c.network.model.CarInfo;
import com.eltevia.bluelink_c.network.model.TmuInfo;
import com.eltevia.bluelink_c.network.model.UserProfileOption;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.PreferenceUtil;
import com.eltevia.bluelink_c.util.Util;

import java.util.Date;

public class ServiceUtil {
    public static String TAG = "ServiceUtil";

    /**
     * Model types 1, 2 and 3 map to 10, 11 and 12, and any other type maps to 9; for example,
     * model type 0 gives 9.
     */
    public static int getVehicleStyle(Context mContext) {
        CarInfo carInfo = DBUtils.getCarInfo(mContext);

        if (carInfo.getModelType() == 1)
            return 10;
        else if (carInfo.getModelType() == 2)
            return 11;
        else if (carInfo.getModelType() == 3)
            return 12;
        else
            return 9;

    }

    public static int getVehicleStyle(CarInfo carInfo) {
        if (carInfo.getModelType() == 1)
            return 10;
        else if (carInfo.getModelType() == 2)
            return 11;
        else if (carInfo.getModelType() == 3)
            return 12;
        else
            return 9;
    }

    /**
     * Returns -1 when no TmuInfo is stored, otherwise the stored vehicle type.
     */
    public static int getVehicleType(Context mContext) {
        TmuInfo tmuInfo = DBUtils.getTmuInfo(mContext);
        if (tmuInfo == null)
            return -1;
        return tmuInfo.getVehicleType();
    }

    public static int getVehicleType(TmuInfo tmuInfo) {
        if (tmuInfo == null)
            return -1;
        return tmuInfo.getVehicleType();
    }

    public static boolean isBleVehicleType(Context mContext) {
        TmuInfo tmuInfo = DBUtils.getTmuInfo(mContext);
        if (tmuInfo == null)
            return false;
        // Only a bleFunc of exactly 1 counts as a BLE vehicle; 0, 2 or any other value gives
        // false.
        return tmuInfo.bleFunc == 1 ? true : false;
    }

    /**
     * Returns true when either stored id is empty, otherwise whether the two ids match. For
     * example, a selected id "a" with an empty BLE id gives true.
     */
    public static boolean isFirstAccount(Context mContext) {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);

        String selectedUserID = preferenceUtil.getPreference("selectedUserID");
        String bleUserID = preferenceUtil.getPreference("bleUserID");

        if (TextUtils.isEmpty(selectedUserID))
            return true;

        if (TextUtils.isEmpty(bleUserID))
            return true;

        return selectedUserID.equals(bleUserID);

    }

    /**
     * An empty stored BLE user id always gives false, even when usreID is empty too.
     */
    public static boolean isSamePrevAccount(Context mContext, String usreID) {

        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);
        String bleUserID = preferenceUtil.getPreference("bleUserID");

        Logger.d("check isSamePrevAccount : " + usreID + ", " + bleUserID);
        if (TextUtils.isEmpty(bleUserID))
            return false;
        else if (bleUserID.equals(usreID))
            return true;
        else
            return false;
    }

    /**
     * On CCSP the result needs a non-empty CCSP car id, a valid expiry date and the TMS flag;
     * otherwise only the last two. A missing expiry date always gives false.
     */
    public static boolean isTMSControlAvailable(Context mContext) {
        boolean hasCCSPCarID = false;
        if (BluelinkApp.isCCSP()) {
            hasCCSPCarID = !TextUtils.isEmpty(BluelinkApp.getSelectedCarInfo().getCcspCarID());
        }

        String exprireDate = DBUtils.getExpireDate(mContext);

        boolean isValidExprieData = false;

        if (!TextUtils.isEmpty(exprireDate))
            isValidExprieData = isValidExpireDate(Util.getDateFormat(exprireDate));

        boolean tms = DBUtils.getTmuInfo(mContext).isTmsAvailable();

        Logger.i("isTMSControlAvailable", "hasCCSPCarID : " + hasCCSPCarID + ", validDate : " + isValidExprieData + ", tms : " + tms);
        if (BluelinkApp.isCCSP())
            return !hasCCSPCarID ? false : !isValidExprieData ? false : tms;
        else
            return !isValidExprieData ? false : tms;

    }

    /**
     * 현재 시간이 만료~ 오늘 날짜 사이에 있는지,,
     */
    public static boolean isValidExpireDate(Date d) {
        // True while the expiry is still ahead, or when it falls on today's local date, so the
        // whole expiry day counts even after the exact time has passed.
        return new Date().before(d) || DateUtils.isToday(d.getTime());
    }

    public static boolean isUserProfileAvailable(Context mContext) {

        TmuInfo tmuInfo = DBUtils.getTmuInfo(mContext);

        if (tmuInfo == null)
            return false;

        UserProfileOption option = tmuInfo.userProfileOption;

        if (option == null)
            return false;

        // True as soon as any of the ten option fields equals 1, checked in order. A missing
        // TmuInfo or option record gives false.
        return option.laneFollowingAssist == 1 ? true : option.blindSpotSafety == 1 ? true : option.autoLock == 1 ? true : option.autoUnlock == 1 ? true :
                option.walkAwayLock == 1 ? true : option.hornFeedback == 1 ? true : option.smartTrunk == 1 ? true : option.seatSteering == 1 ? true :
                        option.welcomeEnableonDoorUnlock == 1 ? true : option.welcomeEnableonDriverApproach == 1 ? true : false;

    }

}
