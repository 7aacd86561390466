/*
 * Runs a camera QR scan that either hands a scanned code back to the caller or registers a car
 * over Bluetooth and then calibrates the phone against it. In owner registration, a scanned car
 * code goes through server VIN confirmation, or straight to registration when the test preference
 * is on, and then to registerAsset. The Keystone listener's onAssetRegister records the asset id
 * and fetches virtual keys, then verifyVirtualKey and sendBlePhoneNameUsername run. After that,
 * StepService and its motion receiver start and the scanner switches to calibration. Calibration
 * starts on a calibration scan and is stopped by a timer error, a large-motion broadcast or the
 * back key, and the listener reports the final success or failure. The flags
 * isCalibrationProcessing, isStopCalibrationPending and isStepServiceRunning, plus
 * mCurrentRegistedAssetId, are shared across these callbacks; keystoneManager is set at the end of
 * onCreate and the listener lives only between onResume and onPause.
 */
package com.eltevia.bluelink_c.qrcode;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obteria.keystoneapi.KeystoneErrorType;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.models.VirtualKey;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.KeystoneManager;
import com.eltevia.bluelink_c.bluetooth.StepService;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.datadto.Vehicle;
import com.eltevia.bluelink_c.network.DkcProtocolManager;
import com.eltevia.bluelink_c.network.RetrofitCallbackDkc;
import com.eltevia.bluelink_c.network.model.BleSendUserData;
import com.eltevia.bluelink_c.network.model.DkcCommonResponse;
import com.eltevia.bluelink_c.network.model.DkcVinConfirmResponse;
import com.eltevia.bluelink_c.network.model.SendCarIdIDsRequest;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.dialog.CustomDialog;
import com.eltevia.bluelink_c.ui.dialog.LoadingDialog;
import com.eltevia.bluelink_c.ui.widget.ContentButton;
import com.eltevia.bluelink_c.ui_new.SelectVehicleActivity;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.PreferenceUtil;
import com.eltevia.bluelink_c.util.Util;
import com.eltevia.bluelink_c.util.VirtualKeysUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

/*
* BLE 차량 등록 QR 코드 스캔 및 캘리브레이션 화면
* */
public class QRCodeScanActivity extends Activity {
    private static final String TAG = "QRCodeScanActivity";


    /**
     * Holds at most one loading dialog: startProgress reuses it while it is showing, and
     * endProgress dismisses it and sets it back to null.
     */
    private LoadingDialog mProgressDialog;
    /**
     * Scan and calibration controller built in onCreate around barcodeScannerView; most of the
     * flow ends up in its decode, timer and finish calls.
     */
    private CaptureManager capture;
    private BarCodeView barcodeScannerView;

    private Context mContext;

    private KeystoneManager keystoneManager;
    /**
     * Set only by onAssetRegister and null until then; verifyVirtualKey, the name upload, the
     * success intent and (outside menu mode) calibrationAssetId all read it.
     */
    private String mCurrentRegistedAssetId;
    private PreferenceUtil preferenceUtil;

    /**
     * Read once in onCreate from the launch intent, defaulting to QRSCAN_MODE_DEFAULT, and never
     * reassigned, so later branches compare against the launch mode even after the flow moves on
     * to calibration.
     */
    private int qrScanMode;
    /**
     * True from the moment a calibration start is sent until a stop succeeds or the listener
     * reports calibration success; onBackPressed, onCalibrationTimeError and the motion receiver
     * all send a stop only while it is true.
     */
    private boolean isCalibrationProcessing = false;
    public static final String KEY_QRSCAN_MODE = "KEY_QRSCAN_MODE";

    /**
     * onCreate gives modes 3 and 2 their own branches, and every other value, including 0 and 4,
     * gets the continuous decode branch; mode 1 reaches the scanner only through
     * startStepServiceForCalibration.
     */
    public static final int QRSCAN_MODE_DEFAULT = 0;
    public static final int QRSCAN_MODE_CALIBRATION = 1;
    public static final int QRSCAN_MODE_REGISTER_OWNER = 2;
    public static final int QRSCAN_MODE_CALIBRATION_MENU = 3;
    public static final int QRSCAN_MODE_FOB_AUTH = 4;


    /*결과 인텐트 extra 키*/
    public static final String EXTRA_BLE_UNOPEN = "EXTRA_BLE_UNOPEN";
    /**
     * Carries the newly registered asset id to SelectVehicleActivity after a registration
     * calibration succeeds.
     */
    public static final String EXTRA_BLE_REGISTRATION_ASSET_ID = "EXTRA_BLE_REGISTRATION_ASSET_ID";


    /**
     * Text of the test popup's input field; getUUIDPOPUP resets it to BLE_SERVICE_UUID on each
     * open and its TextWatcher keeps it in step with every edit.
     */
    private String inputBleUuid;


    /**
     * Default text placed in the test popup's input field.
     */
    private static final String BLE_SERVICE_UUID = "10991775-2510-4741-8212-0081f995203e";


    /**
     * Installed on capture in onCreate and again in startStepServiceForCalibration, so calibration
     * and registration scan events always come back through these four methods.
     */
    private CaptureManager.OnCalibrationEvent onCalibrationEvent = new CaptureManager.OnCalibrationEvent() {

        @Override
        public void onCalibrationTimeError()
        {
            LogUtils.logcat(TAG, "캘리브레이션 유지 실패");
            // A time error before any calibration start is only logged, because no stop is sent
            // unless a start was issued.
            if (isCalibrationProcessing) {
                String assetId = calibrationAssetId();
                keystoneManager.performAction_STOP_PHONE_CALIBRATION(assetId,
                        new KeystoneCallback<byte[]>()
                        {
                            @Override
                            public void Error(KeystoneException e) {
                                Logger.i(TAG, "performAction_STOP_PHONE_CALIBRATION() Error");
                            }

                            @Override
                            public void Success(byte[] s) {
                                Logger.i(TAG, "performAction_STOP_PHONE_CALIBRATION() Success");
                                // The flag is cleared only on success; after an error it stays
                                // true, so a later back press or shake still sends a stop.
                                isCalibrationProcessing = false;
                                // Keystone callbacks are not assumed to run on the UI thread, so
                                // the timer reset on the capture view is posted through
                                // runOnUiThread.
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        logcat("onCalibrationTimeError reset");
                                        capture.calibrationTimerReset();
                                    }
                                });
                            }
                        });
            }
        }

        @Override
        public void onCalibrationScanSuccess(String qrCode) {
            Logger.i(TAG, "onCalibrationScanSuccess() qrCode=" + qrCode);

            // Set before the start request and not undone by its Error branch, so a failed start
            // still leaves the screen treating calibration as running.
            isCalibrationProcessing = true;

            String assetId = calibrationAssetId();

            keystoneManager.performAction_START_PHONE_CALIBRATION(assetId, new KeystoneCallback<byte[]>() {
                @Override
                public void Error(KeystoneException e) {
                    Logger.i("QRCodeActivity", "performAction_START_PHONE_CALIBRATION() Fail");
                }

                @Override
                public void Success(byte[] s) {
                    Logger.i("QRCodeActivity", "performAction_START_PHONE_CALIBRATION() Success");
                }
            });
        }


        @Override
        public void onRegisterAssetScanSuccess(String carUUID, String vin) {
            Logger.i(TAG, "onRegisterAssetScanSuccess() carUUID=" + carUUID+" vin="+vin);

            // The preference is stored as a string; when it is absent the default "false" is
            // parsed, and only a case-insensitive "true" skips VIN confirmation.
            boolean isTestBleConnection = Boolean.parseBoolean(
                    preferenceUtil.getPreference("isQRCode_SendButton", "false"));

            if(isTestBleConnection) {
                logcat("register Asset !! bleUUID : " + carUUID);
                registerAsset(carUUID);
            }
            else {
                logcat("dkcConfirmVin!! bleUUID : " + carUUID+" vin="+vin);
                dkcConfirmVin(carUUID,vin);
            }

        }

        @Override
        public void onRegisterAssetScanFail() {
            Logger.i("Toast : " + getString(R.string.SharingActivity_ScannedFail));
            // The scanner is not restarted here; any retry is left to capture.
            Toast.makeText(getApplicationContext(), getString(R.string.SharingActivity_ScannedFail), Toast.LENGTH_SHORT).show();

        }
    };



    /**
     * Asks the server whether the scanned VIN may be registered. SUCCESS continues to
     * registerAsset with the scanned Bluetooth id; a network failure or a FAIL status shows a
     * dialog whose confirm returns RESULT_CANCELED with EXTRA_BLE_UNOPEN true.
     */
    private void dkcConfirmVin(String carUUID, String vin)
    {
        DkcProtocolManager manager = DkcProtocolManager.getInstance();
        Logger.e(QRCodeScanActivity.class.getSimpleName(),"dkcConfirmVin() carUUID="+carUUID+", vin="+vin);
        manager.confirmVin(vin,new RetrofitCallbackDkc<DkcVinConfirmResponse>(QRCodeScanActivity.this){
            @Override
            public void onFailure(Call<DkcVinConfirmResponse> call, Throwable t)
            {
                // The base callback runs first so its shared handling happens before the dialog is
                // shown.
                super.onFailure(call,t);
                Util.confirmDialog(QRCodeScanActivity.this, R.string.network_unknown_server_error
                        , new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_BLE_UNOPEN, true);
                                setResult(RESULT_CANCELED, intent);
                                finish();
                            }
                        });
            }
            @Override
            public void onResponse(Call<DkcVinConfirmResponse> call, Response<DkcVinConfirmResponse> response)
            {
                super.onResponse(call,response);
                // A 200 or 204 that carries a body is read for resultStatus. Anything else gets
                // nothing here beyond the base callback.
                if((response.code()==HttpURLConnection.HTTP_OK || response.code() == HttpURLConnection.HTTP_NO_CONTENT)
                        && response.body() != null)
                {
                    DkcVinConfirmResponse res = response.body();
                    //SUCCESS or FAIL
                    if(res.resultStatus.equalsIgnoreCase("SUCCESS")){
                        // carUUID, not the VIN, is what Keystone registers.
                        registerAsset(carUUID);
                    }else{
                        //1: DKC 등록되지않은 VIN
                        //2: DKC 등록 CCSP CAR ID 상이
                        String failMsg = "";
                        // Only failType "1" and "2" pick a message; any other value leaves failMsg
                        // as the empty string, and the dialog still appears and still cancels the
                        // screen on confirm.
                        if(res.failType.equalsIgnoreCase("1")){
                            failMsg = getString(R.string.network_error_unregister_vin); //미등록vin
                        }else if(res.failType.equalsIgnoreCase("2")){
                            failMsg = getString(R.string.confirm_ccsp_vin); //등록vin이 다른경우
                        }

                        Util.confirmDialog(QRCodeScanActivity.this, failMsg
                                , new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.putExtra(EXTRA_BLE_UNOPEN, true);
                                        setResult(RESULT_CANCELED, intent);
                                        finish();
                                    }
                                });

                    }
                }
            }
        });
    }


    //dkc 서버에도 등록
    private void dkcRegisterCarIds()
    {
        // Registers every car id the selected user owns together with this phone's device id, so
        // the server side holds the same set of cars. Nothing waits on this request, and its
        // outcome only shows up in logs.
        Logger.i(TAG,"동시에 dkcRegisterCarIds()");
        String userId = preferenceUtil.getPreference("selectedUserID");
        String ccspUid = preferenceUtil.getPreference("ccspUID");
        // A null or empty vehicle list sends nothing and logs nothing.
        ArrayList<Vehicle> vehicleList = DBUtils.getVehicles(QRCodeScanActivity.this, userId,  null);
        if(vehicleList != null && vehicleList.size() > 0) {
            SendCarIdIDsRequest req = new SendCarIdIDsRequest();
            req.userId = userId;
            // The same Keystone device id that sendBlePhoneNameUsername writes to the car.
            req.deviceId = keystoneManager.getDeviceID();
            req.userUid = ccspUid;
            List<String> ids = new ArrayList<String>();
            for(Vehicle v : vehicleList){
                // Blank car ids are dropped; three vehicles with one empty car_id send a list of
                // two ids.
                if(!TextUtils.isEmpty(v.car_id))
                    ids.add(v.car_id); //carid
            }
            req.carIds = ids;
            // When every vehicle had a blank car id, the list is empty and the else branch only
            // logs.
            if(req.carIds.size()>0)
            {
                DkcProtocolManager.getInstance().regCarIDsRequest(req, new RetrofitCallbackDkc<DkcCommonResponse>(QRCodeScanActivity.this)
                {
                    @Override
                    public void onFailure(Call<DkcCommonResponse> call, Throwable t) {
                        Logger.i(TAG,"regCarID fail");
                        // A failure is logged and handed to the base callback; calibration was
                        // already started by the caller and does not depend on this result.
                        super.onFailure(call, t);
                    }

                    @Override
                    public void onResponse(Call<DkcCommonResponse> call, Response<DkcCommonResponse> response) {
                        super.onResponse(call, response);
                        Logger.i(TAG,"regCarID success");
                    }
                });

            }else{
                Logger.e(QRCodeScanActivity.class.getSimpleName(),"carIds is < 0");
            }
        }
    }

    private void errorLogcat(String message, Exception e) {
        LogUtils.errorLogcat(TAG, message, e);
    }
    private void getUUIDPOPUP()
    {
        // Test-only dialog that lets the user type a Bluetooth id and register it without
        // scanning.
        Util.customViewDialog(this, R.layout.customdialog_rename, new CustomDialog.OnCustomInitialize()
        {
            @Override
            public void onInitialize(View v, final CustomDialog dialog)
            {
                LinearLayout lin_Close = (LinearLayout) v.findViewById(R.id.lin_CustomDialog_Close);
                EditText edt_RenameKey = (EditText) v.findViewById(R.id.edt_CustomDialog_RenameKey);
                // Each opening discards any earlier edit and starts again from the default id.
                inputBleUuid = BLE_SERVICE_UUID;
                edt_RenameKey.setText(inputBleUuid);

                edt_RenameKey.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        inputBleUuid = s.toString();
                    }
                });
                lin_Close.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        // The close control only dismisses; no registration is attempted.
                        dialog.dismiss();
                    }
                });
            }
        }, getString(R.string.Common_Cancel), getString(R.string.Common_Confirm), null, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Confirm with an empty field does nothing. The cancel listener is null, so cancel
                // only closes the dialog.
                if (!TextUtils.isEmpty(inputBleUuid)) {
                    // Step 2 is shown before the registration request; registerAsset's success
                    // sets step 2 again.
                    setCalibrationStep(2);
                    registerAsset(inputBleUuid);
                }
            }
        }, false);
    }

    /**
     * The car that calibrates: in calibration-menu mode the selected car's key, in every other mode
     * the asset recorded by onAssetRegister during this screen.
     */
    private String calibrationAssetId() {
        // Outside menu mode this is null until onAssetRegister has fired, and that null is what
        // the start and stop calls receive.
        return qrScanMode == QRSCAN_MODE_CALIBRATION_MENU
                ? BluelinkApp.getSelectedCarInfo().getVirtualKeyInfo().asset.id : mCurrentRegistedAssetId;
    }

    /**
     * Called from onAssetRegister after a registration; a successful fetch passes the whole key
     * list to verifyVirtualKey.
     */
    private void getVirtualKey()
    {
        // A failed key fetch closes the progress and ends the screen after a dialog.
        keystoneManager.getVirtualKey(null, new KeystoneCallback<VirtualKey[]>()
        {
            @Override
            public void Error(KeystoneException e) {
                Logger.v(getClass().getSimpleName(), "getVirtualKey() KeystoneException");
                e.printStackTrace();
                // The progress opened by registerAsset is still showing at this point and must be
                // closed before the error dialog.
                endProgress();
                Util.confirmDialog(mContext, getString(R.string.network_unknown_server_error), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            @Override
            public void Success(VirtualKey[] keys) {
                verifyVirtualKey(keys);
            }
        });
    }

    private boolean hasFlash()
    {
        // Asks the package manager whether the device declares the camera flash feature.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private void heungsooShowDataLog(String tag, Object object)
    {
        LogUtils.heungsooShowDataLog(TAG, tag, object);
    }

    private void logcat(String message) {
        LogUtils.logcat(TAG, message);
    }

    /**
     * Registers the Bluetooth id with Keystone under a progress dialog. Success only moves the
     * view finder to step 2; the flow continues when the listener's onAssetRegister delivers the
     * asset id.
     */
    private void registerAsset(String dataString)
    {
        Logger.e("QRCodeScanActivity","registerAsset() bleUUID="+dataString);

        startProgress(R.string.connect);
        keystoneManager.registerAsset(dataString, new KeystoneCallback<String>()
        {
            @Override
            public void Error(KeystoneException e)
            {
                logcat("registerAsset Error");
                endProgress();
                // With Bluetooth unavailable the screen stays open, and confirming restarts
                // decoding in owner registration mode so the user can scan again; every other
                // error closes the screen after the dialog.
                if (e.getErrorType() == KeystoneErrorType.KEYSTONE_UNAVAILABLE_BLUETOOTH)
                {
                    Util.confirmDialog(mContext, getString(R.string.BaseActivity_BluetoothOff), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            capture.decode((QRSCAN_MODE_REGISTER_OWNER));
                        }
                    });
                } else
                {
                    //MSG_FAIL_REGISTER_BLE
                    Util.confirmDialog(mContext, getString(R.string.MSG_FAIL_REGISTER_BLE), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void Success(String s)
            {
                logcat("registerAsset Success s="+s);
                Logger.e("QRCodeScanActivity", "BLE 연결 대기중");
                setCalibrationStep(2);
            }
        });
    }
    /**
     * Guards the unregister and stop in onPause and onDestroy so they run once per start;
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    boolean isStepServiceRunning; // 스텝 서비스 실행 및 리시버 등록 여부

    /**
     * Writes this phone's Keystone device id, Bluetooth adapter name, local CCSP user name and
     * selected user id to the car. On success it starts the server car id registration and
     * calibration; on error it closes the progress and ends the screen after a dialog.
     */
    private void sendBlePhoneNameUsername(String bleUUID)
    {
        Logger.i(TAG,"sendBlePhoneNameUsername()");

        String deviceID = keystoneManager.getDeviceID();

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        final String phoneName = mBluetoothAdapter.getName();
        logcat("device id : " + deviceID + ", deviceName : " + phoneName);
        DBUtils.getSendPhoneName(mContext);

        String userId = preferenceUtil.getPreference("selectedUserID");

        // The user name comes from the local database record for the selected user id.
        String ccspUsername = DBUtils.getUserInfoLocalDB(mContext, userId).userInfo_CCSP.getName();

        logcat("deviceID="+deviceID +" btPhoneName="+phoneName + " ccspUsername="+ccspUsername );
        BleSendUserData bleUserData = new BleSendUserData();
        bleUserData.setDeviceID(deviceID);
        bleUserData.setPhoneName(phoneName);
        bleUserData.setUserName(ccspUsername);
        bleUserData.setCcspId(userId);
        keystoneManager.performAction_SET_USER_AND_PHONE_NAME(bleUserData, bleUUID, new KeystoneCallback<byte[]>()
        {
            @Override
            public void Error(KeystoneException e) {
                Logger.v(TAG, "sendBlePhoneNameUsername error");
                endProgress();
                Util.confirmDialog(mContext, getString(R.string.MSG_FAIL_REGISTER_BLE), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            @Override
            public void Success(byte[] s)
            {
                Logger.v(getClass().getSimpleName(), phoneName + " DB update");

                // Started without waiting for the result, so calibration begins whether or not the
                // server call succeeds.
                dkcRegisterCarIds();

                // Calibration after a fresh registration always uses mode 1, whatever mode the
                // screen was launched with.
                startStepServiceForCalibration(QRSCAN_MODE_CALIBRATION);
            }
        });
    }

    /**
     * Steps 1 and 2 are the values used in this class. The update is posted to the UI thread
     * because Keystone callbacks and dialog clicks call this method.
     */
    private void setCalibrationStep(final int step)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                capture.getViewFinder().setCalibrationStep(step);
            }
        });
    }

    /**
     * Set while a shake-triggered stop is in flight, so repeated shakes send one stop. It is
     * cleared when the stop finishes, so after a failed stop a later shake sends another stop.
     */
    boolean isStopCalibrationPending = false; //이전에 stopPhoneCalibration 진행중?

    /**
     * Moves the screen into calibration. It ends any progress, reattaches the calibration
     * callback, starts StepService and registers the motion receiver, then posts a decode in the
     * given mode. It does not touch keystoneManager, which lets onCreate call it before
     * keystoneManager is assigned.
     */
    private void startStepServiceForCalibration(final int finalQrScanMode) {
        Logger.i(TAG,"동시에 startStepServiceForCalibration()");
        endProgress();
        capture.setOnCalibrationEvent(onCalibrationEvent);
        Intent intent = new Intent(QRCodeScanActivity.this, StepService.class); // Build the intent for the service
        // From Android 8.0 (API 26), apps are restricted from starting background services, so
        // startForegroundService is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        registerReceiver(stepBroadcastReceiver, StepService.makeStepServiceIntentFilter());
        // Set only after registerReceiver, so the cleanup in onPause and onDestroy unregisters
        // only what was registered.
        isStepServiceRunning = true;

        // Callers include Keystone callbacks, so the decode is posted to the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                capture.decode(finalQrScanMode);
            }
        });

    }

    //테스트용: QR 스캔 성공과 같이 캘리브레이션 시작
    private void testSendQrScanSuccess()
    {

        // Sends the same start request that a calibration QR scan would, without scanning a code.
        isCalibrationProcessing = true;

        String assetId = calibrationAssetId();

        keystoneManager.performAction_START_PHONE_CALIBRATION(assetId, new KeystoneCallback<byte[]>() {
            @Override
            public void Error(KeystoneException e) {
                Logger.i(TAG, "performAction_START_PHONE_CALIBRATION() Error");

                // A failed start raises a toast only when AppConfig.isShowDebugToast is set;
                // otherwise the failure is only logged.
                if(AppConfig.isShowDebugToast)
                {
                    Toast.makeText(getApplicationContext(), "Start phone calibration error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void Success(byte[] s) {
                Logger.i(TAG, "performAction_START_PHONE_CALIBRATION() Success");

            }
        });

        // A new Timer is created on every press and is never cancelled.
        Timer timer = new Timer();//선언 및 동작

        TimerTask startAuthReuqestTask = new TimerTask() {

            @Override
            public void run()
            {
                logcat("5초 타이머 끝,isCalibrationProcessing : " +isCalibrationProcessing	);
            }
        };
        // The task fires once, 6000 ms (6 s) after the press, and only logs the current
        // calibration flag.
        timer.schedule(startAuthReuqestTask, 6000);

    }

    /**
     * Finds the key whose asset matches mCurrentRegistedAssetId. A missing match ends the screen
     * with the error message plus " [1]", and a null or empty list ends it with " [2]", so the two
     * cases can be told apart; a match continues to sendBlePhoneNameUsername.
     */
    private void verifyVirtualKey(VirtualKey[] keys) {
        Logger.i(TAG,"verifyVirtualKey()");
        if (keys != null && keys.length > 0)
        {
            VirtualKey virtualKey = VirtualKeysUtil.getVirtualKeyByAssetId(keys, mCurrentRegistedAssetId);
            if (virtualKey == null)
            {
                //반드시 종료임.
                logcat("키가 내려왔으나 내 키가 없음, 종료" );

                Util.confirmDialog(mContext, getString(R.string.network_unknown_server_error)+" [1]", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                return;
            }

            heungsooShowDataLog("BLE Key 검증 결과, 새로 내려온 나의 키 ", virtualKey);
            Logger.e("QRCodeScanActivity", " key assetId =" + virtualKey.asset.id);
            logcat(String.format("selectedUserID = %s , selectedVin = %s , ccspCarId = %s ",
                    preferenceUtil.getPreference("selectedUserID"),
                    preferenceUtil.getPreference("selectedVin"),
                    preferenceUtil.getPreference("ccspCarId")));
            logcat("등록하는 차량 assetId :\tvin= "+ mCurrentRegistedAssetId);

            // The registered asset id is what is passed in as the bleUUID parameter.
            sendBlePhoneNameUsername(mCurrentRegistedAssetId);
        }
        else {
            logcat("Virtual Key list null");
            Util.confirmDialog(mContext, getString(R.string.network_unknown_server_error)+" [2]", new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Safe to call with no dialog open. It also shows the view finder again, which
     * startProgress(int) hid.
     */
    public void endProgress()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                barcodeScannerView.getViewFinder().setHideViewFinder(false);
                if (mProgressDialog != null && mProgressDialog.isShowing())
                {
                    mProgressDialog.dismiss();
                }
                // Cleared even when the dialog was not showing, so the next startProgress builds a
                // fresh dialog.
                mProgressDialog = null;
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // The stop request is not awaited: super.onBackPressed runs right away, so the screen can
        // close while the stop is still pending, and a failed stop is only logged.
        if(isCalibrationProcessing){
            String assetId = calibrationAssetId();
            keystoneManager.performAction_STOP_PHONE_CALIBRATION(assetId, new KeystoneCallback<byte[]>()
            {
                @Override
                public void Error(KeystoneException e) {
                    Logger.i(TAG, "performAction_STOP_PHONE_CALIBRATION() Error");
                }

                @Override
                public void Success(byte[] s) {
                    Logger.i(TAG, "performAction_STOP_PHONE_CALIBRATION() Success");
                    isCalibrationProcessing = false;
                }
            });
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qrcode_scan_layout);
        // Used as the dialog context in Keystone callbacks, which run outside this method.
        mContext = this;

        preferenceUtil = PreferenceUtil.getInstance(mContext);

        findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // The views are cast to ContentButton and held as LinearLayout, which only compiles
        // because ContentButton extends LinearLayout.
        LinearLayout testQrSuccessButton = (ContentButton) findViewById(R.id.btn_testScanSuccess);
        LinearLayout testRegisterOwnerQrScanSuccess = (ContentButton) findViewById(R.id.btn_testRegisterOwnerScanSuccess);

        // This is the same preference that picks direct registration in
        // onRegisterAssetScanSuccess; when it is on, the two test shortcuts are shown.
        boolean isTestBleConnection = Boolean
                .parseBoolean(preferenceUtil.getPreference("isQRCode_SendButton", "false"));
        if (isTestBleConnection)
        {
            testQrSuccessButton.setVisibility(View.VISIBLE);
            testRegisterOwnerQrScanSuccess.setVisibility(View.VISIBLE);
            testQrSuccessButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    testSendQrScanSuccess();
                }
            });
            testRegisterOwnerQrScanSuccess.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    getUUIDPOPUP();
                }
            });
        } else
        {
            testQrSuccessButton.setVisibility(View.GONE);
            testRegisterOwnerQrScanSuccess.setVisibility(View.GONE);
        }

        barcodeScannerView = (BarCodeView) findViewById(R.id.qrcode_scanner);

        //qr스캔시 decode
        capture = new CaptureManager(this, barcodeScannerView);
        // Restores the capture state saved by onSaveInstanceState, together with the launch
        // intent.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        // A plain scan returns the decoded text under "KEY_BARCODE" with RESULT_OK and closes the
        // screen.
        capture.setOnScanSuccessListener(new CaptureManager.OnScanSuccessListener()
        {
            @Override
            public void onScanSuccess(String barcode) {

                Logger.d("QRCodeScanActivity", "Scan Success : " + barcode);

                Intent intent = new Intent();
                intent.putExtra("KEY_BARCODE", barcode);
                setResult(RESULT_OK, intent);
                finish();
            }
            @Override
            public void onScanFail(String ContentString)
            {
                Logger.d("QRCodeScanActivity", "Scan Fail : " + ContentString);

                // Scanning is paused while the failure toast is raised and resumed right after.
                capture.onPause();
                Toast.makeText(getApplicationContext(), getString(R.string.SharingActivity_ScannedFail), Toast.LENGTH_SHORT).show();
                capture.onResume();
            }
        });

        capture.setOnCalibrationEvent(onCalibrationEvent);
        // An intent without the extra falls back to QRSCAN_MODE_DEFAULT, which takes the
        // continuous decode branch.
        qrScanMode = getIntent().getIntExtra(KEY_QRSCAN_MODE, QRSCAN_MODE_DEFAULT);
        if (qrScanMode == QRSCAN_MODE_CALIBRATION_MENU)
        {
            // In menu mode the car is already registered, so calibration starts at once and
            // calibrationAssetId uses the selected car's key asset.
            startStepServiceForCalibration(qrScanMode);
            capture.getViewFinder().setCalibrationOnly();
            capture.decode(qrScanMode);
        } else if (qrScanMode == QRSCAN_MODE_REGISTER_OWNER)
        {
            // Owner registration shows step 1 and waits for a single car code.
            setCalibrationStep(1);
            capture.decode(qrScanMode);
        } else
        {
            // Other modes decode continuously, and each result goes to the OnScanSuccessListener
            // set above.
            capture.getViewFinder().setInputUserId();
            capture.decodeContinuous(qrScanMode);
        }

        // Assigned last; the scan and Keystone callbacks that use it run only after onCreate
        // returns.
        keystoneManager = KeystoneManager.getInstance(this);
    }

    @Override
    protected void onDestroy()
    {
        Logger.v(TAG, "onDestroy");
        // The capture manager is released before the step service cleanup.
        capture.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        // Same cleanup as onPause; after a pause the flag is already false, so nothing is
        // unregistered twice.
        if (isStepServiceRunning)
        {
            unregisterReceiver(stepBroadcastReceiver);
            Logger.v(TAG, "unregister stepBroadcastReceiver");
            isStepServiceRunning = false;

            Intent stopServiceIntent = new Intent();
            stopServiceIntent.setClass(QRCodeScanActivity.this, StepService.class);
            stopService(stopServiceIntent);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key event first, and the activity handles it only when the
        // view does not consume it.
        return (barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Logger.v(TAG, "onPause");
        // Pausing stops the step service and its receiver; onResume does not restart them, so they
        // come back only when startStepServiceForCalibration runs again.
        if (isStepServiceRunning)
        {
            unregisterReceiver(stepBroadcastReceiver);
            Logger.v(TAG, "unregister stepBroadcastReceiver");
            isStepServiceRunning = false;

            Intent stopServiceIntent = new Intent();
            stopServiceIntent.setClass(QRCodeScanActivity.this, StepService.class);
            stopService(stopServiceIntent);
        }
        capture.onPause();
        // Keystone events that arrive while paused are not delivered to this screen; onResume
        // installs a new listener.
        keystoneManager.setKeystoneConnectedListener(null);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A new listener is installed on every resume so registration, calibration and error
        // events reach this screen while it is in the foreground.
        keystoneManager.setKeystoneConnectedListener(new KeystoneManager.KeystoneConnectedListener()
        {
            @Override
            public void onAssetAuthenticated(String assetId) {
                Logger.i(TAG, "onAssetAuthenticated() assetId=" + assetId);
            }

            @Override
            public void onAssetConnected(String assetId) {
                Logger.i(TAG, "onAssetConnected() assetId=" + assetId);
            }

            @Override
            public void onAssetConnecting(String assetId) {
                Logger.i(TAG, "onAssetConnecting() assetId=" + assetId);
            }

            @Override
            public void onAssetDisconnected(String assetId) {
                Logger.i(TAG, "onAssetDisconnected()");
            }

            @Override
            public void onAssetRegister(String assetId)
            {
                // Every reported asset id is stored, but the key fetch runs only while
                // keystoneManager.isRegisterAsset is true.
                mCurrentRegistedAssetId = assetId;
                if(keystoneManager.isRegisterAsset) {
                    getVirtualKey();
                }
            }

            @Override
            public void onCalibrationFail()
            {
                Logger.i(TAG, "KeystoneConnectedListener onCalibrationFail");
                // Confirming the failure dialog restarts the step service and calibration scan in
                // mode 1; setIsFirst(false) is applied only when the screen was launched in mode
                // 1.
                Util.confirmDialog(mContext, getString(R.string.calibration_fail_msg), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        startStepServiceForCalibration(QRSCAN_MODE_CALIBRATION);
                        if(qrScanMode == QRSCAN_MODE_CALIBRATION)
                            capture.setIsFirst(false);
                    }
                });
            }

            @Override
            public void onCalibrationSuccess()
            {
                // Clearing the flag here keeps a later back press or shake from sending a stop
                // after calibration is done.
                isCalibrationProcessing = false;
                Logger.e(TAG, "KeystoneConnectedListener onCalibrationSuccess");
                String registationSuccessMsg = getString(R.string.registration_success_msg);
                // Menu mode shows the calibration message, and every other mode shows the
                // registration message.
                if (qrScanMode == QRSCAN_MODE_CALIBRATION_MENU)
                {
                    registationSuccessMsg = getString(R.string.calibration_success_msg);
                }

                Util.confirmDialog(mContext, registationSuccessMsg, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        capture.finishWhenCalibrationEnd(null, true);
                        // After a registration, and not in menu mode, SelectVehicleActivity is
                        // opened with NEW_TASK and CLEAR_TOP, the literal 12 as
                        // EXTRA_FROM_ACTIVITY, and the new asset id.
                        if(qrScanMode != QRCodeScanActivity.QRSCAN_MODE_CALIBRATION_MENU){
                            Intent home = new Intent(QRCodeScanActivity.this, SelectVehicleActivity.class);
                            //intent flag 설정~
                            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            home.putExtra("EXTRA_FROM_ACTIVITY", 12);
                            home.putExtra(EXTRA_BLE_REGISTRATION_ASSET_ID, mCurrentRegistedAssetId);
                            startActivity(home);
                        }

                        // RESULT_OK is set in every mode before the screen closes.
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Cancelling the dialog only ends the capture's calibration; the screen is
                        // not finished and no result is set.
                        capture.finishWhenCalibrationEnd(null, true);
                    }
                });
            }

            @Override
            public void onReceivedError(KeystoneErrorType errorType)
            {
                Logger.i(TAG, "KeystoneConnectedListener onReceivedError");
                // KEYSTONE_INVALID_RESPONSE is ignored. Any other error closes the progress,
                // disables BLE and shows a dialog, and in owner mode confirming returns the view
                // finder to step 1 without starting a new decode.
                if (errorType != KeystoneErrorType.KEYSTONE_INVALID_RESPONSE) {
                    endProgress();
                    //BLE 비활성 리셋
                    keystoneManager.disableBLE();
                    Util.confirmDialog(mContext, getString(R.string.MSG_FAIL_REGISTER_BLE), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (qrScanMode == QRSCAN_MODE_REGISTER_OWNER) {
                                setCalibrationStep(1);
                            }
                        }
                    });
                }
            }
        });
        // Capture resumes after the listener is in place, so events from the scan reach it.
        capture.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Capture state is saved together with the activity so that initializeFromIntent can
        // restore it.
        capture.onSaveInstanceState(outState);
    }

    /**
     * Unlike the resource-id overload, this one leaves the view finder visible.
     */
    public void startProgress(final String progressText)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A dialog that is already showing only gets new text; otherwise a new one is
                // built, replacing any dismissed instance.
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.setProgressText(progressText);
                else
                    mProgressDialog = new LoadingDialog(mContext, progressText);

                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        });
    }

    /**
     * Hides the view finder behind a non-cancelable loading dialog; endProgress reverses both.
     */
    public void startProgress(final int textResId)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                barcodeScannerView.getViewFinder().setHideViewFinder(true);
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.setProgressText(getString(textResId));
                else
                    mProgressDialog = new LoadingDialog(mContext, getString(textResId));

                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        });
    }

    /*캘리브레이션 관련 */
    private final BroadcastReceiver stepBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "CALIBRATION_MOVE" is acted on. A shake while calibration runs sends one stop,
            // and a shake outside calibration is only logged.
            if (intent.getAction().equals("CALIBRATION_MOVE"))
            {
                if (isCalibrationProcessing)
                {
                    // Three quick shakes send one stop: the first sets the pending flag and sends
                    // it, and the second and third return here until the stop completes.
                    if (isStopCalibrationPending) {
                        return;
                    }
                    String logMsg = "stepService  크게 흔들림";
                    String assetId = calibrationAssetId();
                    // Set before the request goes out, so a broadcast that arrives while the stop
                    // is in flight is ignored.
                    isStopCalibrationPending = true;

                    Logger.e(TAG, logMsg + ". performAction_STOP_PHONE_CALIBRATION()");
                    keystoneManager.performAction_STOP_PHONE_CALIBRATION(assetId, new KeystoneCallback<byte[]>()
                    {
                        @Override
                        public void Error(KeystoneException e) {
                            Logger.i(TAG, "performAction_STOP_PHONE_CALIBRATION() Error");
                            isStopCalibrationPending = false;
                        }

                        @Override
                        public void Success(byte[] s) {
                            Logger.i(TAG, "performAction_STOP_PHONE_CALIBRATION() Success");

                            isStopCalibrationPending = false;
                            // Both flags are cleared together, so the next shake is ignored until
                            // a new calibration start sets isCalibrationProcessing again.
                            isCalibrationProcessing = false;

                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    logcat("onCalibrationTimeError reset");
                                    // Posted to the UI thread like the other capture view updates;
                                    // this gives the scanner the same timer reset as
                                    // onCalibrationTimeError.
                                    capture.calibrationTimerReset();
                                }
                            });
                        }
                    });
                }
                else
                {
                    // Shakes before a calibration start or after a completed stop reach this
                    // branch and only log.
                    logcat("크게 흔들렸으나 캘리브레이션하는중이 아님.");
                }
            }
        }
    };
}
