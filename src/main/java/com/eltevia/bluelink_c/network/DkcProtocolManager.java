/*
 * Builds and sends the server requests for key sharing and car data for one signed-in user and
 * device, and hands each result to a Retrofit callback that the caller supplies. A single instance
 * keeps the user ID, device ID, access token and user UId set through its setters, along with one
 * header map that every request reuses. Most requests run checkValidate first, so setHeaderData
 * and setDeviceId must already have stored non-empty IDs. Each request method follows the same
 * order: validate, write the authentication header with setControlToken, build a body or a
 * formatted path from the stored IDs, then enqueue through a new RetrofitClient. When
 * AppConfig.NETWORK_TEST is set, many methods instead parse a bundled JSON asset after a
 * three-second pause and report it as a successful response. An exception thrown while a request
 * is being prepared is logged and turned into onFailure with a null Call.
 */
package com.eltevia.bluelink_c.network;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.network.model.AcceptRequest;
import com.eltevia.bluelink_c.network.model.AuthSms;
import com.eltevia.bluelink_c.network.model.BleKeyAliasChangeRequest;
import com.eltevia.bluelink_c.network.model.BleKeyCountResponse;
import com.eltevia.bluelink_c.network.model.BleKeyDeviceResponse;
import com.eltevia.bluelink_c.network.model.BleKeyRequestToOwnerRequest;
import com.eltevia.bluelink_c.network.model.BleKeyShareRequest;
import com.eltevia.bluelink_c.network.model.BleRequestKeyCancelRequest;
import com.eltevia.bluelink_c.network.model.BleRequestedKeyDenyRequest;
import com.eltevia.bluelink_c.network.model.CarInfoResponse;
import com.eltevia.bluelink_c.network.model.CarLocation;
import com.eltevia.bluelink_c.network.model.CarStatusRegister;
import com.eltevia.bluelink_c.network.model.CheckProfileReq;
import com.eltevia.bluelink_c.network.model.DKCResultResponse;
import com.eltevia.bluelink_c.network.model.DkcAliasChangeResponse;
import com.eltevia.bluelink_c.network.model.DkcCancelResponse;
import com.eltevia.bluelink_c.network.model.DkcCarDetailInfoResponse;
import com.eltevia.bluelink_c.network.model.DkcCommonResponse;
import com.eltevia.bluelink_c.network.model.DkcDenyResponse;
import com.eltevia.bluelink_c.network.model.DkcRequestToOwnerResponse;
import com.eltevia.bluelink_c.network.model.DkcShareResponse;
import com.eltevia.bluelink_c.network.model.DkcVinConfirmResponse;
import com.eltevia.bluelink_c.network.model.MyRequestKeyListResponse;
import com.eltevia.bluelink_c.network.model.OwnerKeyListResponse;
import com.eltevia.bluelink_c.network.model.OwnerReceivedRequestKeyResponse;
import com.eltevia.bluelink_c.network.model.OwnersKeySharingListResponse;
import com.eltevia.bluelink_c.network.model.ProfileChangeUpdate;
import com.eltevia.bluelink_c.network.model.ProfilePresentRequest;
import com.eltevia.bluelink_c.network.model.ProfilePresentResponse;
import com.eltevia.bluelink_c.network.model.ReceivedKeyListResponse;
import com.eltevia.bluelink_c.network.model.SendCarIdIDsRequest;
import com.eltevia.bluelink_c.network.model.SendDeviceIDRequest;
import com.eltevia.bluelink_c.network.model.SendSmsRequest;
import com.eltevia.bluelink_c.network.model.SendSmsResponse;
import com.eltevia.bluelink_c.network.model.TMSInfo;
import com.eltevia.bluelink_c.network.model.UpdateProfileReq;
import com.eltevia.bluelink_c.network.model.VehicleStatusResultG2;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.util.Common;
import com.eltevia.bluelink_c.util.LogUtils;

import java.util.Date;
import java.util.HashMap;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * One shared instance, reached through getInstance. Its synchronized methods and the synchronized
 * blocks in the threaded methods all lock this same object, so header writes and request creation
 * from different threads do not interleave.
 */
public class DkcProtocolManager {

    /**
     * Key under which setControlToken stores the "Bearer ..." value in headerMap; the key goes
     * into the map exactly as spelled here.
     */
    private final static String KEY_HEADER_AUTHENTICATION = "athenticationKey";
    /**
     * Key of the header that the constructor sets once; its value is one of the two constants
     * below, chosen by AppConfig.isUvo.
     */
    private final static String KEY_HEADER_SPA_TYPE = "spaType";
    private final static String HEADER_SPATYPE_UVO = "UVO";
    private final static String HEADER_SPATYPE_BL = "BL";

    /**
     * Created by getInstance on its first call and never replaced afterwards.
     */
    private static DkcProtocolManager instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so IDs and
     * tokens set through it are seen by every later request.
     */
    public static DkcProtocolManager getInstance() {
        if (instance == null) {
            instance = new DkcProtocolManager();
        }
        return instance;
    }

    /**
     * Identity values read by the requests: mUserID and mAccessToken come from setHeaderData,
     * mDeviceID from setDeviceId and mUserUId from setUserUId. None has a default, so each stays
     * null until its setter runs.
     */
    private String mUserID;
    private String mDeviceID;
    private String mAccessToken;
    /**
     * Only getCarDetailInfo, getTMSInfo and getCarLocation put this value into their paths, and
     * checkValidate does not check it. If it is unset, String.format writes the text "null" into
     * that path segment.
     */
    private String mUserUId;

    /**
     * Request headers shared by every API call. The type entry is always present from the
     * constructor. The authentication entry is overwritten by setControlToken before each request,
     * so it holds whatever the last call wrote.
     */
    private HashMap<String, String> headerMap;

    /**
     * Private, so instances come only from getInstance. The type header is filled once here, so a
     * later change to AppConfig.isUvo does not affect an existing instance.
     */
    private DkcProtocolManager() {
        headerMap = new HashMap<>();
        if(AppConfig.isUvo) {
            headerMap.put(KEY_HEADER_SPA_TYPE, HEADER_SPATYPE_UVO);
        } else {
            headerMap.put(KEY_HEADER_SPA_TYPE, HEADER_SPATYPE_BL);
        }
    }

    /**
     * Tags messages with the simple class name; every call site is in a NETWORK_TEST branch, where
     * it logs the asset text.
     */
    private void logcat(String message) {
        LogUtils.logcat(DkcProtocolManager.class.getSimpleName(), message);
    }

    /**
     * Writes the authentication header for the next request. A null argument falls back to the
     * stored access token; any other value is sent in its place, as cancelRequestedKey does with
     * its token and shareBleKey and acceptRequest do with their userId. After setHeaderData("abc",
     * ...), null yields "Bearer abc" and "t9" yields "Bearer t9". If no token was ever stored,
     * string concatenation yields "Bearer null".
     */
    private void setControlToken(String atoken) {
        if (atoken == null) {
            headerMap.put(KEY_HEADER_AUTHENTICATION, "Bearer " + mAccessToken);
        } else {
            headerMap.put(KEY_HEADER_AUTHENTICATION, "Bearer " + atoken);
        }
    }

    /**
     * Must be called with a non-empty ID before any validated request, because checkValidate fails
     * requests while mDeviceID is empty. The stored value fills the device field or path segment
     * of most requests.
     */
    public void setDeviceId(String deviceID) {
        mDeviceID = deviceID;
    }

    /**
     * 车辆被分享的客户端注册该车辆的DID
     */
    public synchronized void regCarIDsRequest(SendCarIdIDsRequest request, retrofit2.Callback<DkcCommonResponse> callback) {
        // The caller's body is sent as built; only the headers come from this object. The catch
        // below handles exceptions thrown while the call is created or enqueued, while network and
        // HTTP errors arrive later through the callback.
        try {
            if (!checkValidate(callback)) return;
            setControlToken(null);
            new RetrofitClient().getDKCServerApi().registerCarIDs(headerMap, request).enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            // Callbacks must accept a null Call, because this failure path and the failures from
            // checkValidate have no Call to pass.
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * 发送短信给被授权用户
     */
    public void sendSms(String type, String deviceId, String toUserId, String toUserPhoneNumber,
                        retrofit2.Callback<SendSmsResponse> callback) {

        // The work runs on a new thread, so the caller returns at once. In test mode and on
        // failure, the callback is invoked on that new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppConfig.NETWORK_TEST) {
                        // Test path: reads the asset, waits three seconds, parses the text with a
                        // Gson using the Date adapter from UnixEpochDateTypeAdapter, and reports
                        // it as a success with a null Call. No validation or header work happens
                        // on this path.
                        String data = Common.FileUtil.loadStringFromAssetFile(BluelinkApp.getApplication().getAssets(), "sendSms.json");

                        logcat("use Dummy Data : " + data);
                        Thread.sleep(3000);
                        Response<SendSmsResponse> response =
                                Response.success(new GsonBuilder()
                                        .registerTypeAdapter(Date.class, UnixEpochDateTypeAdapter.getUnixEpochDateTypeAdapter())
                                        .create()
                                        .fromJson(data, SendSmsResponse.class));
                        callback.onResponse(null, response);
                        return;
                    } else synchronized (DkcProtocolManager.this) {
                        if (!checkValidate(callback)) return;

                        setControlToken(null);

                        SendSmsRequest request = new SendSmsRequest();
                        // The deviceId argument is used here, not mDeviceID, although
                        // checkValidate above still requires mDeviceID to be set. The sender is
                        // always taken from mUserID.
                        request.setDeviceId(deviceId);
                        request.setUserId(mUserID);
                        request.setMessageType(type);
                        request.setToUserID(toUserId);
                        request.setToUserPhoneNum(toUserPhoneNumber);
                        new RetrofitClient().getDKCServerApi().sendSms(headerMap, request).enqueue(callback);
                    }

                } catch (Exception e) {
                    // In the threaded methods this catch also covers the asset read, JSON parsing
                    // and an interrupted sleep, and all of them are reported as the same generic
                    // failure.
                    LogUtils.errorLogcat(getClass().getSimpleName(), "protocol Exception", e);
                    callback.onFailure(null, new Throwable("protocol Exception"));
                }
            }
        }).start();
    }


    /**
     * 短信验证
     */
    public synchronized void certiSMS(AuthSms req, retrofit2.Callback<DKCResultResponse> callback) {
        try {
            // Skips checkValidate, so this request can go out before the user and device IDs are
            // stored; only the token header is written.
            setControlToken(null);
            new RetrofitClient().getDKCServerApi().certiSMS(headerMap, req).enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * 发送设备ID、手机号、用户名等信息
     */
    public synchronized void sendDeviceID(String phoneNum, String name, retrofit2.Callback<DkcCommonResponse> callback) {
        try {
            if (AppConfig.NETWORK_TEST) {
                // Test mode reads no asset and sends nothing. It sleeps three seconds while
                // holding this object's lock, so other synchronized calls wait meanwhile. It then
                // reports a success whose body is null, so callers must handle a null body.
                Response<DkcCommonResponse> response = Response.success(null);
                logcat("use Dummy Data : ");
                Thread.sleep(3000);
                callback.onResponse(null, response);
                return;
            } else {
                if (!checkValidate(callback)) return;
                setControlToken(null);
                // The body combines the stored device and user IDs with the caller's phone number
                // and name, the fixed OS name "A" and the device model from Build.MODEL.
                SendDeviceIDRequest request = new SendDeviceIDRequest();
                request.setDeviceId(mDeviceID);
                request.setUserId(mUserID);
                request.setUserPhoneNum(phoneNum);
                request.setUserName(name);
                request.setOsName("A");
                request.setModelName(android.os.Build.MODEL);
                new RetrofitClient().getDKCServerApi().sendDeviceID(headerMap, request).enqueue(callback);
            }

        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * 发送车辆状态
     */
    public synchronized void sendCarStatus(CarStatusRegister carStatus, retrofit2.Callback<DkcCommonResponse> callback) {
        try {
            // Same shape as regCarIDsRequest: validate, write the stored token, and send the
            // caller's body unchanged.
            if (!checkValidate(callback)) return;
            setControlToken(null);
            new RetrofitClient().getDKCServerApi().sendCarStatus(headerMap, carStatus).enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * 获取车辆详细信息
     */
    public synchronized void getCarDetailInfo(String carID, String vin, retrofit2.Callback<DkcCarDetailInfoResponse> callback) {
        try {
            if (!checkValidate(callback)) return;
            setControlToken(null);
            // Path order is device, user, UId, car, VIN. For example, d1, u1 and x1 with car c1
            // and VIN v1 give /api/v1/apps/dkc/dkcsa/data/d1/u1/x1/c1/v1/detail/car. String.format
            // inserts every value as given.
            String param = String.format("/api/v1/apps/dkc/dkcsa/data/%s/%s/%s/%s/%s/detail/car", mDeviceID, mUserID, mUserUId, carID, vin);
            new RetrofitClient().getDKCServerApi().getCarDetailInfo(headerMap, param).enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    public synchronized void getCarList(retrofit2.Callback<CarInfoResponse> callback) {
        try {
            if (!checkValidate(callback)) return;
            setControlToken(null);
            // Unlike most paths here, this one puts the user ID before the device ID: user u1 and
            // device d1 give /api/v1/apps/dkc/dkcsa/data/u1/d1/car. confirmVin uses the same
            // order.
            String param = String.format("/api/v1/apps/dkc/dkcsa/data/%s/%s/car", mUserID, mDeviceID);
            new RetrofitClient().getDKCServerApi().getCarList(headerMap, param).enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * 获取车辆的TMS信息
     */
    public synchronized void getTMSInfo(String uId, String did, RetrofitCallbackDkc<TMSInfo> callback) {
        try {
            if (!checkValidate(callback)) return;
            setControlToken(null);
            // The path uses mUserUId and the two arguments but neither stored ID, yet
            // checkValidate above still requires both. With UId x1, uId y2 and did z3 it reads
            // /api/v1/apps/dkc/dkcsa/data/x1/y2/z3/etc/car.
            String param = String.format("/api/v1/apps/dkc/dkcsa/data/%s/%s/%s/etc/car", mUserUId, uId, did);
            new RetrofitClient().getDKCServerApi().getTMSInfo(headerMap, param).enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * 获取车辆的位置
     */
    public synchronized void getCarLocation(String did, String uId, RetrofitCallbackDkc<CarLocation> callback) {
        try {
            if (!checkValidate(callback)) return;
            setControlToken(null);
            // This method takes did before uId, while getTMSInfo takes uId first. The path ends
            // with did and then uId, and uId is also passed to the API as its own argument.
            String param = String.format("/api/v1/apps/dkc/dkcsa/data/car/%s/%s/%s/%s/%s/location", mDeviceID, mUserID, mUserUId, did, uId);
            new RetrofitClient().getDKCServerApi().getCarLocation(headerMap, uId, param).enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * 获取车辆状态信息
     */
    public synchronized void getCarStatus(String vin, RetrofitCallbackDkc<VehicleStatusResultG2> callback) {
        try {
            if (!checkValidate(callback)) return;
            setControlToken(null);
            // Built from the device, user and VIN, for example
            // /api/v1/apps/dkc/dkcsa/data/car/d1/u1/v1/status.
            String param = String.format("/api/v1/apps/dkc/dkcsa/data/car/%s/%s/%s/status", mDeviceID, mUserID, vin);
            new RetrofitClient().getDKCServerApi().getCarStatus(headerMap, param).enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * 获取用户收到的电子钥匙列表
     */

    public void getReceivedKeyList(retrofit2.Callback<ReceivedKeyListResponse> callback
    ) {
        // Same thread-and-lock pattern as sendSms: test mode reads its asset without the lock,
        // while the network path takes the lock for validation, header write and enqueue.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppConfig.NETWORK_TEST) {
                        String data = Common.FileUtil.loadStringFromAssetFile(BluelinkApp.getApplication().getAssets(), "getReceivedKeyList.json");

                        logcat("use Dummy Data : " + data);
                        Thread.sleep(3000);
                        Response<ReceivedKeyListResponse> response =
                                Response.success(new GsonBuilder()
                                        .registerTypeAdapter(Date.class, UnixEpochDateTypeAdapter.getUnixEpochDateTypeAdapter())
                                        .create()
                                        .fromJson(data, ReceivedKeyListResponse.class));
                        callback.onResponse(null, response);
                        return;
                    } else synchronized (DkcProtocolManager.this) {
                        if (!checkValidate(callback)) return;
                        setControlToken(null);
                        // Device before user under the user segment, for example
                        // /api/v1/apps/dkc/dkcsa/data/user/d1/u1/sharekey.
                        String param = String.format("/api/v1/apps/dkc/dkcsa/data/user/%s/%s/sharekey", mDeviceID, mUserID);
                        new RetrofitClient().getDKCServerApi().getReceivedKeyList(headerMap, param).enqueue(callback);
                    }

                } catch (Exception e) {
                    LogUtils.errorLogcat(getClass().getSimpleName(), "protocol Exception", e);
                    callback.onFailure(null, new Throwable("protocol Exception"));
                }
            }
        }).start();

    }

    /**
     * 获取车主分享钥匙给其他用户的列表
     */
    public synchronized void getOwnerShareKeyList(retrofit2.Callback<OwnerKeyListResponse> callback) {
        try {
            // Runs on the caller's thread with this object's lock held, so in test mode the
            // three-second sleep blocks both the caller and any other synchronized request.
            if (AppConfig.NETWORK_TEST) {
                String data = Common.FileUtil.loadStringFromAssetFile(BluelinkApp.getApplication().getAssets(), "getReceivedKeyList.json");

                logcat("use Dummy Data : " + data);
                Thread.sleep(3000);
                Response<OwnerKeyListResponse> response =
                        Response.success(new GsonBuilder()
                                .registerTypeAdapter(Date.class, UnixEpochDateTypeAdapter.getUnixEpochDateTypeAdapter())
                                .create()
                                .fromJson(data, OwnerKeyListResponse.class));
                callback.onResponse(null, response);
                return;
            } else {
                if (!checkValidate(callback)) return;
                setControlToken(null);
                // Owner-side counterpart of the received-key path:
                // /api/v1/apps/dkc/dkcsa/data/owner/d1/u1/sharekey.
                String param = String.format("/api/v1/apps/dkc/dkcsa/data/owner/%s/%s/sharekey", mDeviceID, mUserID);
                new RetrofitClient().getDKCServerApi().getOwnerKeyList(headerMap, param).enqueue(callback);
            }

        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * 获取车辆被分享的电子钥匙的详细信息列表
     */
    public synchronized void getOwnersKeySharingList(String carId, boolean isPeriod, retrofit2.Callback<OwnersKeySharingListResponse> callback) {
        try {
            if (AppConfig.NETWORK_TEST) {
                String data = Common.FileUtil.loadStringFromAssetFile(BluelinkApp.getApplication().getAssets(), "getOwnersKeySharingList.json");
                logcat("use Dummy Data : " + data);
                Thread.sleep(3000);
                Response<OwnersKeySharingListResponse> response =
                        Response.success(new GsonBuilder()
                                .registerTypeAdapter(Date.class, UnixEpochDateTypeAdapter.getUnixEpochDateTypeAdapter())
                                .create()
                                .fromJson(data, OwnersKeySharingListResponse.class));
                callback.onResponse(null, response);
                return;
            } else {
                if (!checkValidate(callback)) return;
                setControlToken(null);
                // Car ID is the third segment, for example
                // /api/v1/apps/dkc/dkcsa/data/owner/d1/u1/c1/sharekey.
                String param = String.format("/api/v1/apps/dkc/dkcsa/data/owner/%s/%s/%s/sharekey", mDeviceID, mUserID, carId);
                // The period flag goes to the API as a separate argument, not in the path: true
                // sends "M" and false sends "D".
                String period = isPeriod? "M":"D";
                new RetrofitClient().getDKCServerApi().getOwnersKeySharingList(headerMap, period, param).enqueue(callback);
            }

        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * 取消请求或分享的电子钥匙
     */
    public synchronized void cancelRequestedKey(String token, String requestId, String toUserPhoneNumber, String virtualKeyAssetID,
                                       boolean isOwner, retrofit2.Callback<DkcCancelResponse> callback) {
        try {
            if (AppConfig.NETWORK_TEST) {
                String data = Common.FileUtil.loadStringFromAssetFile(BluelinkApp.getApplication().getAssets(), "cancelRequestedKey.json");

                logcat("use Dummy Data : " + data);
                Thread.sleep(3000);
                Response<DkcCancelResponse> response =
                        Response.success(new GsonBuilder()
                                .registerTypeAdapter(Date.class, UnixEpochDateTypeAdapter.getUnixEpochDateTypeAdapter())
                                .create()
                                .fromJson(data, DkcCancelResponse.class));
                callback.onResponse(null, response);
                return;
            } else {
                if (!checkValidate(callback)) return;
                // Uses the token argument for the header when it is non-null, otherwise the stored
                // access token. The chosen value stays in headerMap until the next request
                // overwrites it.
                setControlToken(token);
                BleRequestKeyCancelRequest request = new BleRequestKeyCancelRequest();
                request.setDeviceId(mDeviceID);
                request.setUserId(mUserID);
                // requestId and toUserPhoneNumber are set only when non-empty, since
                // TextUtils.isEmpty treats null and "" alike; otherwise those fields keep the
                // request object's defaults. virtualKeyAssetID is always copied, even when null.
                if(!TextUtils.isEmpty(requestId)) {
                    request.setRequestId(requestId);
                }
                request.setVirtualKeyAssetId(virtualKeyAssetID);
                // divType is "O" when isOwner is true and "S" otherwise; no other value is
                // produced.
                if(isOwner) {
                    request.setDivType("O");
                } else {
                    request.setDivType("S");
                }
                if(!TextUtils.isEmpty(toUserPhoneNumber)) {
                    request.setToUserPhoneNum(toUserPhoneNumber);
                }
                new RetrofitClient().getDKCServerApi().cancelRequestedKey(headerMap, request).enqueue(callback);
            }

        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * 拒绝用户请求的电子钥匙
     */
    public synchronized void denyRequestedKey(String requestId, retrofit2.Callback<DkcDenyResponse> callback) {
        try {
            if (AppConfig.NETWORK_TEST) {
                String data = Common.FileUtil.loadStringFromAssetFile(BluelinkApp.getApplication().getAssets(), "denyRequestedKey.json");

                logcat("use Dummy Data : " + data);
                Thread.sleep(3000);
                Response<DkcDenyResponse> response =
                        Response.success(new GsonBuilder()
                                .registerTypeAdapter(Date.class, UnixEpochDateTypeAdapter.getUnixEpochDateTypeAdapter())
                                .create()
                                .fromJson(data, DkcDenyResponse.class));
                callback.onResponse(null, response);
                return;
            } else {
                if (!checkValidate(callback)) return;
                setControlToken(null);
                // Only the request ID comes from the caller; the device and user IDs are filled
                // from stored state.
                DkcServerApi api = new RetrofitClient().getDKCServerApi();
                BleRequestedKeyDenyRequest request = new BleRequestedKeyDenyRequest();
                request.setDeviceId(mDeviceID);
                request.setUserId(mUserID);
                request.setRequestId(requestId);
                api.denyRequestedKey(headerMap, request).enqueue(callback);
            }

        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * 向车主请求电子钥匙
     */
    public synchronized void requestBleKey(String toUserId, String toUserPhoneNumber, String request,
                              retrofit2.Callback<DkcRequestToOwnerResponse> callback) {
        try {
            if (AppConfig.NETWORK_TEST) {
                String data = Common.FileUtil.loadStringFromAssetFile(BluelinkApp.getApplication().getAssets(), "requestBleKey.json");

                logcat("use Dummy Data : " + data);
                Thread.sleep(3000);
                Response<DkcRequestToOwnerResponse> response =
                        Response.success(new GsonBuilder()
                                .registerTypeAdapter(Date.class, UnixEpochDateTypeAdapter.getUnixEpochDateTypeAdapter())
                                .create()
                                .fromJson(data, DkcRequestToOwnerResponse.class));
                callback.onResponse(null, response);
                return;
            } else {
                if (!checkValidate(callback)) return;
                setControlToken(null);
                DkcServerApi api = new RetrofitClient().getDKCServerApi();
                // The String parameter named request is the message text and is stored with
                // setRequestMsg; the recipient is given by toUserId and toUserPhoneNumber.
                BleKeyRequestToOwnerRequest ownerRequest = new BleKeyRequestToOwnerRequest();
                ownerRequest.setDeviceId(mDeviceID);
                ownerRequest.setUserId(mUserID);
                ownerRequest.setToUserId(toUserId);
                ownerRequest.setToUserPhoneNum(toUserPhoneNumber);
                ownerRequest.setRequestMsg(request);
                api.requestBleKey(headerMap, ownerRequest).enqueue(callback);
            }

        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * 分享电子钥匙
     */
    public synchronized void shareBleKey(String userId, BleKeyShareRequest request, retrofit2.Callback<DkcShareResponse> callback) {
        try {
            if (AppConfig.NETWORK_TEST) {
                String data = Common.FileUtil.loadStringFromAssetFile(BluelinkApp.getApplication().getAssets(), "shareBleKey.json");

                logcat("use Dummy Data : " + data);
                Thread.sleep(3000);
                Response<DkcShareResponse> response =
                        Response.success(new GsonBuilder()
                                .registerTypeAdapter(Date.class, UnixEpochDateTypeAdapter.getUnixEpochDateTypeAdapter())
                                .create()
                                .fromJson(data, DkcShareResponse.class));
                callback.onResponse(null, response);
                return;
            } else {
                if (!checkValidate(callback)) return;
                // The userId argument is passed to setControlToken, so when it is non-null it
                // becomes the bearer value in place of the stored access token. The caller's body
                // is sent unchanged.
                setControlToken(userId);
                DkcServerApi api = new RetrofitClient().getDKCServerApi();
                api.shareBleKey(headerMap, request).enqueue(callback);
            }

        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * 接受电子钥匙请求
     */
    public synchronized void acceptRequest(String userId, AcceptRequest request, retrofit2.Callback<DkcCommonResponse> callback) {
        try {
            // There is no NETWORK_TEST branch, so this always goes to the server. As in
            // shareBleKey, a non-null userId replaces the stored token in the header.
            if (!checkValidate(callback)) return;
            setControlToken(userId);
            DkcServerApi api = new RetrofitClient().getDKCServerApi();
            api.acceptRequest(headerMap, request).enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * 获取车主收到的电子钥匙请求列表
     */
    public synchronized void getOwnerReceivedRequestKeyList(retrofit2.Callback<OwnerReceivedRequestKeyResponse> callback) {
        try {
            if (AppConfig.NETWORK_TEST) {
                String data = Common.FileUtil.loadStringFromAssetFile(BluelinkApp.getApplication().getAssets(), "getOwnerReceivedRequestKeyList.json");

                logcat("use Dummy Data : " + data);
                Thread.sleep(3000);
                Response<OwnerReceivedRequestKeyResponse> response =
                        Response.success(new GsonBuilder()
                                .registerTypeAdapter(Date.class, UnixEpochDateTypeAdapter.getUnixEpochDateTypeAdapter())
                                .create()
                                .fromJson(data, OwnerReceivedRequestKeyResponse.class));
                callback.onResponse(null, response);
                return;
            } else {
                if (!checkValidate(callback)) return;
                setControlToken(null);
                // Owner-side list of incoming requests:
                // /api/v1/apps/dkc/dkcsa/data/owner/d1/u1/req/sharekey.
                String param = String.format("/api/v1/apps/dkc/dkcsa/data/owner/%s/%s/req/sharekey", mDeviceID, mUserID);
                new RetrofitClient().getDKCServerApi().getOwnerReceivedRequestKeyList(headerMap, param).enqueue(callback);
            }

        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * 用户请求的电子钥匙列表
     */
    public void getMyRequestKeyList(String userId, retrofit2.Callback<MyRequestKeyListResponse> callback) {
        // Same thread-and-lock pattern as getReceivedKeyList; in test mode the callback runs on
        // the new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppConfig.NETWORK_TEST) {
                        String data = Common.FileUtil.loadStringFromAssetFile(BluelinkApp.getApplication().getAssets(), "getMyRequestKeyList.json");

                        logcat("use Dummy Data : " + data);
                        Thread.sleep(3000);
                        Response<MyRequestKeyListResponse> response =
                                Response.success(new GsonBuilder()
                                        .registerTypeAdapter(Date.class, UnixEpochDateTypeAdapter.getUnixEpochDateTypeAdapter())
                                        .create()
                                        .fromJson(data, MyRequestKeyListResponse.class));
                        callback.onResponse(null, response);
                        return;
                    } else synchronized (DkcProtocolManager.this) {
                        if (!checkValidate(callback)) return;
                        setControlToken(null);
                        // The path is built from mDeviceID and mUserID, for example
                        // /api/v1/apps/dkc/dkcsa/data/user/d1/u1/req/sharekey.
                        String param = String.format("/api/v1/apps/dkc/dkcsa/data/user/%s/%s/req/sharekey", mDeviceID, mUserID);
                        new RetrofitClient().getDKCServerApi().getMyRequestKeyList(headerMap, param).enqueue(callback);
                    }

                } catch (Exception e) {
                    LogUtils.errorLogcat(getClass().getSimpleName(), "protocol Exception", e);
                    callback.onFailure(null, new Throwable("protocol Exception"));
                }
            }
        }).start();

    }

    /**
     * 修改车辆的电子钥匙的别名
     */
    public synchronized void changeKeyAlias(BleKeyAliasChangeRequest aliasRequest, retrofit2.Callback<DkcAliasChangeResponse> callback) {
        try {
            if (AppConfig.NETWORK_TEST) {
                String data = Common.FileUtil.loadStringFromAssetFile(BluelinkApp.getApplication().getAssets(), "changeKeyAlias.json");

                logcat("use Dummy Data : " + data);
                Thread.sleep(3000);
                Response<DkcAliasChangeResponse> response =
                        Response.success(new GsonBuilder()
                                .registerTypeAdapter(Date.class, UnixEpochDateTypeAdapter.getUnixEpochDateTypeAdapter())
                                .create()
                                .fromJson(data, DkcAliasChangeResponse.class));
                callback.onResponse(null, response);
                return;
            } else {
                if (!checkValidate(callback)) return;
                setControlToken(null);
                // The caller's alias body is sent unchanged; only the shared headers are added.
                new RetrofitClient().getDKCServerApi().changeKeyAlias(headerMap, aliasRequest).enqueue(callback);
            }

        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * 确认车辆VIN
     */
    public synchronized void confirmVin(String vin, retrofit2.Callback<DkcVinConfirmResponse> callback) {
        // Validation runs before the try block, so it is the one step in this method not covered
        // by the catch below.
        if (!checkValidate(callback)) return;
        try {
            setControlToken(null);
            // User before device, like getCarList: user u1, device d1 and VIN v1 give
            // /api/v1/apps/dkc/dkcsa/data/car/u1/d1/v1/confirm.
            String param = String.format("/api/v1/apps/dkc/dkcsa/data/car/%s/%s/%s/confirm", mUserID, mDeviceID, vin);
            new RetrofitClient().getDKCServerApi().confirm(headerMap, param).enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * 检查Profile
     */
    public synchronized void profilePresentCheck(String virtualKeyAssetId, ProfilePresentRequest profilePresentBody, RetrofitCallbackDkc<ProfilePresentResponse> callback) {
        try {
            if (!checkValidate(callback)) return;
            setControlToken(null);
            // Wraps the caller's body as pcsReqData inside a request that also carries the stored
            // device and user IDs and the key asset ID.
            CheckProfileReq request = new CheckProfileReq();
            request.setDeviceId(mDeviceID);
            request.setUserId(mUserID);
            request.setVirtualKeyAssetId(virtualKeyAssetId);
            request.setPcsReqData(profilePresentBody);
            new RetrofitClient().getDKCServerApi().profilePresentCheck(headerMap, request).enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * 更新Profile
     */
    public synchronized void profileChangeUpdate(String virtualKeyAssetId, ProfileChangeUpdate update, RetrofitCallbackDkc<ProfilePresentResponse> callback) {

        try {
            if (!checkValidate(callback)) return;
            setControlToken(null);
            // Same wrapping as profilePresentCheck but with UpdateProfileReq; the reply is also
            // parsed as ProfilePresentResponse.
            UpdateProfileReq request = new UpdateProfileReq();
            request.setDeviceId(mDeviceID);
            request.setUserId(mUserID);
            request.setVirtualKeyAssetId(virtualKeyAssetId);
            request.setPcsReqData(update);
            new RetrofitClient().getDKCServerApi().profileChangeUpdate(headerMap, request).enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * 获取车主分享电子钥匙的对象列表（总钥匙数）
     */
    public void getBleKeyCount(Callback<BleKeyCountResponse> callback) {
        // Same thread-and-lock pattern as getReceivedKeyList, with the callback typed through the
        // imported Callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppConfig.NETWORK_TEST) {
                        String data = Common.FileUtil.loadStringFromAssetFile(BluelinkApp.getApplication().getAssets(), "getBleKeyCount.json");

                        logcat("use Dummy Data : " + data);
                        Thread.sleep(3000);
                        Response<BleKeyCountResponse> response =
                                Response.success(new GsonBuilder()
                                        .registerTypeAdapter(Date.class, UnixEpochDateTypeAdapter.getUnixEpochDateTypeAdapter())
                                        .create()
                                        .fromJson(data, BleKeyCountResponse.class));
                        callback.onResponse(null, response);
                        return;
                    } else synchronized (DkcProtocolManager.this) {
                        if (!checkValidate(callback)) return;
                        setControlToken(null);
                        // Count path under the owner segment:
                        // /api/v1/apps/dkc/dkcsa/data/owner/d1/u1/sharekeycnt.
                        String param = String.format("/api/v1/apps/dkc/dkcsa/data/owner/%s/%s/sharekeycnt", mDeviceID, mUserID);
                        new RetrofitClient().getDKCServerApi().getBleKeyCount(headerMap, param).enqueue(callback);
                    }

                } catch (Exception e) {
                    LogUtils.errorLogcat(getClass().getSimpleName(), "protocol Exception", e);
                    callback.onFailure(null, new Throwable("protocol Exception"));
                }
            }
        }).start();

    }

    /**
     * 获取电子钥匙的设备列表
     */
    public synchronized void getKeyDeviceList(String uId, Callback<BleKeyDeviceResponse> callback) {
        try {
            if (AppConfig.NETWORK_TEST) {
                String data = Common.FileUtil.loadStringFromAssetFile(BluelinkApp.getApplication().getAssets(), "getKeyDeviceList.json");

                logcat("use Dummy Data : " + data);
                Thread.sleep(3000);
                Response<BleKeyDeviceResponse> response =
                        Response.success(new GsonBuilder()
                                .registerTypeAdapter(Date.class, UnixEpochDateTypeAdapter.getUnixEpochDateTypeAdapter())
                                .create()
                                .fromJson(data, BleKeyDeviceResponse.class));
                callback.onResponse(null, response);
                return;
            } else {
                if (!checkValidate(callback)) return;
                setControlToken(null);
                DkcServerApi api = new RetrofitClient().getDKCServerApi();
                // uId is the third segment after the device and user, for example
                // /api/v1/apps/dkc/dkcsa/data/owner/d1/u1/k1/device.
                String param = String.format("/api/v1/apps/dkc/dkcsa/data/owner/%s/%s/%s/device", mDeviceID, mUserID, uId);
                api.getKeyDeviceList(headerMap, param).enqueue(callback);
            }

        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Can be called at any time; the next request that formats mUserUId into its path picks up the
     * new value.
     */
    public void setUserUId(String userUId) {
        mUserUId = userUId;
    }

    /**
     * Fails the callback with a message and returns false when mUserID or mDeviceID is null or
     * empty. The user ID is checked first, so when both are missing only the user message is
     * reported. Every caller returns right after a false result, because onFailure has already
     * been delivered. The raw Callback type lets any response type pass through.
     */
    private boolean checkValidate(retrofit2.Callback callback) {
        if (TextUtils.isEmpty(mUserID)) {
            callback.onFailure(null, new Throwable("mUserID ID is null"));
            return false;
        }
        if (TextUtils.isEmpty(mDeviceID)) {
            callback.onFailure(null, new Throwable("mDeviceID ID is null"));
            return false;
        }
        return true;
    }

    /**
     * Stores the token and user ID together but writes nothing to headerMap. setControlToken reads
     * mAccessToken on each request, so a new token takes effect from the next call.
     */
    public void setHeaderData(String accessToken, String userId) {
        mAccessToken = accessToken;
        mUserID = userId;
    }

    public synchronized void authSMS(AuthSms sms, retrofit2.Callback<DkcCommonResponse> callback) {
        // Like certiSMS, this skips checkValidate and sends only the stored access token, but the
        // reply is typed as DkcCommonResponse instead of DKCResultResponse.
        try {
            setControlToken(null);
            DkcServerApi api = new RetrofitClient().getDKCServerApi();
            api.authSMS(headerMap, sms).enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(DkcProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

}
