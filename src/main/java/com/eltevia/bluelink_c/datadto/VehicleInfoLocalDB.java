/*
 * Holds one user's cached settings and server models for a single vehicle, and COLUMN_NAME
 * supplies the VEHICLE_INFO column names that BluelinkDatabaseHelper uses to build that table.
 */
package com.eltevia.bluelink_c.datadto;

import com.eltevia.bluelink_c.network.model.CarInfo;
import com.eltevia.bluelink_c.network.model.PassiveActionPreference;
import com.eltevia.bluelink_c.network.model.SpRemoteStart;
import com.eltevia.bluelink_c.network.model.TmuInfo;
import com.eltevia.bluelink_c.network.model.UserProfile;
import com.eltevia.bluelink_c.network.model.VehicleStatusResultG2;

public class VehicleInfoLocalDB {

    public String userId;
    public String carId;
    public String virtualKeyAssetId;
    /**
     * An int, matching the INTEGER column that IS_NOT_SHOW_POPUP names.
     */
    public int    dontShowEngineStartOption;
    public PassiveActionPreference passiveActionPreference;
    public UserProfile userProfile;
    public SpRemoteStart engineStartOption;
    public VehicleStatusResultG2 vehicleStatus;
    public TmuInfo tmuInfo;
    public CarInfo carInfo;
    public String expiryInfo;




    /**
     * Most names equal the field names above, but BLE_PASSIVE_ACTION_PREF maps to "preference"
     * rather than passiveActionPreference, and sendPhoneName, svmInfo, profileImage and
     * powerSavingReceived have no field here. The constants are compile-time constants, so they
     * are reachable as COLUMN_NAME.X without an enclosing instance.
     */
    public class COLUMN_NAME {
        public static final String USER_ID            = "userId";
        public static final String CAR_ID             = "carId";
        public static final String VIRTUAL_KEY_ASSET_ID = "virtualKeyAssetId";
        public static final String SEND_PHONE_NAME = "sendPhoneName";
        public static final String IS_NOT_SHOW_POPUP = "dontShowEngineStartOption";
        public static final String BLE_PASSIVE_ACTION_PREF = "preference";
        public static final String USER_PROFILE = "userProfile";
        public static final String ENGINE_START_OPTION = "engineStartOption";
        public static final String VEHICLE_STATUS = "vehicleStatus";
        public static final String TMU_INFO = "tmuInfo";
        public static final String CAR_INFO = "carInfo";
        public static final String EXPIRYINFO = "expiryInfo";
        public static final String SVM_INFO = "svmInfo";
        public static final String PROFILE_IMAGE = "profileImage";
        public static final String IS_POWERSAVING_RECEIVED= "powerSavingReceived";
    }




}
