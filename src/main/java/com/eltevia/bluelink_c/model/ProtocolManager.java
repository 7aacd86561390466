/*
 * Sends the app's server requests and delivers each outcome to a caller's listener on the UI
 * thread. The requests cover login, account setup, vehicle status, remote commands, EV charging
 * and profile sync. Each public request method stores the context and listener, starts a TimeOut
 * watchdog, and resets state through initProtocalManager (login does this inline). It then builds
 * a JSON body with the packet manager chosen by the "UserType" preference and starts a NetRequest
 * thread. NetRequest passes the body to a NetworkManager whose callbacks reach NetworkListener,
 * which marks the request finished, maps status codes, parses the response into a model and calls
 * onComplete. The mIsFinish, mIsCancel and static mIsTimeOut flags let the request thread, the
 * watchdog and cancel agree, so callbacks that arrive after a cancel or timeout are dropped.
 */
package com.eltevia.bluelink_c.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.google.gson.Gson;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.custom.log.LOG;
import com.eltevia.bluelink_c.custom.progress.UiProgress;
import com.eltevia.bluelink_c.helper.NewTempConverManager;
import com.eltevia.bluelink_c.network.GeneralListener;
import com.eltevia.bluelink_c.network.NetworkFactory;
import com.eltevia.bluelink_c.network.NetworkManager;
import com.eltevia.bluelink_c.network.NetworkPacketFactory;
import com.eltevia.bluelink_c.network.NetworkPacketManager;
import com.eltevia.bluelink_c.network.gen1.Gen1NetworkPacketManager;
import com.eltevia.bluelink_c.network.gen2.Gen2NetworkPacketManager;
import com.eltevia.bluelink_c.network.model.BaseModel;
import com.eltevia.bluelink_c.network.model.GPSDetailG1;
import com.eltevia.bluelink_c.network.model.ProfileChangeUpdate;
import com.eltevia.bluelink_c.network.model.ProfileMetaRequest;
import com.eltevia.bluelink_c.network.model.ProfilePresentRequest;
import com.eltevia.bluelink_c.network.model.ProfileRequest;
import com.eltevia.bluelink_c.network.model.ProfileSyncRequest;
import com.eltevia.bluelink_c.network.model.ProfileSyncUpdate;
import com.eltevia.bluelink_c.network.model.RemoteControlCommand;
import com.eltevia.bluelink_c.network.model.ReservChargeInfos;
import com.eltevia.bluelink_c.network.model.SMSConfInfo;
import com.eltevia.bluelink_c.network.model.SettingResponse;
import com.eltevia.bluelink_c.network.model.SpRemoteStart;
import com.eltevia.bluelink_c.network.model.SpSvcAuth;
import com.eltevia.bluelink_c.network.model.SvmPollingRequest;
import com.eltevia.bluelink_c.network.model.TargetSOCSetting;
import com.eltevia.bluelink_c.network.model.VehicleStatusResultG2;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.user.LoginActivity;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.PreferenceUtil;
import com.eltevia.bluelink_c.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance tracks one request at a time. Every request method overwrites mContext, mListener
 * and mTimeoutThread, so a callback from an earlier request on the same instance reaches the
 * newest listener and context.
 */
public class ProtocolManager {
    public static final String TAG = "ProtocolManager";

    /**
     * Number of checks a TimeOut makes before it declares a timeout. The loop reads it on every
     * pass, so changing this static value also affects watchdogs that are already running, in
     * every instance.
     */
    public static int TIMEOUT_COUNT = 240;

    /**
     * Milliseconds a TimeOut sleeps between checks. The timeout period is roughly TIMEOUT_COUNT
     * times this value.
     */
    public static int TIMEOUT_SLEEP = 500;

    /**
     * Static, so it is shared by every ProtocolManager. An expiring watchdog sets it, and the
     * constructor, initProtocalManager and login of any instance clear it. While it is true,
     * NetworkListener drops both success and error callbacks.
     */
    public static boolean mIsTimeOut = false;

    public static boolean isLoop = true;

    /**
     * Singleton parser that builds the user-info models in onSuccess, in place of the generic Gson
     * result.
     */
    private NetworkParser mNetParser = null;

    /**
     * Must be an Activity whenever it is non-null, because the listener, the watchdog and the 426
     * dialog cast it to Activity to reach runOnUiThread. When it is null, callbacks and the
     * timeout return without notifying the listener.
     */
    private Context mContext = null;

    /**
     * Receives one onComplete per outcome: 0 with a model on success, a server or error code on
     * failure, 99 from the watchdog, 1000 from cancel, and 1 for the Gen1 send-to-car case.
     * Several call sites guard against null, but the watchdog's timeout callback does not.
     */
    private IProtocolRequestListener mListener = null;

    /**
     * Builds request bodies. Methods that need generation-specific builders check whether it is a
     * Gen1NetworkPacketManager or a Gen2NetworkPacketManager and cast to that type.
     */
    private NetworkPacketManager mNetworkPacketManager = null;

    /**
     * Value 0 is logged as GEN1 and any other value as GEN2. initProtocalManager writes it, and so
     * does each NetRequest constructor, which forces 1 for login. onSuccess reads whatever value
     * the most recently constructed NetRequest left.
     */
    private int serverType;

    /**
     * The watchdog of the current request. Older TimeOut threads compare themselves against it and
     * return once they have been replaced.
     */
    TimeOut mTimeoutThread = null;

    /**
     * Set by cancel(). Both NetworkListener callbacks and the watchdog check it and return early.
     */
    public boolean mIsCancel = false;

    /**
     * Set when a network callback arrives, or at once for the Gen1 send-to-car case. The watchdog
     * returns when it sees this. The TimeOut constructor and initProtocalManager clear it.
     */
    public boolean mIsFinish = false;

    /**
     * Written by NetRequest.run on the request thread and read by cancel, the watchdog and
     * getJsonResult. It is null until the first request thread runs, and after that it keeps the
     * last manager used.
     */
    public NetworkManager networkManager = null;


    /**
     * The flags start cleared. Because mIsTimeOut is static, creating an instance also clears a
     * timeout that another instance has recorded.
     */
    public ProtocolManager() {
        mNetworkPacketManager = null;
        mNetParser = null;
        mIsTimeOut = false;
        mIsCancel = false;
        mIsFinish = false;
    }

    /**
     * Reads the "UserType" preference (default "0") and parses it as an int, so a non-numeric
     * stored value throws NumberFormatException here. It picks the packet manager for that type
     * and clears the three flags. Without this reset, a cancel or timeout left from an earlier
     * request would make NetworkListener drop the new request's results.
     */
    private void initProtocalManager(Context context) {
        serverType = Integer.parseInt(PreferenceUtil.getInstance(context).getPreference("UserType", "0"));
        mNetworkPacketManager = NetworkPacketFactory.getManager(serverType);
        mNetParser = NetworkParser.getInst();
        mIsTimeOut = false;
        mIsCancel = false;
        mIsFinish = false;
    }

    /**
     * Follow-up request started from onSuccess after a car-finder result. It starts no watchdog
     * and keeps the current listener, so the polling result arrives as another onComplete to the
     * same listener. The request is sent with mContext; the parameter only feeds
     * initProtocalManager.
     */
    private void polling(Context context){
        initProtocalManager(context);
        // No body is sent. onSuccess always parses the N_POLLING response as GPSDetailG1, whatever
        // the action's response type is.
        new NetRequest(mContext, INetworkActionCode.N_POLLING, null).start();
    }

    /**
     * Send Credentials
     *
     * @param context
     * @param listener
     * @param credentials
     */
    public void SendCredentials(Context context, IProtocolRequestListener listener, String credentials) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        // A fresh watchdog is started per request. The previous TimeOut thread returns at its next
        // check, once it sees it has been replaced.
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        // The packet manager picked in initProtocalManager turns the credentials string into the
        // request body.
        JSONObject dataModel = mNetworkPacketManager.makeSendCredentials(mContext, credentials);

        new NetRequest(mContext, INetworkActionCode.N_CREDENTIALS, dataModel).start();
    }

    /**
     * Vehicle Status
     *
     * @param context
     * @param listener
     */
    public void vehicleStatus(Context context, IProtocolRequestListener listener) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        // data packet
        JSONObject data = null;

        // No body is sent. On success, onSuccess casts the parsed model to VehicleStatusResultG2
        // and saves it through DBUtils before it calls the listener.
        new NetRequest(mContext, INetworkActionCode.N_VEHICE_STATUS, data).start();

    }

    /**
     * Vehicle Status Instant
     *
     * @param context
     * @param listener
     */
    public void vehiceStatusInstant(Context context, IProtocolRequestListener listener) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        // onSuccess handles this action like N_VEHICE_STATUS, so this result is also saved to the
        // database.
        new NetRequest(mContext, INetworkActionCode.N_VEHICE_STATUS_INSTANT, null).start();

    }

    public void getSVM(Context context, IProtocolRequestListener listener){
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        // On success the model comes only from the action's response-type lookup. The N_SVM case
        // in onSuccess just logs.
        new NetRequest(mContext, INetworkActionCode.N_SVM, null).start();
    }

    /**
     * Vehicle Finder
     *
     * @param context
     * @param listener
     */
    public void carFinder(Context context, IProtocolRequestListener listener, INetworkActionCode action, String pinStr) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        JSONObject data = null;
        // If the manager is neither generation type, data stays null and the request is still sent
        // without a body.
        if (mNetworkPacketManager instanceof Gen1NetworkPacketManager) {
            data = ((Gen1NetworkPacketManager) mNetworkPacketManager).makeCarFinder(mContext, pinStr);
        } else if (mNetworkPacketManager instanceof Gen2NetworkPacketManager) {
            data = ((Gen2NetworkPacketManager) mNetworkPacketManager).makeCarFinder(mContext, pinStr);
        }

        // The caller supplies the action. onSuccess starts polling only when that action is
        // N_CAR_FINDER: on result 0 with serverType 0, or on any 204.
        new NetRequest(mContext, action, data).start();
    }

    /**
     * svmPolling
     */
    public void svmPolling(Context context, IProtocolRequestListener listener , SvmPollingRequest svmPollingRequest) {
        mContext = context;
        mListener = listener;

        // time out count

        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);
        try {
            // Gson serializes the request object and the JSON text is re-parsed into a JSONObject.
            // If either step throws, the error is logged and no request starts, so the watchdog
            // that is already running reports 99 once it expires.
            JSONObject requestBody = new JSONObject(new Gson().toJson(svmPollingRequest));
            new NetRequest(mContext, INetworkActionCode.N_SVM_POLLING, requestBody).start();
        }catch (Exception e){
            LogUtils.errorLogcat(ProtocolManager.class.getSimpleName(),"svm Polling ERRor",e);
        }
    }



    /**
     * Remote Start
     *
     * @param context
     * @param listener
     * @param pinStr
     */
    public void remoteStart(Context context, IProtocolRequestListener listener, INetworkActionCode action, String pinStr, SpRemoteStart remoteStart) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        String json = "";
        JSONObject jsonData = null;


        // Gen1 path: builds a RemoteControlCommand object and serializes it. Any manager that is
        // not Gen1 takes the else branch and is cast to Gen2.
        if (mNetworkPacketManager instanceof Gen1NetworkPacketManager) {
            // Takes the first two characters of the air temperature value; for example "22.0"
            // gives "22". A null air-temperature object or a value shorter than two characters
            // throws here, before any request starts.
            String airTempCode = remoteStart.getAirTemp().getValue().substring(0, 2);


            // The same two-character code is passed in both temperature positions. The other
            // numeric arguments are fixed constants, so the caller can choose only the air control
            // flag and the temperature.
            RemoteControlCommand remoteObj = ((Gen1NetworkPacketManager) mNetworkPacketManager).makeRemoteEngineControl_new(mContext, 1, remoteStart.getAirCtrl(), airTempCode, airTempCode, 0, pinStr, 20);

            json = new Gson().toJson(remoteObj);

        } else {
            // The Gen2 auth block built from the PIN, and its phone number, are written back into
            // the caller's SpRemoteStart object before it is serialized, so the caller's object is
            // changed.
            SpSvcAuth authData = ((Gen2NetworkPacketManager) mNetworkPacketManager).makeSpSvcAuth(pinStr);
            remoteStart.setAuthInfo(authData);
            remoteStart.setPhoneNo(authData.getDeviceInfo().getPhoneNum());

            json = new Gson().toJson(remoteStart, SpRemoteStart.class);
        }

        // If parsing fails, the stack trace is printed, jsonData stays null and the request below
        // is still sent with a null body.
        try {
            jsonData = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonData != null)
            LOG.debug(TAG, " remoteStart jsonData = " + jsonData.toString());

        new NetRequest(mContext, action, jsonData).start();
    }

    /**
     * Remote Stop
     *
     * @param context
     * @param listener
     * @param pinStr
     */
    public void remoteStop(Context context, IProtocolRequestListener listener, INetworkActionCode action, String pinStr) {
        mContext = context;
        mListener = listener;
        JSONObject data = null;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        if(mNetworkPacketManager instanceof Gen1NetworkPacketManager){
            // Gen1 stop reuses the engine-control builder with zero and single-space arguments.
            // Only the PIN comes from the caller.
            data = ((Gen1NetworkPacketManager) mNetworkPacketManager).makeRemoteEngineControl(mContext, 0, 0, " ", " ", 0, pinStr, 0);
        } else if (mNetworkPacketManager instanceof Gen2NetworkPacketManager) {
            // Gen2 builds the same common PIN-only body as light control and door lock. The action
            // code is all that distinguishes these commands.
            data = ((Gen2NetworkPacketManager) mNetworkPacketManager).makeCommonRemoteControl(mContext, pinStr);
        }

        new NetRequest(mContext, action, data).start();
    }


    /**
     * Remote Light Control
     *
     * @param context
     * @param listener
     * @param pinStr
     */
    public void remoteLightControl(Context context, IProtocolRequestListener listener,
                                   INetworkActionCode action, String pinStr) {
        mContext = context;
        mListener = listener;
        JSONObject data = null;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        if (mNetworkPacketManager instanceof Gen1NetworkPacketManager) {
            // Gen1 has a dedicated builder for this command, while Gen2 uses the shared PIN-only
            // body.
            data = ((Gen1NetworkPacketManager) mNetworkPacketManager).makeRemoteHornNLightControl(mContext, pinStr);
        } else if (mNetworkPacketManager instanceof Gen2NetworkPacketManager) {
            data = ((Gen2NetworkPacketManager) mNetworkPacketManager).makeCommonRemoteControl(mContext, pinStr);
        }

        new NetRequest(mContext, action, data).start();
    }

    /**
     * Remote Door Lock
     *
     * @param context
     * @param listener
     * @param pinStr
     */
    public void remoteDoorLock(Context context, IProtocolRequestListener listener,
                               INetworkActionCode action, boolean isDoorLock, String pinStr) {
        mContext = context;
        mListener = listener;
        JSONObject data = null;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        if(mNetworkPacketManager instanceof Gen1NetworkPacketManager ){
            int doorType = 0;
            if (isDoorLock == true) {
                // Gen1 encodes lock as 1 and unlock as 0 inside the body.
                doorType = 1;
            } else {
                doorType = 0;
            }
            data = ((Gen1NetworkPacketManager) mNetworkPacketManager).makeRemoteDoorControl(mContext, doorType, pinStr);
        } else if (mNetworkPacketManager instanceof Gen2NetworkPacketManager) {
            // The Gen2 body does not carry isDoorLock. The caller must pass the matching action
            // (N_DOOR_LOCK or N_DOOR_UNLOCK) to tell the server which one to do.
            data = ((Gen2NetworkPacketManager) mNetworkPacketManager).makeCommonRemoteControl(mContext, pinStr);
        }


        new NetRequest(mContext, action, data).start();
    }

    /**
     * Remote Send To Car
     *
     * @param context
     * @param listener
     */
    public void remoteSendToCar(Context context, IProtocolRequestListener listener,
                                String contactName, String contactNum, String address1, String address2, String title, double x, double y) {
        mContext = context;
        mListener = listener;
        // data packet
        JSONObject data = null;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        if (mNetworkPacketManager instanceof Gen1NetworkPacketManager) {
            // GEN1 has no send-to-car request, so no network call is made. The listener is told 1
            // at once, on the caller's thread. mIsFinish is set, so the TimeOut started above
            // returns.
            mIsFinish = true;
            mListener.onComplete(1, null, null);
        } else if (mNetworkPacketManager instanceof Gen2NetworkPacketManager) {
            data = ((Gen2NetworkPacketManager) mNetworkPacketManager).makeSendToCar(mContext, contactName, contactNum, address1, address2, title, x, y);
            new NetRequest(mContext, INetworkActionCode.N_REMOTE_SEND_TO_CAR, data).start();
        }

    }

    /**
     * Remote Window Open
     *
     * @param context
     * @param listener
     * @param token
     */
    public void remoteWindowOpen(Context context, IProtocolRequestListener listener, String token) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        // Window open, window close, evCharge, evCancel and evStopFATC all build their body with
        // makeSpSvcRequest from the token. Only the action code sent differs.
        JSONObject dataModel = mNetworkPacketManager.makeSpSvcRequest(mContext, token);

        if (dataModel != null)
            LOG.debug(TAG, " remoteWindowOpen = " + dataModel.toString());

        new NetRequest(mContext, INetworkActionCode.N_REMOTE_WINDOW_OPEN, dataModel).start();
    }

    /**
     * Remote Window Close
     *
     * @param context
     * @param listener
     * @param token
     */
    public void remoteWindowClose(Context context, IProtocolRequestListener listener, String token) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        // Same body as window open. N_REMOTE_WINDOW_CLOSE is what makes it a close.
        JSONObject dataModel = mNetworkPacketManager.makeSpSvcRequest(mContext, token);

        if (dataModel != null)
            LOG.debug(TAG, " remoteWindowClose = " + dataModel.toString());

        new NetRequest(mContext, INetworkActionCode.N_REMOTE_WINDOW_CLOSE, dataModel).start();
    }

    /**
     * Cancel
     */
    public void cancel() {
        // The flag is set first, so network callbacks that arrive while the cancel runs are
        // dropped, and so is the watchdog. The listener then gets 1000 from AsyncCancelTask, even
        // when no request was in flight.
        mIsCancel = true;

        AsyncCancelTask asyncTask = new AsyncCancelTask();
        asyncTask.execute();
    }

    /**
     * Request Task
     */
    class NetRequest extends Thread {


        private INetworkActionCode action;
        private JSONObject data;
        private Context context;
        private NetworkListener networkListener;

        /**
         * Runs on the caller's thread and writes the outer serverType before the thread starts.
         * This means run() and the later onSuccess see the same type. N_LOGIN always uses type 1,
         * which matches the packet manager that login() picks.
         */
        public NetRequest(Context context, INetworkActionCode action, JSONObject data) {
            this.context = context;
            this.action = action;
            this.data = data;
            if (action == INetworkActionCode.N_LOGIN) {
                serverType = 1;
            } else {
                serverType = Integer.parseInt(PreferenceUtil.getInstance(context).getPreference("UserType", "0"));
            }


            // A fresh listener per request. All of them read the shared outer fields, so it is the
            // current mListener and mContext that receive the result.
            networkListener = new NetworkListener();
        }

        @Override
        public void run() {
            // Assigned on the request thread. A cancel or timeout that happens before this line
            // runs acts on the previous manager, or on null.
            networkManager = NetworkFactory.getManager(serverType);
            networkManager.request(context, action, data, networkListener);
        }
    }

    /**
     * Connect Listener
     */
    private class NetworkListener implements GeneralListener {

        @Override
        public void onError(INetworkActionCode nAction, int nErrorCode) {

            // check cancel status
            if (mIsCancel == true || mIsTimeOut == true) {
                return;
            }

            // Set before the UI post, so the watchdog stops even when mContext is null and the
            // listener cannot be reached.
            mIsFinish = true;

            // runOnUITread
            if (mContext == null) {
                return;
            }

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // front update popup 처리
                    if(nAction != INetworkActionCode.N_LOGIN && nErrorCode == 426) {
                        UiProgress.hideProgress();
                        // The dialog message is formatted with the app name taken from AppConfig.
                        Util.confirmDialog(mContext, String.format(mContext.getString(R.string.network_error_upgrade_required), AppConfig.getAppName()), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 앱 종료 후 로그인 화면으로 이동
                                BluelinkApp application = (BluelinkApp) ((Activity)mContext).getApplication();
                                BluelinkApp.getActivityStackManager().finishAll();
                                Intent intent = new Intent(application, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                application.startActivity(intent);
                            }
                        });
                    }else {
                        if (mListener != null) {
                            LogUtils.logcat(getClass().getSimpleName(),"에러에러ㅠresponse data : ");
                            // The error code itself is passed as the result code, with no model.
                            mListener.onComplete(nErrorCode, null, null);
                        }
                    }
                }
            });


        }

        @Override
        public void onSuccess(INetworkActionCode nAction, int nResultCode, String strResponseData) {
            if (mIsCancel == true || mIsTimeOut == true) {
                return;
            }

            mIsFinish = true;
            if (mContext == null) {
                return;
            }
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A result of 0 means success. The response is parsed, and a body of null
                    // leaves the model null.
                    if (nResultCode == 0) {
                        LogUtils.logcat(getClass().getSimpleName(),"serverType : "+(serverType != 0 ? "GEN2" : "GEN1") +" , response data : "+strResponseData);
                        Object model = null;
                        if (strResponseData != null) {
                            // Default parsing uses the response class that the action declares for
                            // the current serverType. The switch below can replace or use this
                            // model.
                            Class<?> responseType = nAction.getResponseType(serverType);
                            if (responseType != null) {
                                model = (BaseModel) new Gson().fromJson(strResponseData, responseType);
                            }
                            switch (nAction){
                                case N_POLLING:
                                    // Replaces the default result, because polling responses are
                                    // always read as GPSDetailG1.
                                    model = new Gson().fromJson(strResponseData, GPSDetailG1.class);
                                    break;
                                case N_CAR_FINDER:
                                    // For serverType 0 a successful car-finder starts polling. The
                                    // listener still gets this result now and the polling result
                                    // later.
                                    if (serverType == 0) {
                                        polling(mContext);
                                    }
                                    break;
                                case N_USER_INFO_REQ:
                                    if (serverType == 0) {
                                        // NetworkParser builds the model here in place of the Gson
                                        // result, and uses a different parser for each server
                                        // type.
                                        model = mNetParser.parsingCustomerInfo(strResponseData);
                                    } else {
                                        model = mNetParser.parsingCustomerInfoGen2(strResponseData);
                                    }
                                    break;
                                case N_USER_INFO_UPDATE:
                                    model = mNetParser.parsingCustomerUpdate(strResponseData);
                                    break;
                                case N_SVM:
                                    LogUtils.logcat(TAG, "svm 데이터 저장.");
                                    break;
                                case N_VEHICE_STATUS_INSTANT:
                                case N_VEHICE_STATUS:
                                    LogUtils.logcat("ProtocolManager","vehiclestatus 데이터가 넘어왔고 여기서 바로 저장하도록 함.");
                                    try{
                                        // If the default model is not a VehicleStatusResultG2, the
                                        // cast throws. Any exception from the cast or the save is
                                        // logged, and the listener still receives the model.
                                        VehicleStatusResultG2 vehicleStatusResultG2 = (VehicleStatusResultG2) model;
                                        DBUtils.saveVehicleStatusResult(mContext, vehicleStatusResultG2);
                                    }catch (Exception e){
                                        LogUtils.errorLogcat("ProtocolManagere","vehicle status 조회 데이터 파싱 에러",e);
                                    }
                                    break;
                                case N_INIT_PIN_SET:
                                case N_INIT_PW_SET:
                                    // PIN and password setup responses are always read as
                                    // SettingResponse, whatever type the action declares.
                                    model = new Gson().fromJson(strResponseData, SettingResponse.class);
                                    break;
                            }

                        }
                        if (mListener != null) {
                            // The model is null when the body was null or the action declares no
                            // response type for this serverType, except where the switch set it.
                            mListener.onComplete(0, model, null);
                        }
                    } else if (nResultCode == 204) {

                        LogUtils.logcat(getClass().getSimpleName(),"serverType : "+(serverType != 0 ? "GEN2" : "GEN1") +" , no Content(204) ,"+strResponseData);
                        if (mListener != null) {

                            // CarFinder 204 에러 발생 시 Polling 동작을 위해
                            if (nAction == INetworkActionCode.N_CAR_FINDER) {
                                // No onComplete is sent now. The listener's next call comes from
                                // the polling request's own result.
                                polling(mContext);
                            }
                            // remoteControl 204 처리
                            else if (nAction == INetworkActionCode.N_REMOTE_START
                                    || nAction == INetworkActionCode.N_REMOTE_STOP
                                    || nAction == INetworkActionCode.N_DOOR_LOCK
                                    || nAction == INetworkActionCode.N_DOOR_UNLOCK
                                    || nAction == INetworkActionCode.N_ON_LIGHT
                                    || nAction == INetworkActionCode.N_ON_HORNNLIGHT
                                    || nAction == INetworkActionCode.N_REMOTE_SEND_TO_CAR
                                    || nAction == INetworkActionCode.N_REMOTE_WINDOW_OPEN
                                    || nAction == INetworkActionCode.N_REMOTE_WINDOW_CLOSE) {
                                // For remote commands, 204 counts as success and is reported as 0
                                // with no model.
                                mListener.onComplete(0, null, null);
                            } else {
                                // Every other action receives 204 as is.
                                mListener.onComplete(204, null, null);
                            }
                        }


                    } else {
                        LogUtils.logcat(getClass().getSimpleName(),"기타에러 response data : "+strResponseData);
                        if (mListener != null) {
                            // Any other result code is passed through with no model.
                            mListener.onComplete(nResultCode, null, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * login
     */
    public void login(Context context, IProtocolRequestListener listener, String id, String pw) {

        // Logs the user id, never the password.
        Logger.d("GENERAL Login", "userID=" + id);

        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        mNetworkPacketManager = NetworkPacketFactory.getManager(1);
        mNetParser = NetworkParser.getInst();
        mIsTimeOut = false;
        mIsCancel = false;
        mIsFinish = false;

        JSONObject dataModel = mNetworkPacketManager.makeLogin(mContext, id, pw);

        new NetRequest(mContext, INetworkActionCode.N_LOGIN, dataModel).start();
    }

    /**
     * session
     */
    public void logoutReq(Context context, IProtocolRequestListener listener) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;

        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        // N_SESSION is sent with no body.
        new NetRequest(mContext, INetworkActionCode.N_SESSION, null).start();
    }


    /**
     * sms_codeReq
     */
    public void smsCodeReq(Context context, IProtocolRequestListener listener, String phoneNum) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        // The body is built from the phone number by the packet manager for the stored user type.
        JSONObject dataModel = mNetworkPacketManager.makeSMSCodeReq(mContext, phoneNum);
        new NetRequest(mContext, INetworkActionCode.N_SMS_CODE_REQ, dataModel).start();

    }


    /**
     * certReq
     */
    public void initialize(Context context, IProtocolRequestListener listener, String authCode) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        // The body is built from the auth code. infoReq and infoUpdate also take an auth code but
        // use their own builders.
        JSONObject dataModel = mNetworkPacketManager.makeCertReq(mContext, authCode);

        if (dataModel != null)
            LOG.debug(TAG, " initialize = " + dataModel.toString());

        new NetRequest(mContext, INetworkActionCode.N_INITIALIZE, dataModel).start();
    }


    /**
     * infoReq
     */
    public void infoReq(Context context, IProtocolRequestListener listener, String authCode) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        JSONObject dataModel = mNetworkPacketManager.makeInfoReq(mContext, authCode);

        if (dataModel != null)
            LOG.debug(TAG, " infoReq = " + dataModel.toString());

        new NetRequest(mContext, INetworkActionCode.N_INFO_REQ, dataModel).start();
    }

    /**
     * infoUpdate
     */
    public void infoUpdate(Context context, IProtocolRequestListener listener, String authCode) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        JSONObject dataModel = mNetworkPacketManager.makeInfoUpdate(mContext, authCode);

        if (dataModel != null)
            LOG.debug(TAG, " infoUpdate = " + dataModel.toString());

        new NetRequest(mContext, INetworkActionCode.N_INFO_UPDATE, dataModel).start();
    }


    /**
     * init_PIN_Set
     */
    public void initPINset(Context context, IProtocolRequestListener listener, String pin, String confirmPin) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        JSONObject dataModel = mNetworkPacketManager.makeInitPINset(mContext, pin, confirmPin);

        if (dataModel != null)
            LOG.debug(TAG, " initPINset = " + dataModel.toString());

        new NetRequest(mContext, INetworkActionCode.N_INIT_PIN_SET, dataModel).start();
    }

    /**
     * init_PW_Set
     */
    public void initPWset(Context context, IProtocolRequestListener listener, String pw, String confirmPw) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        JSONObject dataModel = mNetworkPacketManager.makeInitPWset(mContext, pw, confirmPw);

        if (dataModel != null)
            LOG.debug(TAG, " initPWset = " + dataModel.toString());

        new NetRequest(mContext, INetworkActionCode.N_INIT_PW_SET, dataModel).start();
    }

    /**
     * pw_reset
     */
    public void pwReset(Context context, IProtocolRequestListener listener, String newPw, String confirmPw
            ) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);


        // The new password and its confirmation go to the builder as given. The body is logged at
        // debug level below.
        JSONObject dataModel = mNetworkPacketManager.makePwReset(mContext, newPw, confirmPw);

        if (dataModel != null)
            LOG.debug(TAG, " pwReset = " + dataModel.toString());

        new NetRequest(mContext, INetworkActionCode.N_PW_RESET, dataModel).start();
    }

    /**
     * pin_reset
     */
    public void pinReset(Context context, IProtocolRequestListener listener, String newPin, String confirmPin
    ) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);


        // The new PIN and its confirmation go to the builder as given. This body is also logged at
        // debug level.
        JSONObject dataModel = mNetworkPacketManager.makePinReset(mContext, newPin, confirmPin);

        if (dataModel != null)
            LOG.debug(TAG, " pinReset = " + dataModel.toString());

        new NetRequest(mContext, INetworkActionCode.N_PIN_RESET, dataModel).start();
    }


    /**
     * Customer Info Request
     *
     * @param context
     * @param listener
     */
    public void customerInfoReq(Context context, IProtocolRequestListener listener, String pinStr) {
        mContext = context;
        mListener = listener;


        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        // data packet; only Gen2 sends a request body
        JSONObject data = null;
        if (!(mNetworkPacketManager instanceof Gen1NetworkPacketManager)
                && mNetworkPacketManager instanceof Gen2NetworkPacketManager) {
            // A Gen1 manager sends this request with a null body. Only the Gen2 builder takes the
            // PIN.
            data = ((Gen2NetworkPacketManager) mNetworkPacketManager).makeUserInfo(mContext, pinStr);
        }

        new NetRequest(mContext, INetworkActionCode.N_USER_INFO_REQ, data).start();
    }

    /**
     * smsConfigurationUpdate
     *
     * @param context
     * @param listener
     */

    public void smsUpdate(Context context, IProtocolRequestListener listener, SMSConfInfo smsConfInfo) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        // smsUpdate and smsCheck build the same body from SMSConfInfo. Only the action code
        // differs.
        JSONObject dataModel = mNetworkPacketManager.makeSMSConfRequest(mContext, smsConfInfo);

        if (dataModel != null)
            LOG.debug(TAG, " smsConfigurationUpdate = " + dataModel.toString());

        new NetRequest(mContext, INetworkActionCode.N_SMS_UPDATE, dataModel).start();

    }

    /**
     * smsConfigurationCheck
     *
     * @param context
     * @param listener
     */
    public void smsCheck(Context context, IProtocolRequestListener listener, SMSConfInfo smsConfInfo) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        JSONObject dataModel = mNetworkPacketManager.makeSMSConfRequest(mContext, smsConfInfo);

        if (dataModel != null)
            LOG.debug(TAG, " smsConfigurationCheck = " + dataModel.toString());

        new NetRequest(mContext, INetworkActionCode.N_SMS_CHECK, dataModel).start();

    }

    /**
     * Customer Info Update
     *
     * @param context
     * @param listener
     */
    public void customerInfoUpdate(Context context, IProtocolRequestListener listener) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        // data packet
        JSONObject data = null;
        // Neither builder gets user values as arguments here; both receive only the context.
        if (mNetworkPacketManager instanceof Gen1NetworkPacketManager) {
            data = ((Gen1NetworkPacketManager) mNetworkPacketManager).makeCustomerInfoUpdateBundle(mContext);
        } else if (mNetworkPacketManager instanceof Gen2NetworkPacketManager) {
            data = ((Gen2NetworkPacketManager) mNetworkPacketManager).makeUserInfoUpdate(mContext);
        }

        new NetRequest(mContext, INetworkActionCode.N_USER_INFO_UPDATE, data).start();
    }

    /**
     * getJsonResult
     *
     * @return Result Value
     */
    public JSONObject getJsonResult() {
        String strResult = null;

        if (networkManager != null) {
            // Returns the raw result held by the last NetworkManager used. That can belong to an
            // earlier request if a new one has not run yet.
            strResult = networkManager.getResult();
        }

        JSONObject jsonResult = null;

        if (strResult != null) {
            try {
                // If the text is not valid JSON, the stack trace is printed and null is returned.
                // Null is also returned when there is no manager or no result.
                jsonResult = new JSONObject(strResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonResult;
    }

    /**
     * Watchdog for one request. It checks mIsFinish and mIsCancel every TIMEOUT_SLEEP ms and
     * returns as soon as either is set or a newer watchdog has replaced it. After TIMEOUT_COUNT
     * checks (240 x 500 ms, about 120 s) it times the request out.
     */
    class TimeOut extends Thread {

        TimeOut() {
            // Cleared on the caller's thread before start(), so a finish flag left from the
            // previous request does not stop this watchdog at its first check.
            mIsFinish = false;
        }

        @Override
        public void run() {
            int count = 0;
            try {
                while (count < TIMEOUT_COUNT) {
                    // check cancel status
                    if (mIsFinish == true || mIsCancel == true || mTimeoutThread != this) {
                        return;
                    }

                    count++;
                    Thread.sleep(TIMEOUT_SLEEP);
                }

                // Set before the network cancel, so any callback that the cancel causes is dropped
                // instead of reaching the listener after the 99.
                mIsTimeOut = true;

                if (networkManager != null) {
                    networkManager.cancel();
                }

                // runOnUITread
                if (mContext == null) {
                    // With no context the request times out silently, and the listener is never
                    // told.
                    return;
                }

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reports 99 on the UI thread. This is the only outcome the listener gets
                        // for a request that never answered.
                        mListener.onComplete(99, null, null);
                    }
                });


            } catch (Exception e) {
            }
        }
    }

    /**
     * Performs cancel(): stops the network manager on a background thread, then notifies the
     * listener on the UI thread.
     */
    class AsyncCancelTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Stops whatever manager the last NetRequest installed. Nothing happens here if no
            // request thread has run yet.
            if (networkManager != null) {
                networkManager.cancel();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (mListener != null) {
                // 1000 is the cancel outcome. mIsCancel is already set, so any network callback
                // that follows is dropped.
                mListener.onComplete(1000, null, null);
            }
        }
    }

    /*******************
     * 온도코드 => 16진수 Mapping 처리
     ********************/
    private String getHaxTemp(int dispUnit, String temp) {
        // Uses table lookup (type 0), not the NewTempConverManager path.
        return getHaxTemp(dispUnit, temp, 0);
    }

    private String getHaxTemp(int dispUnit, String temp, int type) {
        // Default code returned for any string that matches no table entry.
        String tempCode = "10";

        if (type == 1) {
            NewTempConverManager tempMan = new NewTempConverManager();
            // Type 1 converts the numeric value instead of using the tables. A non-numeric temp
            // throws NumberFormatException.
            tempCode = tempMan.getTempToHex(dispUnit, Float.parseFloat(temp));

            return tempCode;
        }

        // Matching is by exact string. For example, dispUnit 0 with "220" returns "0C", and "225"
        // matches nothing and returns "10".
        if (dispUnit == 0) {
            if (temp.equals("170"))// 17.0
                tempCode = "02";
            else if (temp.equals("180")) // 18.0
                tempCode = "04";
            else if (temp.equals("190")) // 19.0
                tempCode = "06";
            else if (temp.equals("200")) // 20.0
                tempCode = "08";
            else if (temp.equals("210")) // 21.0
                tempCode = "0A";
            else if (temp.equals("220")) // 22.0
                tempCode = "0C";
            else if (temp.equals("230")) // 23.0
                tempCode = "0E";
            else if (temp.equals("240")) // 24.0
                tempCode = "10";
            else if (temp.equals("250")) // 25.0
                tempCode = "12";
            else if (temp.equals("260")) // 26.0
                tempCode = "14";
            else if (temp.equals("270")) // 27.0
                tempCode = "16";
            else if (temp.equals("280")) // 28.0
                tempCode = "18";
            else if (temp.equals("290")) // 29.0
                tempCode = "1A";
            else if (temp.equals("300")) // 30.0
                tempCode = "1C";
            else if (temp.equals("310")) // 31.0
                tempCode = "1E";
            else if (temp.equals("320")) // 32.0
                tempCode = "20";
        } else // if .. 화씨일경우.
        {
            // Any dispUnit other than 0 uses this table. For example "650" returns "06", while
            // "640", which is not listed, returns the default "10".
            if (temp.equals("620"))// 62.0
                tempCode = "02";
            else if (temp.equals("630"))// 63.0
                tempCode = "04";
            else if (temp.equals("650"))// 65.0
                tempCode = "06";
            else if (temp.equals("670"))// 67.0
                tempCode = "08";
            else if (temp.equals("690"))// 69.0
                tempCode = "0A";
            else if (temp.equals("710"))// 71.0
                tempCode = "0C";
            else if (temp.equals("730"))// 73.0
                tempCode = "0E";
            else if (temp.equals("750"))// 75.0
                tempCode = "10";
            else if (temp.equals("770"))// 77.0
                tempCode = "12";
            else if (temp.equals("790"))// 79.0
                tempCode = "14";
            else if (temp.equals("810"))// 81.0
                tempCode = "16";
            else if (temp.equals("830"))// 83.0
                tempCode = "18";
            else if (temp.equals("850"))// 85.0
                tempCode = "1A";
            else if (temp.equals("870"))// 87.0
                tempCode = "1C";
            else if (temp.equals("890"))// 89.0
                tempCode = "1E";
            else if (temp.equals("900"))// 90.0
                tempCode = "20";
        }

        return tempCode;
    }

    /**
     * targetSOCSet
     *
     * @param context
     * @param listener
     * @param socData
     */
    public void evSetSoc(Context context, IProtocolRequestListener listener, TargetSOCSetting socData) {
        mContext = context;
        mListener = listener;
        // time out count

        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);
        // Gson serializes the SOC setting and the JSON text is re-parsed. On failure no request
        // starts, and the running watchdog reports 99 after it expires.
        String json = new Gson().toJson(socData);
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(json);
            new NetRequest(mContext, INetworkActionCode.N_SOC_SET, jsonData).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * evReserv
     *
     * @param context
     * @param listener
     * @param reservChargeInfos
     */
    public void evReserv(Context context, IProtocolRequestListener listener, ReservChargeInfos reservChargeInfos) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;

        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        // evReserv sends the full serialized object. evReservForPHEV sends the same object with
        // reservFlag removed.
        String json = new Gson().toJson(reservChargeInfos);
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(json);
            new NetRequest(mContext, INetworkActionCode.N_EV_RESERV, jsonData).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * evReservForPHEV
     *
     * @param context
     * @param listener
     * @param reservChargeInfos
     */
    public void evReservForPHEV(Context context, IProtocolRequestListener listener, ReservChargeInfos reservChargeInfos) {
        mContext = context;
        mListener = listener;

        // time out count


        mTimeoutThread = null;

        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        String json = new Gson().toJson(reservChargeInfos);
        // Removes reservFlag only when it follows another field and its value is exactly 0 or 1.
        // For example, {"a":2,"reservFlag":1} becomes {"a":2}, but a reservFlag that is the first
        // field, or holds any other value, stays in place.
        json = json.replace(",\"reservFlag\":0", "");
        json = json.replace(",\"reservFlag\":1", "");
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(json);
            new NetRequest(mContext, INetworkActionCode.N_EV_RESERV, jsonData).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * evCharge
     *
     * @param context
     * @param listener
     * @param token
     */
    public void evCharge(Context context, IProtocolRequestListener listener, String token) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        // Same token body as the window and FATC-stop requests. N_EV_CHARGE is what makes it a
        // charge request.
        JSONObject spCharge = mNetworkPacketManager.makeSpSvcRequest(mContext, token);

        if (spCharge != null)
            LOG.debug(TAG, " evCharge = " + spCharge.toString());

        new NetRequest(mContext, INetworkActionCode.N_EV_CHARGE, spCharge).start();
    }

    /**
     * evcCancel
     *
     * @param context
     * @param listener
     * @param token
     */
    public void evCancel(Context context, IProtocolRequestListener listener, String token) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;

        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        // Same builder as evCharge. Only the N_EV_CANCEL action differs.
        JSONObject spCancel = mNetworkPacketManager.makeSpSvcRequest(mContext, token);

        if (spCancel != null)
            LOG.debug(TAG, " evCancel = " + spCancel.toString());

        new NetRequest(mContext, INetworkActionCode.N_EV_CANCEL, spCancel).start();
    }

    /**
     * evInquiry
     *
     * @param context
     * @param listener
     */
    public void evInquiry(Context context, IProtocolRequestListener listener) {
        mContext = context;
        mListener = listener;

        mTimeoutThread = null;

        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        // N_EV_INQUIRY is sent with no body. Any model comes from the action's declared response
        // type.
        new NetRequest(mContext, INetworkActionCode.N_EV_INQUIRY, null).start();

    }

    /**
     * evStartFATC
     *
     * @param context
     * @param listener
     * @param token
     */
    public void evStartFATC(Context context, IProtocolRequestListener listener, SpRemoteStart spRemoteStart, String token) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;

        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        // The only EV request that serializes caller-provided start settings together with the
        // token through a dedicated builder.
        JSONObject spRemoteStartf = mNetworkPacketManager.makeEvcStartFATC(mContext, spRemoteStart, token);

        if (spRemoteStartf != null)
            LOG.debug(TAG, " evStartFATC = " + spRemoteStartf.toString());

        new NetRequest(mContext, INetworkActionCode.N_EV_START_FATC, spRemoteStartf).start();
    }

    /**
     * evStopFATC
     *
     * @param context
     * @param listener
     * @param token
     */
    public void evStopFATC(Context context, IProtocolRequestListener listener, String token) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;

        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        JSONObject spRemoteStopf = mNetworkPacketManager.makeSpSvcRequest(mContext, token);

        if (spRemoteStopf != null)
            LOG.debug(TAG, " evStopFATC = " + spRemoteStopf.toString());
        new NetRequest(mContext, INetworkActionCode.N_EV_STOP_FATC, spRemoteStopf).start();
    }

    /**
     * evDrivingHistory
     *
     * @param context
     * @param listener
     */
    public void evDrivingHistory(Context context, IProtocolRequestListener listener) {
        mContext = context;
        mListener = listener;

        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        // Sent with no body, like evInquiry.
        new NetRequest(mContext, INetworkActionCode.N_EV_DRIVING_HISTORY, null).start();
    }

    /**
     * Profile Check Present
     *
     * @param context
     * @param listener
     * @param profileRequest
     */

    public void profileCheckPresent(Context context, IProtocolRequestListener listener, ProfilePresentRequest profileRequest) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);
        try {
            // Each profile method serializes its request object with Gson. If that fails the error
            // is logged and no request starts, so the listener later gets 99 from the watchdog.
            JSONObject requestBody = new JSONObject(new Gson().toJson(profileRequest));
            new NetRequest(mContext, INetworkActionCode.N_PROFILE_CHECK_PRESENT, requestBody).start();
        }catch (Exception e){
            LogUtils.errorLogcat(ProtocolManager.class.getSimpleName(),"N_PROFILE_CHECK_PRESENT ERRor",e);
        }
    }

    /**
     * Request Meta Data
     *
     * @param context
     * @param listener
     * @param profileMataRequest
     */
    public void profileRequestMetaData(Context context, IProtocolRequestListener listener, ProfileMetaRequest profileMataRequest) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        try {
            // Same pattern as the profile checks, sent as N_METADATA_REQUEST_ISS2.
            JSONObject requestBody = new JSONObject(new Gson().toJson(profileMataRequest));
            new NetRequest(mContext, INetworkActionCode.N_METADATA_REQUEST_ISS2, requestBody).start();
        }catch (Exception e){
            LogUtils.errorLogcat(ProtocolManager.class.getSimpleName(),"N_METADATA_REQUEST_ISS2 ERRor",e);
        }
    }

    /**
     * Profile Check Previous
     *
     * @param context
     * @param listener
     * @param profileRequest
     */

    public void profileCheckPrevious(Context context, IProtocolRequestListener listener, ProfileRequest profileRequest) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        try {
            // profileCheckPrevious and profileRestorePrevious take the same ProfileRequest type.
            // Only the action code tells the server which to do.
            JSONObject requestBody = new JSONObject(new Gson().toJson(profileRequest));
            new NetRequest(mContext, INetworkActionCode.N_PROFILE_CHECK_PREVIOUS, requestBody).start();
        }catch (Exception e){
            LogUtils.errorLogcat(ProtocolManager.class.getSimpleName(),"N_PROFILE_CHECK_PREVIOUS ERRor",e);
        }
    }

    /**
     * Profile Restore Previous
     *
     * @param context
     * @param listener
     * @param profileRequest
     */

    public void profileRestorePrevious(Context context, IProtocolRequestListener listener, ProfileRequest profileRequest) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        try {
            JSONObject requestBody = new JSONObject(new Gson().toJson(profileRequest));
            new NetRequest(mContext, INetworkActionCode.N_PROFILE_RESTORE_PREVIOUS, requestBody).start();
        }catch (Exception e){
            LogUtils.errorLogcat(ProtocolManager.class.getSimpleName(),"N_PROFILE_RESTORE_PREVIOUS ERRor",e);
        }
    }

    /**
     * Profile Sync Request
     *
     * @param context
     * @param listener
     * @param profileRequest
     */

    public void profileSyncRequest(Context context, IProtocolRequestListener listener, ProfileSyncRequest profileRequest) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        try {
            // Serialized ProfileSyncRequest, sent as N_PROFILE_SYNC_REQUEST.
            JSONObject requestBody = new JSONObject(new Gson().toJson(profileRequest));
            new NetRequest(mContext, INetworkActionCode.N_PROFILE_SYNC_REQUEST, requestBody).start();
        }catch (Exception e){
            LogUtils.errorLogcat(ProtocolManager.class.getSimpleName(),"N_PROFILE_SYNC_REQUEST ERRor",e);
        }
    }

    /**
     * Profile Change Update
     *
     * @param context
     * @param listener
     */

    public void profileChangeUpdate(Context context, IProtocolRequestListener listener, ProfileChangeUpdate profileChangeUpdate) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        try {
            // Serialized ProfileChangeUpdate, sent as N_PROFILE_CHANGED_UPDATE.
            JSONObject requestBody = new JSONObject(new Gson().toJson(profileChangeUpdate));
            new NetRequest(mContext, INetworkActionCode.N_PROFILE_CHANGED_UPDATE, requestBody).start();
        }catch (Exception e){
            LogUtils.errorLogcat(ProtocolManager.class.getSimpleName(),"N_PROFILE_CHANGED_UPDATE ERRor",e);
        }

    }

    /**
     * Profile Sync Update
     *
     * @param context
     * @param listener
     * @param profileUpdate
     */

    public void profileSyncUpdate(Context context, IProtocolRequestListener listener, ProfileSyncUpdate profileUpdate) {
        mContext = context;
        mListener = listener;

        // time out count
        mTimeoutThread = null;
        mTimeoutThread = new TimeOut();
        mTimeoutThread.start();

        // init
        initProtocalManager(context);

        try {
            // Serialized ProfileSyncUpdate, sent as N_PROFILE_SYNC_UPDATE. Like every profile
            // method, a serialization failure is only logged.
            JSONObject requestBody = new JSONObject(new Gson().toJson(profileUpdate));
            new NetRequest(mContext, INetworkActionCode.N_PROFILE_SYNC_UPDATE, requestBody).start();
        }catch (Exception e){
            LogUtils.errorLogcat(ProtocolManager.class.getSimpleName(),"N_PROFILE_SYNC_UPDATE ERRor",e);
        }

    }

}
