/*
 * Wraps the digital-key SDK in one process-wide object that handles both server requests (device,
 * asset, virtual key, policy and key sharing) and BLE actions sent to the selected car. Each
 * outgoing BLE request builds an Action through ActionManager, sends it with performAction to an
 * asset id, and turns the reply bytes into listener or callback calls. Incoming traffic reaches
 * the single SDK listener installed by the constructor, and acknowledgements are routed by their
 * first byte to status, profile, region, calibration and power-saving handlers. After an
 * authentication outside registration, a chain sends the profile, then preferences, then user and
 * phone names, and only then reports onAssetAuthenticated.
 */
package com.eltevia.bluelink_c.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.KeystoneSDK;
import com.obteria.keystoneapi.models.Action;
import com.obteria.keystoneapi.models.ConnectionState;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.models.Policy;
import com.obteria.keystoneapi.models.VirtualKey;
import com.obteria.keystoneapi.util.VirtualKeyFilter;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ble.ActionManager;
import com.eltevia.bluelink_c.ble.DataUtil;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.network.model.BaseModel;
import com.eltevia.bluelink_c.network.model.BleSendUserData;
import com.eltevia.bluelink_c.network.model.PassiveActionPreference;
import com.eltevia.bluelink_c.network.model.SpRemoteStart;
import com.eltevia.bluelink_c.network.model.UserProfile;
import com.eltevia.bluelink_c.network.model.VehicleStatusG2;
import com.eltevia.bluelink_c.network.model.VehicleStatusInfo;
import com.eltevia.bluelink_c.network.model.VehicleStatusResultG2;
import com.eltevia.bluelink_c.service.ServiceUtil;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.common.DialogActivity;
import com.eltevia.bluelink_c.ui.common.PopupActivity;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.PreferenceUtil;
import com.eltevia.bluelink_c.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only getInstance can create this class, because the constructor is private. That constructor is
 * also where the SDK listener is installed, so every connection change and acknowledgement from
 * the SDK lands in this one object and in whatever listeners are registered on it at that moment.
 */
public class KeystoneManager {
    public static final String TAG = "BlueLink_KeystoneManager";
    /**
     * Created lazily on the first getInstance call and never replaced afterwards. The Context
     * passed on that first call is the one later used for database, preference, string and
     * startActivity calls.
     */
    private static KeystoneManager instance;
    /**
     * Asset id recorded by doWhenAuthenticated. The profile, preference and user-name callbacks
     * read it later to address their follow-up actions and to report onAssetAuthenticated. It must
     * therefore be set before that chain starts, and a newer authentication overwrites it for any
     * callbacks still pending.
     */
    private String AuthenticationdAssetId;
    /**
     * Keys of the property map that registerUserDevice sends to the SDK. The name key carries
     * Build.MODEL, or Unknown when that is empty. The os key carries the fixed value A, and the
     * userEmail key carries the address the caller passes in.
     */
    public static final String DEVICE_PROPERTY_MODLE_NAME = "name";
    public static final String DEVICE_PROPERTY_MODLE_OS = "os";
    public static final String DEVICE_PROPERTY_USER_EMAIL = "userEmail";
    /**
     * Context captured once in the constructor and shared by every handler. It need not be an
     * Activity, which is why popupWindow and dialogActivity add FLAG_ACTIVITY_NEW_TASK before
     * calling startActivity.
     */
    private Context context;
    /**
     * Receives connection, registration, calibration and error events. Every call site checks it
     * for null first, so leaving it unset simply drops those events instead of failing.
     */
    private KeystoneConnectedListener keystoneConnectedListener;
    /**
     * Overwritten with each state the SDK reports, before the switch in didChangeConnectionState
     * runs. It therefore also tracks states that have no case there. It starts as disconnected
     * until the first report arrives.
     */
    public ConnectionState currentConnectionState = ConnectionState.ASSET_DISCONNECTED;
    private KeystoneSDK keystoneSDK;
    /**
     * Set by a successful registerAsset and cleared by a failed one. While true, the next
     * authenticated state calls onAssetRegister and then clears the flag, instead of starting the
     * profile chain. The flag also gates whether didReceiveError is forwarded to the listener.
     */
    public boolean isRegisterAsset = false;
    /**
     * Created on the first setAuthenticationHeader call and reused after that. Each later call
     * overwrites its single access-token entry and hands the same map to the SDK again.
     */
    private HashMap<String, String> header;
    /**
     * Called from worker threads started by the passive vehicle-status and user-profile handlers,
     * so implementations must not assume the main thread. When it is null, those updates are only
     * logged.
     */
    private KeystoneReceivePassiveDataListener receivePassiveDataListener;
    private OnChangeRegionListener regionListener;
    /**
     * Used only by the acknowledgement handler for action ids 1 to 6, 9 and 10. The
     * performAction_* methods report through the listener argument they are given instead of
     * through this field.
     */
    private KeystoneActionResultListener actionListener;

    public interface OnChangeRegionListener {

        /**
         * Receives the code parsed from a region-notification acknowledgement (action 139), before
         * any popup or dialog for that code is started. It also receives any value passed to
         * changeRegion.
         */
        void onChangeRegion(int regionCode);
    }

    public interface KeystoneReceivePassiveDataListener {

        /**
         * senderDeviceID comes from getDeviceID, so it can be an empty string if the SDK failed to
         * supply one. This is called on a background thread, and only when parsing produced a
         * non-null status.
         */
        void onReceiveVehicleStatus(VehicleStatusInfo statusInfo, String senderDeviceID);

        /**
         * Called on a background thread, after the parsed profile has already been saved with
         * DBUtils.saveUserProfile. A listener that reads the database therefore sees the new
         * profile.
         */
        void onReceiveUserProfile(UserProfile userProfile);
    }

    /**
     * Mirrors the SDK connection life cycle and adds registration, calibration and error outcomes.
     * Each method is invoked from the SDK listener callbacks, and only while a listener is set.
     */
    public interface KeystoneConnectedListener {
        void onAssetConnecting(String assetId);

        void onAssetConnected(String assetId);

        void onAssetDisconnected(String assetId);

        /**
         * Not raised directly by the authenticated connection state. It fires only when the final
         * user-and-phone-name action of the post-authentication chain succeeds, so a failure at
         * that last step leaves it unsent.
         */
        void onAssetAuthenticated(String assetId);

        /**
         * Raised instead of running the post-authentication chain when an authenticated state
         * arrives while isRegisterAsset is true. The flag is cleared right after this call.
         */
        void onAssetRegister(String assetId);

        /**
         * Both calibration callbacks come from acknowledgement 133 when byte 0 of the converted
         * payload is 0x01. Byte 5 equal to 0x01 gives success and 0x02 gives failure; any other
         * byte 5 only logs.
         */
        void onCalibrationSuccess();

        void onCalibrationFail();

        /**
         * Forwarded only while isRegisterAsset is true. SDK errors that arrive outside
         * registration are logged and go no further.
         */
        void onReceivedError(KeystoneErrorType keystoneErrorType);
    }

    /**
     * 액션 결과
     */
    public interface KeystoneActionResultListener {
        /**
         * From the performAction_* methods the two arguments are action.id and action.name. The
         * acknowledgement path instead passes the numeric action id as text together with an empty
         * name.
         */
        void onActionSuccess(String actionId,String actionName);
        /**
         * errorCode is the BLE error code read from the parsed reply. It is -1 where a method
         * could not parse the reply at all.
         */
        void onActionError(String actionId,String actionName,int errorCode);
        /**
         * Used when the SDK call itself reports an error or throws, as opposed to the car
         * answering with a failure. Most callers pass action.id here.
         */
        void onActionKeystoneCallbackError(String actionName);
    }


    /**
     * Synchronized so that two threads calling it for the first time cannot both construct an
     * instance. Later calls ignore their context argument and return the existing object.
     */
    public static synchronized KeystoneManager getInstance(Context context) {
        if (instance == null) {
            instance = new KeystoneManager(context);
        }
        return instance;
    }

    /**
     * Binds the SDK singleton, points it at the configured cloud server and installs the listener,
     * in that order. A KeystoneException at any step skips the remaining steps and is only logged.
     * The instance still exists afterwards, possibly with no server URL or listener set.
     */
    private KeystoneManager(Context con) {

        try {
            context = con;
            keystoneSDK = KeystoneSDK.getInstance(context);
            String sdkVersion = keystoneSDK.getSDKVersion();
            keystoneSDK.setKeystoneServerUrl(AppConfig.ServerUrl.OBTERIA_CLOUD_SERVER);

            logcat("Obteria KeystoneManager Contructor");
            logcat("Obteria SDK version : "+ sdkVersion);
            logcat("Obteria Cloud Server : "+AppConfig.ServerUrl.OBTERIA_CLOUD_SERVER);


            // The listener installed here is the only route by which connection states and
            // acknowledgements reach this class. Nothing else in the class installs it.
            setKeystoneListener(context);

        } catch (KeystoneException e) {
            Logger.e("KeystoneManager Init Error, errorCode=" + e.getErrorCode() + e.getMessage());
        }
    }

    /**
     * First link of the post-authentication chain. Whatever the outcome of the profile action, it
     * loads the stored passive-action preferences and sends them to the authenticated asset, so a
     * profile failure never stops the chain.
     */
    private KeystoneCallback<byte[]> sendUserProfileCallback = new KeystoneCallback<byte[]>() {
        @Override
        public void Success(byte[] result) {

            PassiveActionPreference passiveActionPreference = DBUtils.getPassiveActionPreference(context);
            performAction_SET_PREFERENCE(passiveActionPreference, AuthenticationdAssetId, sendBleSettingCallback);
        }

        @Override
        public void Error(KeystoneException exception) {

            PassiveActionPreference passiveActionPreference = DBUtils.getPassiveActionPreference(context);
            performAction_SET_PREFERENCE(passiveActionPreference, AuthenticationdAssetId, sendBleSettingCallback);
        }

    };
    /**
     * Second link of the chain. It builds the user data from this device id, the selected user id
     * kept in preferences, that user's name from the local database and the Bluetooth adapter
     * name. It then sends them with the final callback.
     */
    private KeystoneCallback<byte[]> sendBleSettingCallback = new KeystoneCallback<byte[]>() {
        @Override
        public void Success(byte[] result) {

            // This adapter name is the phone name that performAction_SET_USER_AND_PHONE_NAME later
            // stores with DBUtils.setSendPhoneName once the action succeeds.
            String phoneName = BluetoothAdapter.getDefaultAdapter().getName();

            BleSendUserData bleSendUserData = new BleSendUserData();
            bleSendUserData.setDeviceID(getDeviceID());
            String currentUserID = PreferenceUtil.getInstance(context).getPreference("selectedUserID");
            // Requires the local database to hold info for the selected user id. The name is read
            // from its userInfo_CCSP part.
            bleSendUserData.setUserName(DBUtils.getUserInfoLocalDB(context, currentUserID).userInfo_CCSP.getName());
            bleSendUserData.setPhoneName(phoneName);
            bleSendUserData.setCcspId(currentUserID);

            performAction_SET_USER_AND_PHONE_NAME(bleSendUserData, AuthenticationdAssetId, sendCCSPUserIdCallback);
        }

        @Override
        public void Error(KeystoneException exception) {
            exception.printStackTrace();
            Logger.v("BlueLink_KeystoneManager", "performAction_SET_PREFERENCE Error");
            // Calls its own Success with null so that a failed preference send still goes on to
            // the user-and-phone-name step. Success never reads its argument, so null is harmless
            // there.
            Success(null);
        }

    };
    /**
     * Last link of the chain. Only its success raises onAssetAuthenticated with the stored asset
     * id. An error is printed, and the listener then hears nothing about authentication for this
     * connection.
     */
    private KeystoneCallback<byte[]> sendCCSPUserIdCallback = new KeystoneCallback<byte[]>() {
        @Override
        public void Success(byte[] result) {
            Logger.v(TAG, "performAction_SET_USER_CCSP_ID passive SUCCESS");
            if(keystoneConnectedListener != null){
                keystoneConnectedListener.onAssetAuthenticated(AuthenticationdAssetId);
            }
        }

        @Override
        public void Error(KeystoneException exception) {
            Logger.v(TAG, "performAction_SET_USER_CCSP_ID passive Error");
            exception.printStackTrace();
        }
    };

    /**
     * 필수 리스너
     */
    private void setKeystoneListener(final Context context) {
        // If setListener throws, the exception is printed and no connection or acknowledgement
        // events reach this class at all.
        try {
            keystoneSDK.setListener(new KeystoneSDK.Listener() {
                @Override
                public void didChangeConnectionState(String assetId, ConnectionState connectionState, KeystoneErrorType errorType) {
                    currentConnectionState = connectionState;
                    Logger.e(TAG, "didChangeConnectionState() assetId=" + assetId + ", currentConnectionState=" + currentConnectionState.name());

                    // States without a case here only update currentConnectionState and log.
                    switch (connectionState) {
                        case ASSET_CONNECTING:
                            showDebugToast(context, "ASSET_CONNECTING");
                            Logger.e(TAG, "BLE ASSET_CONNECTING");
                            if (keystoneConnectedListener != null) {
                                keystoneConnectedListener.onAssetConnecting(assetId);
                            }
                            break;
                        case ASSET_AUTHENTICATED:
                            showDebugToast(context, "ASSET_AUTHENTICATED");
                            Logger.e(TAG, "BLE ASSET_AUTHENTICATED");
                            // Registration takes priority here. The flag set by registerAsset
                            // makes this authentication call onAssetRegister and skip the profile
                            // and preference chain. Clearing the flag means the next
                            // authentication runs the chain normally.
                            if (isRegisterAsset) {
                                if (keystoneConnectedListener != null) {
                                    keystoneConnectedListener.onAssetRegister(assetId);
                                }
                                isRegisterAsset = false;
                            } else {
                                doWhenAuthenticated(context, assetId);
                            }
                            break;
                        case ASSET_DISCONNECTED:
                            showDebugToast(context, "ASSET_DISCONNECTED");
                            Logger.e(TAG, "BLE ASSET_DISCONNECTED");
                            // A disconnect carrying the pairing-data-removed error opens a dialog
                            // with code 10 before listeners hear of the disconnect. Other error
                            // types, or none, only notify the listener.
                            if (errorType != null && errorType == KeystoneErrorType.KEYSTONE_BLE_REMOVE_PAIRING_DATA) {
                                dialogActivity(context.getString(R.string.MSG_NEED_CHECK_BLE_LIST), 10);
                            }
                            if (keystoneConnectedListener != null) {
                                keystoneConnectedListener.onAssetDisconnected(assetId);
                            }
                            break;
                        case ASSET_CONNECTED:
                            showDebugToast(context, "ASSET_CONNECTED");
                            Logger.e(TAG, "BLE ASSET_CONNECTED");
                            if (keystoneConnectedListener != null) {
                                keystoneConnectedListener.onAssetConnected(assetId);
                            }
                    }
                }

                // Stores the asset id first, even when it then returns early because no car is
                // selected. The chain callbacks therefore always address the latest authenticated
                // asset. The database reads and SDK calls that follow run on a new thread rather
                // than inside the SDK callback.
                private void doWhenAuthenticated(final Context context, String assetId){
                    AuthenticationdAssetId = assetId;
                    Logger.v("KeystoneManager", "doWhenAuthenticated");
                    if(BluelinkApp.getSelectedCarInfo() == null){
                        return;
                    }

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The profile step runs only when ServiceUtil reports profiles as
                            // available and a profile is stored. Otherwise the chain starts at the
                            // preference step, and both routes continue through the same
                            // callbacks.
                            if (ServiceUtil.isUserProfileAvailable(context)) {

                                UserProfile userProfile = DBUtils.getUserProfile(context);
                                if (userProfile != null) {
                                    performAction_USER_PROFILE(userProfile, sendUserProfileCallback);
                                } else {
                                    PassiveActionPreference passiveActionPreference = DBUtils.getPassiveActionPreference(context);
                                    performAction_SET_PREFERENCE(passiveActionPreference, AuthenticationdAssetId, sendBleSettingCallback);
                                }
                            } else {
                                PassiveActionPreference passiveActionPreference = DBUtils.getPassiveActionPreference(context);
                                performAction_SET_PREFERENCE(passiveActionPreference, AuthenticationdAssetId, sendBleSettingCallback);
                            }
                        }
                    }).start();
                }

                @Override
                public void didReceiveAcknowledgement(String assetId, byte[] payload) {

                    // The action id is the first payload byte read as unsigned. For example, a
                    // byte of 0x82 (signed value -126) gives 130, the vehicle-status case.
                    int actionID = payload[0] & 0xFF;
                    // The handlers below receive the array returned by
                    // ActionManager.changePayloadSize, not the raw payload. The calibration and
                    // bind-unbind handlers read bytes 0 and 5 from this converted array.
                    final byte[] resultData = ActionManager.changePayloadSize(payload);
                    logcat("didReceiveAcknowledgement BLE 결과 수신  actionId : " + actionID + " ,  data : " + getPayloadString(resultData));

                    switch(actionID){

                        case 130 :// Auto Updated Vehicle Status
                            didReceivedVehicleStatus(resultData);
                            break;
                        case 1 :
                        case 2 :
                        case 3 :
                        case 4 :
                        case 5 :
                        case 6 :
                        case 9 :
                        // These ids are reported to the shared actionListener only when one is set
                        // and the generic parser marks the reply as successful. Failed or
                        // unparsable replies for these ids produce no callback here.
                        case 10 : {
                            if(actionListener != null){
                                BaseModel baseModel = ActionManager.parsingResponse(resultData);
                                if (baseModel != null && baseModel.isResult_ble()) {
                                    actionListener.onActionSuccess(String.valueOf(actionID), "");
                                }
                            }
                            break;
                        }

                        case 133: //Auto Updated Calibration Result
                            didReceivedCalibration(resultData);
                            break;

                        case 139: //Auto Updated Region Notification
                            didReceivedRegionNotification(resultData, context);
                            break;

                        case 135: //Auto Updated User Profile Received
                            didReceivedUserProfile(resultData);
                            break;

                        case 138:
                            didReceivedProfileIndexForBindUnbind(resultData);
                            break;

                        case 140: //power saving
                            didReceivedPowerSaving(context, resultData);
                            break;

                        // Ids with no case here are logged and otherwise ignored.
                        default:
                            Logger.i(TAG, "didReceiveAcknowledgement() ActionId=" + actionID);
                            break;
                        }
                }

                @Override
                public void didDetectInvalidKey(String assetId, KeystoneErrorType keystoneErrorType) {

                    Logger.e(TAG, "didDetectInvalidKey() keystoneErrorType= " + keystoneErrorType + ":" + assetId);

                    // Three key states open dialogs, each with its own code: not active 516,
                    // revoked 518 and expired 517. Any other error type opens no dialog.
                    if (keystoneErrorType == KeystoneErrorType.KEYSTONE_KEY_NOT_ACTIVE) {
                        dialogActivity(context.getString(R.string.MSG_NOT_TIME_TO_START_YET), 516);

                    } else if (keystoneErrorType == KeystoneErrorType.KEYSTONE_KEY_REVOKED)  {
                        dialogActivity(context.getString(R.string.MSG_SUCCESS_REVOKED_KEY_RESTART), 518);

                    } else if(keystoneErrorType == KeystoneErrorType.KEYSTONE_KEY_EXPIRED) {
                        dialogActivity(context.getString(R.string.MSG_KEY_EXPIRED), 517);

                    }else{
                        showDebugToast(context, "didDetectInvalidKey : " + keystoneErrorType.toString());
                    }
                }

                @Override
                public void didReceiveError(KeystoneErrorType keystoneErrorType) {
                    Logger.e(TAG, "didReceiveError() " + keystoneErrorType);

                    if (isRegisterAsset) {
                        if (keystoneConnectedListener != null) {
                            keystoneConnectedListener.onReceivedError(keystoneErrorType);
                        }
                    }
                }

                // Parses on a new thread and gives the parser the last stored status as its
                // previous value. The result goes to the passive listener but is not written to
                // the database here. The active status path, by contrast, saves what it parses.
                private void didReceivedVehicleStatus(final byte[] resultData){

                    showDebugToast(context, "PASSIVE_VEHICLE_STATUS");
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Logger.i(TAG, "PASSIVE_VEHICLE_STATUS");

                            VehicleStatusResultG2 latestVehicleStatusResult = DBUtils.getVehicleStatusResult(context);
                            VehicleStatusG2 latestVehicleStatus = null;
                            if (latestVehicleStatusResult != null) {
                                latestVehicleStatus = latestVehicleStatusResult.getStatus();
                            }
                            VehicleStatusInfo statusInfo = ActionManager.parsingRequestFromCar_PASSIVE_VEHICLE_STATUS(resultData, latestVehicleStatus);
                            logcat("PASSIVE_VEHICLE_STATUS Passive 인입값 수신");
                            heungsooShowDataLog("PASSIVE_VEHICLE_STATUS 인입값 ", statusInfo);
                            if(statusInfo != null){
                                if(receivePassiveDataListener != null){
                                    receivePassiveDataListener.onReceiveVehicleStatus(statusInfo, getDeviceID());
                                }else{
                                    Logger.e("didReceivedVehicleStatus", "receivePassiveDataListener is NULL");
                                }
                            }
                        }
                    }).start();
                }

                // Reads byte 5 of the converted payload, passes it through Util.getBinaryToString
                // and Util.binaryToInteger, and stores the integer as KEY_PROFILE_INDEX.
                // performAction_SET_USER_AND_PHONE_NAME writes the same key. A short payload or
                // failed conversion is swallowed, and the stored index stays as it was.
                private void didReceivedProfileIndexForBindUnbind(final byte[] resultData) {
                    showDebugToast(context, "USER_PROFILE_INDEX_FOR_BIND_UNBIND");
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Logger.i(TAG, "USER_PROFILE_INDEX_FOR_BIND_UNBIND");
                            logcat("USER_PROFILE_INDEX_FOR_BIND_UNBIND 인입값 수신 "+resultData);
                            try {
                                String profileIndex_binary = Util.getBinaryToString(resultData[5]);
                                int result = Util.binaryToInteger(profileIndex_binary);
                                PreferenceUtil.getInstance(context).setPreference("KEY_PROFILE_INDEX", result);
                                logcat("USER_PROFILE_INDEX_FOR_BIND_UNBIND profileIndex" + result);
                            } catch (Exception e) {
                            }
                        }
                    }).start();
                }

                // Works on a new thread. A null parse result changes nothing. Otherwise the
                // profile is saved before the listener is called, so the database already holds it
                // when listeners run.
                private void didReceivedUserProfile(final byte[] resultData){

                    showDebugToast(context, "PASSIVE_USER_PROFILE");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.i(TAG, "PASSIVE_USER_PROFILE");
                            UserProfile parsedResult = ActionManager.parsingRequestFromCar_USER_PROFILE(resultData);
                            logcat("USER_PROFILE Passive 인입값 수신");
                            heungsooShowDataLog("USER_PROFILE Passive 인입값 ", parsedResult);

                            if (parsedResult != null) {
                                logcat("새로 들어온 유저프로필로 바꿈");
                                DBUtils.saveUserProfile(context, parsedResult);
                                if(receivePassiveDataListener != null){
                                    receivePassiveDataListener.onReceiveUserProfile(parsedResult);
                                }else{
                                    Logger.e("didReceivedUserProfile", "receivePassiveDataListener is NULL");
                                }

                            }
                        }
                    }).start();
                }

                // Notifies regionListener for any code, including codes with no case below, and
                // then picks a UI reaction. Codes 0 to 5 and 15 open PopupActivity with an error
                // type. Codes 6 to 13 open a plain dialog with a message. Code 14 opens a dialog
                // that carries code 14. Other codes produce no UI.
                private void didReceivedRegionNotification(final byte[] resultData, Context con){
                    int regionCode = ActionManager.parsingResponse_REGION_NOTIFICATION(resultData);
                    showDebugToast(context, "REGION_NOTIFICATION, REGION CODE : " + regionCode);
                    Logger.i(TAG, "REGION_NOTIFICATION, REGION CODE : " + regionCode);

                    if (regionListener != null) {
                        regionListener.onChangeRegion(regionCode);
                    }

                    logcat("regionCode : "+ regionCode);

                    // Only codes 2 and 4 pass a sound resource string to popupWindow; the other
                    // popup cases pass null as the sound file name.
                    switch (regionCode) {
                        case 0:
                            logcat("regionCode : 0x00 - MCU detected phone is located in Region 0, MCU detected passive action (Passive Door Unlock/lock/Trunk Unlock without Smart Key)");
                            popupWindow(con, null, "ERROR_TYPE_DOOR_CASE2");
                            break;
                        case 1: //MCU detected phone is located in Region 1, MCU detected passive action (Passive Engine Start without Smart Key)
                            logcat("regionCode : 0x01 - MCU detected phone is located in Region 1, MCU detected passive action (Passive Engine Start without Smart Key)");
                            popupWindow(con, null, "ERROR_TYPE_ENGINE_START");
                            break;
                        case 2: //MCU detected phone is located in Region 2, MCU detected passive action (Passive Door Unlock/lock/Trunk Unlock without Smart Key)
                            logcat("regionCode : 0x02 - MCU detected phone is located in Region 2, MCU detected passive action (Passive Door Unlock/lock/Trunk Unlock without Smart Key)");
                            popupWindow(con, con.getString(R.string.PopupWindowActivity_Sound_35), "ERROR_TYPE_DOOR_CASE1");
                            break;
                        case 3: //MCU detected phone is located in Region 2, MCU detected passive action (Passive Engine Start without Smart Key)
                            logcat("regionCode : 0x03 - MCU detected phone is located in Region 2, MCU detected passive action (Passive Engine Start without Smart Key)");
                            popupWindow(con, null, "ERROR_TYPE_ENGINE_START");
                            break;
                        case 4: //MCU detected phone is located in Region 3, MCU detected passive action (Passive Door Unlock/lock/Trunk Unlock without Smart Key)
                            logcat("regionCode : 0x04 - MCU detected phone is located in Region 3, MCU detected passive action (Passive Door Unlock/lock/Trunk Unlock without Smart Key)");
                            popupWindow(con, con.getString(R.string.PopupWindowActivity_Sound_35), "ERROR_TYPE_DOOR_CASE1");
                            break;
                        case 5:  //MCU detected phone is located in Region 3, MCU detected passive action (Passive Engine Start without Smart Key)
                            logcat("regionCode : 0x05 - MCU detected phone is located in Region 3, MCU detected passive action (Passive Engine Start without Smart Key)");
                            popupWindow(con, null, "ERROR_TYPE_ENGINE_START");
                            break;
                        case 6: //서버에서 Passive Door Unlock정책을 받지 않음
                            dialogActivity(context.getString(R.string.no_policy_PassiveDoorUnlock));
                            break;
                        case 7: //서버에서 Passive Door Lock 정책을 받지 않음
                            dialogActivity(context.getString(R.string.no_policy_PassiveDoorLock));
                            break;
                        case 8: //서버에서 Passive Engine Start 정책을 받지 않음
                            dialogActivity(context.getString(R.string.no_policy_PassiveEngineStart));
                            break;

                        case 9: //서버에서 Passive Engine Trunk 정책을 받지 않음
                            dialogActivity(context.getString(R.string.no_policy_PassiveEngineTrunk));
                            break;
                        case 10: //앱내에서 Passive Door Unlock이 OFF로 되어있음.
                            dialogActivity(context.getString(R.string.disable_PassiveDoorUnlock));
                            break;
                        case 11: //앱내에서 Passive Door Lock이 OFF로 되어있음.
                            dialogActivity(context.getString(R.string.disable_PassiveDoorLock));
                            break;
                        case 12: //앱내에서 Passive Engine Start이 OFF로 되어있음.
                            dialogActivity(context.getString(R.string.disable_PassiveEngineStart));
                            break;
                        case 13: //앱내에서 Passive Trunk이 OFF로 되어있음.
                            dialogActivity(context.getString(R.string.disable_PassiveTrunk));
                            break;
                        case 14: //키 공유받은 차량이 아직 캘리 하지 않은 경우
                            dialogActivity(context.getString(R.string.no_calibration), 14);
                            break;
                        case 15: //Car Information - MCU detected passive action (Passive Trunk Unlock)
                            logcat("regionCode : 0x0F - MCU detected phone is located in Region 2 or 3, MCU detected Passive Action (Passive Trunk Unlock)");
                            popupWindow(con, null, "ERROR_TYPE_TRUNK");
                            break;
                    }
                }

                // Any payload that the generic parser accepts turns BLE off through the SDK and
                // records the power-saving flag in the database. A null parse result leaves BLE as
                // it is.
                private void didReceivedPowerSaving(Context con, byte[] resultData) {
                    showDebugToast(context, "POWER_SAVING_INFORMATION");
                    BaseModel parsedResult = ActionManager.parsingResponse(resultData);
                    if (parsedResult != null) {
                        disableBLE();
                        DBUtils.setPowerSavingReceived(con,true);
                    }
                }

                /**
                 * BLE 차량 Calibration 시작이 완료되면 차량 Calibration결과를 전달받을 수 있으며, 그 결과에 대해서 처리한다.
                 */
                private void didReceivedCalibration(final byte[] resultData){
                    Logger.i(TAG, "PASSIVE_PHONE_CALIBRATION");
                    // Byte 0 must be 0x01 for byte 5 to be read as the outcome. Byte 5 then
                    // selects 0x01 success, 0x02 failure, 0x00 start (log only), and anything else
                    // is ignored. For example, byte 0 = 0x01 with byte 5 = 0x02 calls
                    // onCalibrationFail.
                    int direction = resultData[0] & 0xff;
                    int calibrationResult = resultData[5] & 0xff;

                    logcat("Calibration Passive Result , direction : "+ direction+" ,  calibrationResult : "+ calibrationResult);

                    if (direction == 0x01) {
                        if (calibrationResult == 0x01) { // 성공
                            logcat("캘리브레이션 성공!");
                            showDebugToast(context, "PASSIVE_PHONE_CALIBRATION Success");
                            if(keystoneConnectedListener != null){
                                keystoneConnectedListener.onCalibrationSuccess();
                            }
                        } else if (calibrationResult == 0x02) {
                            logcat("캘리브레이션 실패!");
                            showDebugToast(context, "PASSIVE_PHONE_CALIBRATION Fail");
                            if(keystoneConnectedListener != null){
                                keystoneConnectedListener.onCalibrationFail();
                            }
                        } else if (calibrationResult == 0x00) {
                            logcat("캘리브레이션 시작!");
                        } else {
                            logcat("캘리브레이션 Don't care!");
                        }
                    } else {
                        logcat("캘리브레이션 Don't care! direcetion=" + direction);
                    }
                }

            });
        } catch (KeystoneException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier listener. Passing null silences connection, registration and
     * calibration events, which the null checks throughout this class allow.
     */
    public void setKeystoneConnectedListener(final KeystoneConnectedListener keystoneConnectedListener) {
        this.keystoneConnectedListener = keystoneConnectedListener;
    }
    /**
     * Replaces any earlier passive-data listener. With null, passive status and profile updates
     * are still parsed, and profiles are still saved, but nothing is notified.
     */
    public void setKeystoneReceivePassiveListener(final KeystoneReceivePassiveDataListener receivePassiveListener) {
        this.receivePassiveDataListener = receivePassiveListener;
    }

    public void setOnChangeRegionListener(OnChangeRegionListener regionListener) {
        this.regionListener = regionListener;
    }

    /**
     * 사용자 아이디로 SDK 인증 헤더를 설정한다. 콜백은 호출되지 않는다.
     *
     * @param userId            사용자 아이디
     * @param initServerCallback 콜백
     */
    public void initServerSession(String userId, final KeystoneCallback<byte[]> initServerCallback) {
        Logger.v("BlueLink_KeystoneManager", "initServerSession()");
        logcat("initServerSession 수행 , userId : " + userId);

        // The user id becomes the value of the access-token header; setAuthenticationHeader builds
        // the exact format.
        setAuthenticationHeader(userId);
    }

    /**
     * Unlike the acknowledgement path, this call has no null guard, so setOnChangeRegionListener
     * must have been called first.
     */
    public void changeRegion(int regionCode) {
        regionListener.onChangeRegion(regionCode);
    }

    /**
     * 사용자 등록
     */
    public void registerUserDevice(String userEmail, final KeystoneCallback<String> callback) {
        // Falls back to Unknown when the model string is empty. TextUtils.isEmpty also treats null
        // as empty.
        String name = Build.MODEL;
        if (TextUtils.isEmpty(name))
            name = "Unknown";

        logcat("registerUserDevice() " + DEVICE_PROPERTY_MODLE_NAME + ":" + name);
        logcat("registerUserDevice() " + DEVICE_PROPERTY_MODLE_OS + ":A"); // A=Android
        logcat("registerUserDevice() " + DEVICE_PROPERTY_USER_EMAIL + ":" + userEmail);
        Map<String, String> deviceProperties = new HashMap<>();
        deviceProperties.put(DEVICE_PROPERTY_MODLE_NAME, name);
        deviceProperties.put(DEVICE_PROPERTY_MODLE_OS, "A");
        deviceProperties.put(DEVICE_PROPERTY_USER_EMAIL, userEmail);

        try {
            // SDK-side failures arrive at the inner Error, and synchronous KeystoneExceptions
            // arrive at the catch below. Both paths end in callback.Error, so the caller handles
            // errors in one place.
            keystoneSDK.registerUserDevice(deviceProperties, new KeystoneCallback<String>() {
                @Override
                public void Success(String result) {
                    callback.Success(result);
                }

                @Override
                public void Error(KeystoneException e) {
                    errorLogcat("register device exception 1", e);
                    callback.Error(e);
                }
            });
        } catch (KeystoneException e) {
            errorLogcat("register device exception 2", e);
            showDebugToast(context, "registerUserDevice() KeystoneException");
            Logger.e(TAG, "registerUserDevice() KeystoneException");
            callback.Error(e);
        }
    }


    /**
     * 소유자 인증을 요청한다.
     *
     * @param userContextSignature 사용자 컨텍스트 서명
     * @param callback 응답 콜백
     */
    public void authorizeOwner(byte[] userContextSignature, final KeystoneCallback<String> callback) {
        // Passes the caller's callback straight to the SDK, so asynchronous outcomes are not
        // logged here. Only a synchronous exception is logged and forwarded.
        Logger.e(TAG, "authorizeOwner()");

        try {
            keystoneSDK.authorizeOwner(userContextSignature, callback);
        } catch (KeystoneException e) {
            errorLogcat("authorizeOwner", e);
            callback.Error(e);
        }
    }

    /**
     * 에셋을 OBTERIA 클라우드 서비스에 등록한다.
     *
     * @param assetId 등록할 에셋 ID
     * @param callback 응답 콜백
     */
    public void registerAsset(final String assetId, final KeystoneCallback<String> callback) {

        try {
            // A success arms isRegisterAsset, so the next authenticated state counts as
            // registration, and an error disarms it. A synchronous exception reports the error
            // without touching the flag.
            keystoneSDK.registerAsset(assetId, new KeystoneCallback<String>() {
                @Override
                public void Success(String result) {
                    Logger.i(TAG, "registerAsset() Success msg=" + result);
                    logcat("register asset success, register owner start..");
                    isRegisterAsset = true;

                    callback.Success(result);
                }

                @Override
                public void Error(KeystoneException e) {
                    Logger.i(TAG, "registerAsset() Error");
                    isRegisterAsset = false;
                    showDebugToast(context, "registerAsset() Error");
                    e.printStackTrace();
                    callback.Error(e);
                }
            });
        } catch (KeystoneException e) {
            callback.Error(e);
            Logger.i(TAG, "registerAsset() Exception");
        }
    }

    /**
     * 가상 키 및 가상 키 정책을 검색하는 데 사용됩니다.
     *
     * @param vin  차대번호 (Asset.providerAssetId)가 null 인 경우 결과는 차대 번호로 필터링되지 않습니다.
     * @param getVirtualKeysCallback 콜백
     */
    public void getVirtualKey(final String vin, final KeystoneCallback<VirtualKey[]> getVirtualKeysCallback) {
        Logger.e(TAG, "getVirtualKey() vin=" + vin);

        // The status filter always asks for generated and active keys together. The vin filter is
        // added only when vin is not null.
        Map<VirtualKeyFilter, Object> filter = new HashMap<>();
        List<VirtualKey.VirtualKeyStatus> keyStatusList = new ArrayList<>();
        keyStatusList.add(VirtualKey.VirtualKeyStatus.generated);
        keyStatusList.add(VirtualKey.VirtualKeyStatus.active);

        filter.put(VirtualKeyFilter.status, keyStatusList);
        if (vin != null) {
            filter.put(VirtualKeyFilter.providerAssetId, vin);
        }

        try {
            keystoneSDK.getVirtualKeys(filter, new KeystoneCallback<VirtualKey[]>() {
                @Override
                public void Success(VirtualKey[] virtualKeys) {
                    Logger.e(TAG, "getVirtualKey() Success");
                    Logger.v(TAG, "virtaulKey size=" + virtualKeys.length);
                    // Each key is logged with its asset and user ids and its status, and then the
                    // whole array is passed on unchanged.
                    for (VirtualKey vk : virtualKeys) {
                        Logger.v(TAG, "VirtualKey: " + "asset.providerAssetId=" + vk.asset.providerAssetId
                                + " user.id=" + vk.user.id
                                + " asset.ownerId=" + vk.asset.ownerId
                                + "\t" + "status=" + vk.status);
                    }

                    getVirtualKeysCallback.Success(virtualKeys);
                }

                @Override
                public void Error(KeystoneException e) {
                    Logger.e(TAG, "getVirtualKey() Error");

                    // An expired session leads to initServerSession with the stored selected user
                    // id, plus a follow-up callback that repeats this query on success or reports
                    // the init error. Any other error type goes straight to the caller.
                    if (e.getErrorType() == KeystoneErrorType.KEYSTONE_SESSION_EXPIRED) {
                        String userId = PreferenceUtil.getInstance(context).getPreference("selectedUserID");
                        initServerSession(userId, new KeystoneCallback<byte[]>() {
                            @Override
                            public void Success(byte[] result) {
                                getVirtualKey(vin, getVirtualKeysCallback);
                            }

                            @Override
                            public void Error(KeystoneException initServerException) {
                                errorLogcat("initServerSession error", initServerException);
                                getVirtualKeysCallback.Error(initServerException);
                            }
                        });

                    } else {
                        Logger.e(TAG, "getVirtualKey() Error Exception" + e.getErrorCode() + " " + e.getErrorCode() + " ");
                        getVirtualKeysCallback.Error(e);
                    }
                }
            });
        } catch (KeystoneException e) {
            getVirtualKeysCallback.Error(e);
        }
    }

    /**
     * Returns an empty string when the SDK throws. Callers such as the user-data builder and the
     * passive status listener may therefore receive an empty id rather than an exception.
     */
    public String getDeviceID() {
        String deviceID = "";
        try {
            deviceID = keystoneSDK.getDeviceId();
        } catch (KeystoneException e) {
        }
        Logger.v(TAG, "getDeviceID() deviceId=" + deviceID);
        return deviceID;
    }

    /**
     * 정책ID로 정책을 조회한다. 세션이 만료되면 인증 헤더를 다시 설정한다.
     *
     * @param policyId 조회할 정책ID
     * @param policyCallback 콜백
     */
    public void getPolicy(final String policyId, final KeystoneCallback<Policy> policyCallback) {
        Logger.i(TAG, "getPolicy()");
        try {
            // Session expiry is handled the same way as in getVirtualKey. Other errors are logged
            // with their code and message and then forwarded to policyCallback.
            keystoneSDK.getPolicy(policyId, new KeystoneCallback<Policy>() {
                @Override
                public void Success(Policy policy) {
                    policyCallback.Success(policy);
                }

                @Override
                public void Error(KeystoneException e) {

                    // 세션만료 되었을때 특별처리
                    if(e.getErrorType() == KeystoneErrorType.KEYSTONE_SESSION_EXPIRED){
                        Logger.i(TAG, "getPolicy() errCode="+e.getErrorCode()+" 의도됨");

                        String userId = PreferenceUtil.getInstance(context).getPreference("selectedUserID");
                        initServerSession(userId, new KeystoneCallback<byte[]>() {
                            @Override
                            public void Success(byte[] result) {

                                getPolicy(policyId, policyCallback);
                            }

                            @Override
                            public void Error(KeystoneException initServerException) {
                                errorLogcat("initServerSession error", initServerException);
                                policyCallback.Error(initServerException);
                            }
                        });
                    }else {
                        Logger.e(TAG, "getPolicy() Exception errCode="+e.getErrorCode()+" "+e.getMessage()+" ");
                        policyCallback.Error(e);
                    }

                }
            });
        } catch (KeystoneException e) {
            errorLogcat("register device exception 2", e);
            policyCallback.Error(e);
        }
    }

    /**
     * 정책을 생성한 뒤 대상 사용자에게 키를 공유한다.
     *
     * @param keystoneShareKeyParameter 정책명, 액션, 대상 사용자, 유효기간
     * @param targetAssetID 대상 에셋 ID
     * @param callback 콜백
     */
    public void createPolicyShareKey(KeystoneShareKeyParameter keystoneShareKeyParameter, final String targetAssetID, final KeystoneCallback<Policy> callback) {
        Logger.v(TAG, "createPolicyShareKey()");
        // Two chained requests: createPolicy, then shareKey with the id of the policy just
        // created. A failure at either step, or a synchronous exception from either, ends in
        // callback.Error. Only a successful share hands the created policy back to the caller.
        Policy newPolicy = ActionManager.makePolicy(keystoneShareKeyParameter.getPolicyName(), keystoneShareKeyParameter.getSelectedActionList());
        try {
            keystoneSDK.createPolicy(newPolicy, new KeystoneCallback<Policy>() {
                @Override
                public void Success(Policy policy) {
                    logcat("createPolicy() Success policy generated " + policy);

                    try {
                        Logger.v(TAG, "userId=" + keystoneShareKeyParameter.getTargetUserID() + " assetId=" + targetAssetID + " period=" + keystoneShareKeyParameter.getValidationPeriod() + "policy.id="+policy.id);

                        String brand;
                        if(AppConfig.isUvo){
                            brand = "UVO";
                        }else {
                            brand = "BL";
                        }
                        // The target user is addressed as its id, an underscore and the brand
                        // suffix chosen just above, the same form setAuthenticationHeader uses.
                        // For example, target id u1 becomes u1_ followed by that suffix.
                        keystoneSDK.shareKey(keystoneShareKeyParameter.getTargetUserID()+"_"+brand, targetAssetID, policy.id, keystoneShareKeyParameter.getValidationPeriod(), new KeystoneCallback<String>() {
                            @Override
                            public void Success(String msg) {
                                logcat(String.format("A KEY has been shared with a new user: %s ; result: %s", keystoneShareKeyParameter.getTargetUserID(), msg));
                                callback.Success(policy);
                            }

                            @Override
                            public void Error(KeystoneException e) {
                                showDebugToast(context, "shareKey() KeystoneException");
                                logcat("shareKey() Error exception: " + e.getMessage());
                                e.printStackTrace();
                                callback.Error(e);
                            }
                        });
                    } catch (KeystoneException e) {
                        showDebugToast(context, "shareKey() KeystoneException");
                        logcat("shareKey() KeystoneException: " + e.getMessage());
                        e.printStackTrace();
                        callback.Error(e);
                    }
                }

                @Override
                public void Error(KeystoneException e) {
                    showDebugToast(context, "createPolicy() Error");
                    logcat("createPolicy Error: " + e.getMessage());
                    e.printStackTrace();
                    callback.Error(e);
                }
            });
        } catch (KeystoneException e) {
            showDebugToast(context, "createPolicy() KeystoneException");
            logcat("createPolicy Exception: " + e.getMessage());
            e.printStackTrace();
            callback.Error(e);
        }
    }

    /**
     * Takes the user id from virtualKeyInfo.user.id and the key id from virtualKeyInfo.id. In
     * every other respect it behaves like the overload that accepts the two ids directly.
     */
    public void revokeUserKey(VirtualKey virtualKeyInfo, final KeystoneCallback<String[]> revokeUserKeyCallback) {
        try {
            keystoneSDK.revokeUserKey(virtualKeyInfo.user.id, virtualKeyInfo.id, new KeystoneCallback<String[]>() {
                @Override
                public void Success(String[] results) {
                    Logger.i(TAG, "revokeUserKey() Success");
                    revokeUserKeyCallback.Success(results);
                }

                @Override
                public void Error(KeystoneException e) {
                    Logger.i(TAG, "revokeUserKey Error");
                    revokeUserKeyCallback.Error(e);
                }
            });
        } catch (KeystoneException e) {
            revokeUserKeyCallback.Error(e);
        }
    }

    /**
     * SDK errors and synchronous exceptions both reach revokeUserKeyCallback.Error. Success passes
     * on the result array unchanged.
     */
    public void revokeUserKey(String userId, String virtualKeyId, final KeystoneCallback<String[]> revokeUserKeyCallback) {
        try {
            keystoneSDK.revokeUserKey(userId, virtualKeyId, new KeystoneCallback<String[]>() {
                @Override
                public void Success(String[] results) {
                    Logger.i(TAG, "revokeUserKey() Success");
                    revokeUserKeyCallback.Success(results);
                }

                @Override
                public void Error(KeystoneException e) {
                    Logger.i(TAG, "revokeUserKey() Error");
                    revokeUserKeyCallback.Error(e);
                }
            });
        } catch (KeystoneException e) {
            revokeUserKeyCallback.Error(e);
        }
    }

    /**************************************************************************************************************/
    /******************************************* Perform Action ***************************************************/
    /**************************************************************************************************************/

    /**
     * 사용자 프로파일 설정을 요청한다.
     */
    public void performAction_USER_PROFILE(UserProfile userProfile, final KeystoneCallback<byte[]> callback) {
        Logger.v(TAG, "performAction_USER_PROFILE()");
        heungsooShowDataLog("개인화정보 설정 ", userProfile);
        // A null profile is tolerated only for this log line. The action is still built from it
        // below.
        if(userProfile !=null) {
            LogUtils.logcat("개인화정보 설정 ", "userProfile.getUnixTimeStamp()" + userProfile.getUnixTimeStamp());
        }
        final Action action = ActionManager.makeAction_USER_PROFILE(userProfile);

        logcat("\n\nperformAction : " + action.id + " " + action.name + ", parameter : " + getPayloadString(action.parameter));

        try {
            logcat("\nDataSource.selectedVirtualKey.asset.id : "+ BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id);

            // Addresses the selected car's virtual-key asset rather than an asset id argument.
            // doWhenAuthenticated calls this only after checking that a car is selected.
            keystoneSDK.performAction(action, BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id, new KeystoneCallback<byte[]>() {
                @Override
                public void Success(byte[] result) {
                    logcat("performAction_USER_PROFILE 결과 수신함. : " + action.id + " " + getPayloadString(result) + "result length : " + result.length);
                    showDebugToast(context, "performAction_USER_PROFILE() Success");
                    Logger.i(TAG, "performAction_USER_PROFILE() Success");
                    callback.Success(result);
                }

                @Override
                public void Error(KeystoneException e) {
                    showDebugToast(context, "performAction_USER_PROFILE() Error");
                    Logger.i(TAG, "performAction_USER_PROFILE() Error");
                    callback.Error(e);
                }
            });
        } catch (KeystoneException e) {
            showDebugToast(context, "performAction_USER_PROFILE() KeystoneException");
            Logger.e(TAG, "performAction_USER_PROFILE() KeystoneException");
            e.printStackTrace();
            callback.Error(e);
        }
    }

    public void performAction_SET_USER_AND_PHONE_NAME(BleSendUserData bleSendUserData, final String assetID,final KeystoneCallback<byte[]> callback) {
        Logger.v(TAG, "performAction_SET_USER_AND_PHONE_NAME()" + " deviceId=" + bleSendUserData.getDeviceID() + " userName=" + bleSendUserData.getUserName() + " phoneName=" + bleSendUserData.getPhoneName() + " ccspUserid=" + bleSendUserData.getCcspId());
        try {
            // 액션 요청
            final Action action = ActionManager.makeAction_SET_USER_AND_PHONE_NAME_BY_PHONE(bleSendUserData);

            logcat("\nperformAction : assetId="+assetID+" action.id=" + action.id + " " + action.name + ", parameter : " + getPayloadString(action.parameter));

            keystoneSDK.performAction(action, assetID, new KeystoneCallback<byte[]>() {
                @Override
                public void Success(byte[] result) {
                    showDebugToast(context, "performAction_SET_USER_AND_PHONE_NAME() Success");
                    Logger.i(TAG, "performAction_SET_USER_AND_PHONE_NAME() Success");
                    int profileIndex_binary = -1;
                    try {
                        // Byte 5 of the reply becomes the profile index stored as
                        // KEY_PROFILE_INDEX. If the reply is shorter or the conversion fails, the
                        // exception is swallowed and the caller still receives Success.
                        String profileIndexBinary = Util.getBinaryToString(result[5]);
                        profileIndex_binary = Util.binaryToInteger(profileIndexBinary);
                        PreferenceUtil.getInstance(context).setPreference("KEY_PROFILE_INDEX", profileIndex_binary);
                    } catch (Exception e) {
                    }

                    // The sent phone name is stored only after success. sendBleSettingCallback
                    // relies on this when the phone name reaches the car.
                    DBUtils.setSendPhoneName(context,bleSendUserData.getPhoneName());
                    callback.Success(result);
                }

                @Override
                public void Error(KeystoneException e) {
                    showDebugToast(context, "performAction_SET_USER_AND_PHONE_NAME() Error");
                    Logger.i(TAG, "performAction_SET_USER_AND_PHONE_NAME() Error");
                    callback.Error(e);
                }
            });
        } catch (KeystoneException e) {
            callback.Error(e);
        }
    }

    public void performAction_SET_PREFERENCE(PassiveActionPreference prefActionModel, String assetID,final KeystoneCallback<byte[]> callback) {

        heungsooShowDataLog("Digital Key 패시브액션 설정", prefActionModel);

        try {
            // 액션 요청
            final Action action = ActionManager.makeAction_SET_PREFERENCE_BY_PHONE(prefActionModel);

            logcat("\nperformAction : assetId="+assetID+" action.id=" + action.id + " " + action.name + ", parameter : " + getPayloadString(action.parameter));

            // Addresses the given asset id rather than the selected car. Both outcomes are logged
            // and then passed straight to the caller's callback.
            keystoneSDK.performAction(action, assetID, new KeystoneCallback<byte[]>() {
                @Override
                public void Success(byte[] result) {
                    logcat("performAction_SET_PREFERENCE 결과 수신함. : " + action.id + getPayloadString(result) + "result length : " + result.length);
                    showDebugToast(context, "performAction_SET_PREFERENCE() Success");
                    Logger.i(TAG, "performAction_SET_PREFERENCE() Success");
                    callback.Success(result);
                }

                @Override
                public void Error(KeystoneException e) {
                    showDebugToast(context, "performAction_SET_PREFERENCE() Error");
                    Logger.i(TAG, "performAction_SET_PREFERENCE() Error");
                    callback.Error(e);
                }
            });
        } catch (KeystoneException e) {
            callback.Error(e);
        }
    }

    /**
     * Active Door Lock 요청
     */
    public void performAction_ACTIVE_DOOR_LOCK(final Context context,  final KeystoneActionResultListener listener){

        // Reply routing is shared with the other active actions. A reply parsed as success goes to
        // onActionSuccess, and a parsed failure goes to onActionError with the BLE error code. An
        // SDK error, or any exception while sending (including no selected car), goes to
        // onActionKeystoneCallbackError with action.id.
        final Action action = ActionManager.makeAction_ACTIVE_DOOR_LOCK();
        logcat("performAction : " + action.id + " " + action.name + ", parameter : " + getPayloadString(action.parameter));

        // Taken before sending, so both outcomes can compute the round-trip time in milliseconds
        // as the end time minus this start time.
        final long starttime = System.currentTimeMillis();

        try {
            keystoneSDK.performAction(action, BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id, new KeystoneCallback<byte[]>() {
                @Override
                public void Success(byte[] result) {

                    long endtime = System.currentTimeMillis();
                    long difftime = endtime - starttime;
                    showDebugToast(context, "응답시간 : " + difftime + "ms");

                    logcat("performAction_ACTIVE_DOOR_LOCK 결과 수신함. action.id=" + action.id + " " + getPayloadString(result) + ", result length : " + result.length);
                    final BaseModel parsedData = ActionManager.parsingResponse_ACTIVE_DOOR_LOCK(result);
                    int resultType = parsedData.getErrorCode_ble();

                    if (parsedData.isResult_ble()) {
                        listener.onActionSuccess(action.id,action.name);
                    } else {
                        logcat("BLE 액션 실패함. 에러코드 : " + parsedData.getErrorCode_ble());
                        String errorMessage = "BLE Action Fail ,onActionError Code : " + parsedData.getErrorCode_ble();
                        listener.onActionError(action.id,action.name,resultType);
                    }
                }

                @Override
                public void Error(KeystoneException e) {
                    Logger.e("[performAction_ACTIVE_DOOR_LOCK]", "error code : " + e.getErrorCode() + ", message : " + e.getMessage());
                    long endtime = System.currentTimeMillis();
                    long difftime = endtime - starttime;
                    showDebugToast(context, "응답시간 : " + difftime + "ms");
                    listener.onActionKeystoneCallbackError(action.id);
                }
            });
        } catch (Exception e) {
            Logger.e("[performAction_ACTIVE_DOOR_LOCK]", "message : " + e.getMessage());
            listener.onActionKeystoneCallbackError(action.id);
        }
    }

    /**
     * Active Door Unlock 요청
     */
    public void performAction_ACTIVE_DOOR_UNLOCK(final Context context, final KeystoneActionResultListener listener){

        final Action action;
        action = ActionManager.makeAction_ACTIVE_DOOR_UNLOCK();
        logcat("\nperformAction : " + action.id + " " + action.name + ", parameter : " + getPayloadString(action.parameter));

        final long starttime = System.currentTimeMillis();
        try {
            keystoneSDK.performAction(action, BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id, new KeystoneCallback<byte[]>() {
                @Override
                public void Success(byte[] result) {

                    long endtime = System.currentTimeMillis();
                    long difftime = endtime - starttime;
                    showDebugToast(context, "응답시간 : " + difftime + "ms");

                    logcat("performAction_ACTIVE_DOOR_UNLOCK 결과 수신함. : " + getPayloadString(result) + "result length : " + result.length);
                    final BaseModel parsedData = ActionManager.parsingResponse_ACTIVE_DOOR_UNLOCK(result);
                    // A null parse result is reported as onActionError with -1, so the listener
                    // still hears about every reply.
                    int resultType = parsedData == null ? -1 : parsedData.getErrorCode_ble();

                    if(parsedData == null){
                        logcat("newResultData is null");
                        listener.onActionError(action.id,action.name,-1);
                    }else{
                        if (parsedData.isResult_ble()) {
                            listener.onActionSuccess(action.id,action.name);
                        } else {
                            logcat("BLE 액션 실패함. 에러코드 : " + parsedData.getErrorCode_ble());
                            String errorMessage = "BLE Action Fail ,onActionError Code : " + parsedData.getErrorCode_ble();
                            listener.onActionError(action.id,action.name,resultType);
                        }
                    }


                }

                @Override
                public void Error(KeystoneException e) {
                    Logger.e("[performAction_ACTIVE_DOOR_UNLOCK]", "error code : " + e.getErrorCode() + ", message : " + e.getMessage());
                    long endtime = System.currentTimeMillis();
                    long difftime = endtime - starttime;
                    showDebugToast(context, "응답시간 : " + difftime + "ms");
                    listener.onActionKeystoneCallbackError(action.id);
                }

            });
        } catch (Exception e) {
            Logger.e("[performAction_ACTIVE_DOOR_UNLOCK]", "message : " + e.getMessage());
            listener.onActionKeystoneCallbackError(action.id);
        }

    }

    /**
     * Active Engine Start 요청
     */
    public void performAction_ACTIVE_ENGINE_START(final Context context, SpRemoteStart spRemoteStart, final KeystoneActionResultListener listener) {

        // The action is built from the caller's remote-start settings and the TMU info loaded with
        // DBUtils.getTmuInfo.
        final Action action = ActionManager.makeAction_ACTIVE_ENGINE_START(spRemoteStart, DBUtils.getTmuInfo(context));

        logcat("performAction : " + action.id + " " + action.name + ", parameter : " + getPayloadString(action.parameter));

        final long starttime = System.currentTimeMillis();
        spRemoteStart.getEngine();
        try {
            keystoneSDK.performAction(action, BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id, new KeystoneCallback<byte[]>() {
                @Override
                public void Success(byte[] result) {

                    final long endtime = System.currentTimeMillis();
                    final long difftime = endtime - starttime;
                    showDebugToast(context, "응답시간 : " + difftime + "ms");

                    logcat("performAction_ACTIVE_ENGINE_START 결과 수신함. : " + getPayloadString(result) + "result length : " + result.length);

                    final BaseModel baseModel = ActionManager.parsingResponse_ACTIVE_ENGINE_START(result);
                    // Null-safe: an unparsable reply gives -1 and goes to onActionError rather
                    // than failing inside the callback.
                    int resultType = baseModel == null ? -1 : baseModel.getErrorCode_ble();

                    if (baseModel == null) {
                        listener.onActionError(action.id,action.name,resultType);
                    } else {
                        if (baseModel.isResult_ble()) {
                            listener.onActionSuccess(action.id,action.name);
                        } else {
                            logcat(action.id+" BLE 액션 실패함. 에러코드 : " +baseModel.getErrorCode_ble());
                            String errorMessage = "BLE Action Fail ,onActionError Code : " + baseModel.getErrorCode_ble();
                            listener.onActionError(action.id, action.name, resultType);
                        }
                    }
                }

                @Override
                public void Error(KeystoneException e) {
                    Logger.e("[performAction_ACTIVE_ENGINE_START]", "error code : " + e.getErrorCode() + ", message : " + e.getMessage());
                    long endtime = System.currentTimeMillis();
                    long difftime = endtime - starttime;
                    showDebugToast(context, "응답시간 : " + difftime + "ms");
                    listener.onActionKeystoneCallbackError(action.id);
                }
            });
        } catch (Exception e) {
            Logger.e("[performAction_ACTIVE_ENGINE_START]", "message : " + e.getMessage());
            e.printStackTrace();
            listener.onActionKeystoneCallbackError(action.id);
        }
    }

    /**
     * Active Engine STOP 요청
     */
    public void performAction_ACTIVE_ENGINE_STOP(final Context context, SpRemoteStart spRemoteStart, final KeystoneActionResultListener listener) {

        final Action action;
        action = ActionManager.makeAction_ACTIVE_ENGINE_START(spRemoteStart, DBUtils.getTmuInfo(context)); // Start 와 동일

        logcat("\nperformAction : " + "COMMAND_ACTIVE_ENGINE_STOP" + " " + " , parameter : " + getPayloadString(action.parameter));

        final long starttime = System.currentTimeMillis();

        try {
            keystoneSDK.performAction(action, BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id, new KeystoneCallback<byte[]>() {
                @Override
                public void Success(byte[] result) {
                    long endtime = System.currentTimeMillis();
                    long difftime = endtime - starttime;
                    showDebugToast(context, "응답시간 : " + difftime + "ms");
                    logcat("performAction_ACTIVE_ENGINE_STOP 결과 수신함. action.id="+action.id+" "+getPayloadString(result) + "result length : " + result.length);

                    // The reply is parsed with the engine-start parser, which matches how the
                    // action above was built.
                    final BaseModel baseModel = ActionManager.parsingResponse_ACTIVE_ENGINE_START(result);
                    int resultType = baseModel == null ? -1 : baseModel.getErrorCode_ble();

                    if (baseModel == null) {
                        listener.onActionError(action.id, action.name, resultType);
                    } else {
                        if (baseModel.isResult_ble()) {
                            listener.onActionSuccess(action.id, action.name);
                        } else {
                            logcat("BLE 액션 실패함. 에러코드 : " + baseModel.getErrorCode_ble());
                            String errorMessage = "BLE Action Fail ,onActionError Code : " + baseModel.getErrorCode_ble();
                            listener.onActionError(action.id, action.name, resultType);
                        }
                    }
                }

                @Override
                public void Error(KeystoneException e) {
                    Logger.e("[performAction_ACTIVE_ENGINE_STOP]", "error code : " + e.getErrorCode() + ", message : " + e.getMessage());
                    long endtime = System.currentTimeMillis();
                    long difftime = endtime - starttime;
                    showDebugToast(context, "응답시간 : " + difftime + "ms");
                    listener.onActionKeystoneCallbackError(action.id);

                }
            });
        } catch (Exception e) {
            Logger.e("[performAction_ACTIVE_ENGINE_STOP]", "message : " + e.getMessage());
            listener.onActionKeystoneCallbackError(action.id);
        }

    }

    /**
     * Check All 요청
     */
    public void performAction_ACTIVE_VEHICLE_STATUS(final Context context, final boolean isAutoUpdate, final KeystoneActionResultListener listener){

        final Action action;
        action = ActionManager.makeAction_ACTIVE_VEHICLE_STATUS();
        logcat("performAction : " + action.id + " " + action.name + ", parameter : " + getPayloadString(action.parameter));

        final long starttime = System.currentTimeMillis();

        try {
            keystoneSDK.performAction(action, BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id, new KeystoneCallback<byte[]>() {
                @Override
                public void Success(byte[] result) {

                    long endtime = System.currentTimeMillis();
                    long difftime = endtime - starttime;
                    showDebugToast(context, "응답시간 : " + difftime + "ms");
                    logcat("performAction_ACTIVE_VEHICLE_STATUS 결과 수신함. :  action.id="+action.id+" "+getPayloadString(result) + "result length : " + result.length);

                    showDebugToast(context, "performAction_ACTIVE_VEHICLE_STATUS() Success");
                    Logger.i(TAG, "performAction_ACTIVE_VEHICLE_STATUS() Success");

                    // Reads the previously stored status first and gives it to the parser. Only a
                    // successful parse is saved through saveVehicleStatusData, and that happens
                    // before onActionSuccess, so the listener finds the new data in the database.
                    // The result paths tolerate a null listener.
                    VehicleStatusResultG2 prev = DBUtils.getVehicleStatusResult(context);
                    VehicleStatusG2 prevG2 = null;
                    if (prev != null) {
                        prevG2 = prev.getStatus();
                    }

                    VehicleStatusG2 parsedResult = ActionManager.parsingResponse_ACTIVE_VEHICLE_STATUS(result, prevG2);
                    int resultType = parsedResult.getErrorCode_ble();

                    if (!parsedResult.isResult_ble()) {
                        if(listener != null) {
                            listener.onActionError(action.id,action.name,resultType);
                        }

                    } else {

                        heungsooShowDataLog("Active Vehicle Status 결과", parsedResult);
                        saveVehicleStatusData(context, parsedResult);
                        if(listener != null){
                            listener.onActionSuccess(action.id,action.name);
                        }
                    }
                }

                @Override
                public void Error(KeystoneException e) {
                    long endtime = System.currentTimeMillis();
                    long difftime = endtime - starttime;
                    showDebugToast(context, "응답시간 : " + difftime + "ms");
                    showDebugToast(context, "performAction_ACTIVE_VEHICLE_STATUS() Error");
                    Logger.i(TAG, "performAction_ACTIVE_VEHICLE_STATUS() Error");
                    e.printStackTrace();
                    listener.onActionKeystoneCallbackError(action.id);
                }
            });
        } catch (KeystoneException e) {
            e.printStackTrace();
            listener.onActionKeystoneCallbackError(action.id);
        }
    }

    /**
     * Wraps the parsed status in a result record, stamps it with a yyyyMMddHHmmss string from
     * Util.convertDateString, sets the result flag to 1 and stores it. Passing null stores
     * nothing.
     */
    private void saveVehicleStatusData(Context context, VehicleStatusG2 parsedResult) {

        if (parsedResult == null) return;

        VehicleStatusResultG2 vehicleStatusResultData = new VehicleStatusResultG2();
        vehicleStatusResultData.setStatus(parsedResult);

        String createTime = Util.convertDateString(null, "yyyyMMddHHmmss", null);
        vehicleStatusResultData.setLatestUpdateTime(createTime);
        vehicleStatusResultData.setResult(1);

        DBUtils.saveVehicleStatusResult(context, vehicleStatusResultData);
    }

    /**
     * Active BLINKERS+BEEP 요청
     */
    public void performAction_HORN_AND_LIGHT(final int command, final KeystoneActionResultListener listener) {

        final Action action;
        // command is handed to ActionManager to build the horn-and-light action, and the reply is
        // read with the generic parser.
        action = ActionManager.makeAction_HORN_AND_LIGHT(command);
        logcat("performAction : " + action.id + " command=" + command + " action.name =" + action.name + ", parameter : " + getPayloadString(action.parameter));

        final long starttime = System.currentTimeMillis();

        try {
            keystoneSDK.performAction(action, BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id, new KeystoneCallback<byte[]>() {

                @Override
                public void Success(byte[] result) {

                    long endtime = System.currentTimeMillis();
                    long difftime = endtime - starttime;
                    showDebugToast(context, "응답시간 : " + difftime + "ms");
                    logcat("performAction_HORN_AND_LIGHT 결과 수신함. action.id="+action.id+" command="+ command + ", "+ getPayloadString(result) + "result length : " + result.length);

                    BaseModel parsedResult = ActionManager.parsingResponse(result);
                    int resultType = parsedResult.getErrorCode_ble();

                    if (parsedResult.isResult_ble()) {
                        listener.onActionSuccess(action.id, action.name);
                    } else {
                        listener.onActionError(action.id, action.name, resultType);
                    }
                }

                @Override
                public void Error(KeystoneException e) {
                    Logger.e("[performAction_HORN_AND_LIGHT]", "error code : " + e.getErrorCode() + ", message : " + e.getMessage());
                    long endtime = System.currentTimeMillis();
                    long difftime = endtime - starttime;
                    showDebugToast(context, "응답시간 : " + difftime + "ms");
                    e.printStackTrace();
                    listener.onActionKeystoneCallbackError(action.id);
                }
            });
        } catch (Exception e) {
            Logger.e("[performAction_HORN_AND_LIGHT]", "message : " + e.getMessage());
            listener.onActionKeystoneCallbackError(action.id);
        }

    }

    /**
     * Active Door Open 요청
     */
    public void performAction_ACTIVE_PSD_OPEN(final KeystoneActionResultListener listener) {

        final KeyStoneServiceCommandEnum kssce = KeyStoneServiceCommandEnum.COMMAND_ACTIVE_PSD_OPEN;
        final Action action;
        action = ActionManager.makeAction_ACTIVE_PSD_OPEN();
        logcat("performAction : " + action.id + " " + action.name + ", parameter : " + getPayloadString(action.parameter));

        // This method checks for a missing virtual key before sending and reports it as a callback
        // error. A delivered reply is then always reported as success; its parsed content is only
        // logged.
        if( BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo() == null) {
            listener.onActionKeystoneCallbackError(action.id);
            return;
        }

        try {
            keystoneSDK.performAction(action, BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id, new KeystoneCallback<byte[]>() {
                @Override
                public void Success(byte[] result) {

                    showDebugToast(context, "performAction_ACTIVE_PSD_OPEN() Success");
                    Logger.i(TAG, "performAction_ACTIVE_PSD_OPEN() Success");
                    logcat(String.format("performAction success: action: %s ; asset id: %s ; result: %s", action, BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id, DataUtil.toHexString(result)));

                    BaseModel result_act = ActionManager.parsingResponse(result);
                    LogUtils.heungsooShowDataLog(TAG, action.name + "performAction 결과값", result_act);


                    listener.onActionSuccess(action.id, action.name);
                }

                @Override
                public void Error(KeystoneException e) {
                    Logger.e("[performAction_ACTIVE_PSD_OPEN]", "error code : " + e.getErrorCode() + ", message : " + e.getMessage());
                    showDebugToast(context, "performAction_ACTIVE_PSD_OPEN() Error");

                    listener.onActionKeystoneCallbackError(action.name);
                }

            });
        } catch (Exception e) {
            Logger.e("[performAction_ACTIVE_PSD_OPEN]", "message : " + e.getMessage());
            listener.onActionKeystoneCallbackError(action.id);
        }


    }

    /**
     * Active Door Close 요청
     */
    public void performAction_ACTIVE_PSD_CLOSE() {

        // There is no listener here, so outcomes are only logged. A missing virtual key makes the
        // method return without sending anything.
        final KeyStoneServiceCommandEnum kssce = KeyStoneServiceCommandEnum.COMMAND_ACTIVE_PSD_CLOSE;

        if (BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo() == null) {
            new KeystoneException("(Northwind Custom Exception) No Selected Key");
            return;
        }

        try {

            final Action action = ActionManager.makeAction_ACTIVE_PSD_CLOSE();

            logcat("performAction : " + action.id + " " + action.name + ", parameter : " + getPayloadString(action.parameter));

            keystoneSDK.performAction(action, BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id, new KeystoneCallback<byte[]>() {
                @Override
                public void Error(KeystoneException e) {
                    Logger.e("[performAction_ACTIVE_PSD_CLOSE]", "error code : " + e.getErrorCode() + ", message : " + e.getMessage());

                    showDebugToast(context, "performAction_ACTIVE_PSD_CLOSE() Error");
                    Logger.i(TAG, "performAction_ACTIVE_PSD_CLOSE() Error");

                }

                @Override
                public void Success(byte[] result) {
                    showDebugToast(context, "performAction_ACTIVE_PSD_CLOSE() Success");
                    Logger.i(TAG, "performAction_ACTIVE_PSD_CLOSE() Success");

                    logcat(String.format("performAction success: action: %s ; asset id: %s ; result: %s", action, BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id, DataUtil.toHexString(result)));

                    BaseModel result_act = ActionManager.parsingResponse(result);
                    LogUtils.heungsooShowDataLog(TAG, action.name + "performAction 결과값", result_act);

                }
            });
        } catch (Exception e) {
            Logger.e("[performAction_ACTIVE_PSD_CLOSE]", "message : " + e.getMessage());
        }


    }

    /**
     * ActiveWindowControl 요청
     */
    public void performAction_ACTIVE_WINDOW_CONTROL(final int command, final KeystoneActionResultListener listener) {

        final Action action;
        action = ActionManager.makeAction_ACTIVE_WINDOW_CONTROL(command);
        logcat("performAction : "+ action.id +" " + action.name + ", parameter : " + getPayloadString(action.parameter));

        final long starttime = System.currentTimeMillis();

        try {
            keystoneSDK.performAction(action, BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id, new KeystoneCallback<byte[]>() {
                @Override
                public void Success(byte[] resultData) {
                    long endtime = System.currentTimeMillis();
                    long difftime = endtime - starttime;
                    showDebugToast(context, "응답시간 : " + difftime + "ms");
                    logcat("performAction_ACTIVE_WINDOW_CONTROL 결과 수신함. : "+ action.id + getPayloadString(resultData) + "result length : " + resultData.length);
                    BaseModel parsedResult = ActionManager.parsingResponse_ACTIVE_WINDOW_CONTROL(resultData);
                    // An unparsable reply is reported as onActionError with -1. Otherwise the
                    // parsed success flag decides between success and onActionError with the BLE
                    // code.
                    int resultType = parsedResult == null ? -1 : parsedResult.getErrorCode_ble();

                    if (parsedResult == null) {
                        listener.onActionError(action.id, action.name, -1);
                    } else {
                        if (parsedResult.isResult_ble()) {
                            listener.onActionSuccess(action.id, action.name);
                        } else {
                            logcat("BLE 액션 실패함. 에러코드 : " + parsedResult.getErrorCode_ble());
                            String errorMessage = "BLE Action Fail ,onActionError Code : " + parsedResult.getErrorCode_ble();

                            listener.onActionError(action.id, action.name, resultType);

                        }
                    }
                }

                @Override
                public void Error(KeystoneException e) {
                    Logger.e("[performAction_ACTIVE_WINDOW_CONTROL]", "error code : " + e.getErrorCode() + ", message : " + e.getMessage());
                    long endtime = System.currentTimeMillis();
                    long difftime = endtime - starttime;
                    showDebugToast(context, "응답시간 : " + difftime + "ms");
                    listener.onActionKeystoneCallbackError(action.id);
                }
            });
        } catch (Exception e) {
            Logger.e("[performAction_ACTIVE_WINDOW_CONTROL]", "message : " + e.getMessage());
            listener.onActionKeystoneCallbackError(action.id);
        }


    }

    /**
     * Active SUNROOF_OPEN & SUNROOF_CLOSE 동일
     */
    public void performAction_ACTIVE_SUNROOF_CONTROL(boolean isFront, final KeystoneActionResultListener listener) {

        // isFront is passed to the action builder. Unlike most actions, no round-trip time is
        // measured, and the reply goes through the generic parser with the usual success and error
        // split.
        final Action action = ActionManager.makeAction_ACTIVE_SUNROOF_CONTROL(isFront);
        logcat("performAction : "+ action.id +" " + action.name + ", parameter : " + getPayloadString(action.parameter));

        try {
            keystoneSDK.performAction(action, BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id, new KeystoneCallback<byte[]>() {
                @Override
                public void Error(KeystoneException e) {
                    Logger.e("[performAction_ACTIVE_SUNROOF_CONTROL]", "error code : " + e.getErrorCode() + ", message : " + e.getMessage());

                    listener.onActionKeystoneCallbackError(action.id);
                }

                @Override
                public void Success(byte[] resultData) {
                    BaseModel data = ActionManager.parsingResponse(resultData);
                    int resultType = data.getErrorCode_ble();
                    if (data.isResult_ble()) {
                        listener.onActionSuccess(action.id,action.name);
                    } else {
                        listener.onActionError(action.id,action.name,resultType);
                    }
                }
            });
        } catch (Exception e) {
            Logger.e("[performAction_ACTIVE_SUNROOF_CONTROL]", "message : " + e.getMessage());
            listener.onActionKeystoneCallbackError(action.id);
        }

    }

    /**
     * Trunk Unlock 요청
     */
    public void performAction_ACTIVE_TRUNK_UNLOCK(boolean isTrunkOpen, final KeystoneActionResultListener listener) {

        // isTrunkOpen is passed to the action builder. Results are routed as in the other actions,
        // and the parsed result is also logged.
        final Action action = ActionManager.makeAction_ACTIVE_TRUNK_UNLOCK(isTrunkOpen);
        logcat("performAction : "+ action.id +" " + action.name + ", parameter : " + getPayloadString(action.parameter));

        final long starttime = System.currentTimeMillis();

        try {
            keystoneSDK.performAction(action, BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id, new KeystoneCallback<byte[]>() {
                @Override
                public void Success(byte[] result) {

                    long endtime = System.currentTimeMillis();
                    long difftime = endtime - starttime;
                    showDebugToast(context, "응답시간 : " + difftime + "ms");
                    logcat("performAction_ACTIVE_TRUNK_UNLOCK 결과 수신함. action.id="+action.id+" "+ getPayloadString(result) + "result length : " + result.length);

                    BaseModel parsedResult = ActionManager.parsingResponse(result);
                    int resultType = parsedResult.getErrorCode_ble();

                    LogUtils.heungsooShowDataLog(TAG, action.name + "performAction 결과값", parsedResult);

                    if (parsedResult.isResult_ble()) {
                        listener.onActionSuccess(action.id, action.name);
                    } else {
                        listener.onActionError(action.id, action.name, resultType);
                    }
                }

                @Override
                public void Error(KeystoneException e) {
                    Logger.e("[performAction_ACTIVE_TRUNK_UNLOCK]", "error code : " + e.getErrorCode() + ", message : " + e.getMessage());
                    long endtime = System.currentTimeMillis();
                    long difftime = endtime - starttime;
                    showDebugToast(context, "응답시간 : " + difftime + "ms");
                    listener.onActionKeystoneCallbackError(action.id);
                }
            });
        } catch (Exception e) {
            Logger.e("[performAction_ACTIVE_TRUNK_UNLOCK]", "message : " + e.getMessage());
            listener.onActionKeystoneCallbackError(action.id);
        }

    }

    public void performAction_LIGHTS(int command, final KeystoneActionResultListener listener) {

        final Action action;
        action = ActionManager.makeAction_LIGHTS(command);
        logcat("performAction : " + action.id + " " + action.name + ", parameter : " + getPayloadString(action.parameter));
        final long starttime = System.currentTimeMillis();

        // A missing virtual key is reported through onActionKeystoneCallbackError before anything
        // is sent.
        if (BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo() == null) {
            new KeystoneException("(Northwind Custom Exception) No Selected Key");
            listener.onActionKeystoneCallbackError(action.id);
            return;
        }
        try {
            keystoneSDK.performAction(action, BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id, new KeystoneCallback<byte[]>() {
                @Override
                public void Success(byte[] result) {
                    long endtime = System.currentTimeMillis();
                    long difftime = endtime - starttime;
                    showDebugToast(context, "응답시간 : " + difftime + "ms");
                    logcat("performAction_LIGHTS 결과 수신함. :  action.id="+action.id + " command=" + command + " " + getPayloadString(result) + "result length : " + result.length);

                    BaseModel parsedResult = ActionManager.parsingResponse(result);
                    int resultType = parsedResult.getErrorCode_ble();

                    if (parsedResult.isResult_ble()) {
                        listener.onActionSuccess(action.id, action.name);
                    } else {
                        listener.onActionError(action.id, action.name, resultType);
                    }
                }

                @Override
                public void Error(KeystoneException e) {
                    Logger.e("[performAction_LIGHTS]", "error code : " + e.getErrorCode() + ", message : " + e.getMessage());
                    long endtime = System.currentTimeMillis();
                    long difftime = endtime - starttime;
                    showDebugToast(context, "응답시간 : " + difftime + "ms");
                    listener.onActionKeystoneCallbackError(action.id);
                }
            });
        } catch (Exception e) {
            Logger.e("[performAction_LIGHTS]", "message : " + e.getMessage());
            listener.onActionKeystoneCallbackError(action.id);
        }


    }


    /**
     * Calibration 시작 요청
     * - BLE연결 후 차량과 연결된 후(MCU 포함), 차량에 캘리브레이션을 시작하라는 명령을 내린다.
     * - 결과를 확인하려면 keystoneListener 콜백문에서
     *   Calibration 결과 분기를 확인.
     */
    public void performAction_START_PHONE_CALIBRATION(final String assetID, final KeystoneCallback<byte[]> callback) {

        Logger.i(TAG, "performAction_START_PHONE_CALIBRATION()");
        // 0x01 is the argument that performAction_STOP_PHONE_CALIBRATION replaces with 0x00.
        // callback.Success gets the direct reply bytes, while the calibration result is reported
        // separately by acknowledgement 133.
        final Action action = ActionManager.makeAction_START_PHONE_CALIBRATION(0x01);
        logcat("\nperformAction : assetId="+assetID+" action.id=" + action.id + " " + action.name + ", parameter : " + getPayloadString(action.parameter));
        try {
            keystoneSDK.performAction(action, assetID, new KeystoneCallback<byte[]>() {
                @Override
                public void Error(KeystoneException e) {
                    Logger.i(TAG, "performAction_START_PHONE_CALIBRATION() Error");
                    logcat("performAction error: " + e+"\n errorcode : "+e.getErrorCode());
                    callback.Error(e);
                }

                @Override
                public void Success(byte[] resultData) {
                    Logger.i(TAG, "active performAction_START_PHONE_CALIBRATION() Success");

                    callback.Success(resultData);
                }
            });
        } catch (KeystoneException e) {
            Logger.i(TAG, "performAction_START_PHONE_CALIBRATION KeystoneException ");
            e.printStackTrace();
            callback.Error(e);
        }

    }


    /**
     * Calibration 종료 요청
     */
    public void performAction_STOP_PHONE_CALIBRATION(String assetID, final KeystoneCallback<byte[]> callback) {
        try {
            final Action action = ActionManager.makeAction_START_PHONE_CALIBRATION(0x00); // 여기서 0x00 = 캘리브레이션 종료를 요청한다.
            logcat("\nperformAction : Stop Calibration" + ", parameter : " + getPayloadString(action.parameter));

            // Passes the caller's callback straight to the SDK, so replies to the stop request are
            // not logged here.
            keystoneSDK.performAction(action, assetID, callback);
        } catch (KeystoneException e) {
            Logger.i(TAG, "performAction_STOP_PHONE_CALIBRATION() Exception");
            callback.Error(e);
        }
    }

    /**
     * Writes index=hex pairs separated by spaces, reading each byte as unsigned. For example,
     * {0x82, 0x01} gives "0=0x82 1=0x01 " with a trailing space. An empty array gives an empty
     * string, and a null array throws.
     */
    public String getPayloadString(byte[] payloadArray) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < payloadArray.length; i ++) {
            sb.append(String.format("%d=0x%02X", i, (payloadArray[i] & 0xFF)));
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * True once a connection listener has been set and not replaced with null.
     */
    public boolean isAliveKeystoneConnectedListener(){
        return (keystoneConnectedListener != null);
    }

    /**
     * Exceptions are printed and swallowed. The power-saving acknowledgement handler calls this
     * method too.
     */
    public void disableBLE() {
        Logger.v(TAG, "disableBLE()");
        try {
            keystoneSDK.disableBLE();
        } catch (KeystoneException e) {
            e.printStackTrace();
        }
    }

    /**
     * Success and SDK errors pass straight through to the caller. A synchronous exception is
     * printed and reported through callback.Error.
     */
    public void enableBLE(String assetID, final KeystoneCallback<String> callback){
        Logger.v(TAG, "enableBLE() assetId="+assetID);
        try {
            keystoneSDK.enableBLE(assetID, new KeystoneCallback<String>() {
                @Override
                public void Success(String msg) {
                    callback.Success(msg);
                }

                @Override
                public void Error(KeystoneException e) {
                    callback.Error(e);
                }
            });
        } catch (KeystoneException e) {
            e.printStackTrace();
            callback.Error(e);
        }
    }


    private static void errorLogcat(String message, Exception e){
        LogUtils.errorLogcat("KeystoneManger", message, e);
    }

    private static void logcat(String message){
        Logger.v(TAG, message);
    }

    private static void heungsooShowDataLog(String message, Object obj){
        LogUtils.heungsooShowDataLog("KeystoneManger", message, obj);
    }

    private void showDebugToast(Context con, String toastMsg){
        // 디버그 토스트는 표시하지 않는다.
    }

    /**
     * KEY_SOUND_FILE may be null. CLEAR_TOP brings an existing PopupActivity in the task to the
     * front by finishing any activities above it, instead of stacking a second one.
     */
    public void popupWindow(Context context, String filename, String type) {

        Intent intent = new Intent(context, PopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_SOUND_FILE", filename);
        intent.putExtra("POPUP_ERROR_TYPE", type);

        context.startActivity(intent);
    }

    public void dialogActivity(String message){

        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra(DialogActivity.DIALOG_ACTIVITY_CONTENT, message);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Same as the one-argument form, but it also passes errorCode under DIALOG_ACTIVITY_ERRORCODE
     * for DialogActivity to read.
     */
    public void dialogActivity(String message, int errorCode){

        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra(DialogActivity.DIALOG_ACTIVITY_CONTENT, message);
        intent.putExtra(DialogActivity.DIALOG_ACTIVITY_ERRORCODE, errorCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * SDK헤더 세팅
     */
    public void setAuthenticationHeader(String userID) {
        try {
            if (header == null) {
                header = new HashMap<String, String>();
            }
            final String userAccessTokenHeader = "X-Access-Token";
            String brand;
            if (AppConfig.isUvo) {
                brand = "UVO";
            } else {
                brand = "BL";
            }
            // The X-Access-Token value is the user id, an underscore and a brand suffix chosen by
            // AppConfig.isUvo. For example, user id u1 yields u1_ followed by that suffix.
            String userPassword = userID + "_" + brand;
            header.put(userAccessTokenHeader, userPassword);
            keystoneSDK.setAuthenticationHeader(header);
        } catch (KeystoneException e) {
            e.printStackTrace();
            errorLogcat("keystone sdk 초기화 에러", e);
        }
    }

    /**
     * Only the acknowledgement handler reads this listener. Setting null means replies to action
     * ids 1 to 6, 9 and 10 produce no callback.
     */
    public void setKeystoneActionResultListener(KeystoneActionResultListener keystoneActionResultListener) {
        this.actionListener = keystoneActionResultListener;
    }
}
