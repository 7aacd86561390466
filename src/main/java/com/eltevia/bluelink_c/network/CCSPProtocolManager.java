/*
 * Builds and sends every request the app makes to the vehicle-service REST backend through
 * Retrofit, and reports each result through the caller's Callback. One shared instance holds the
 * session values (access token, SID, user id, car id, phone number) and one mutable header map.
 * setHeaderData and setCarId rebuild the map's base entries; each request method then layers
 * authorization and protocol headers onto that same map and hands it to a fresh CCSPServerApi
 * call. setHeaderData should therefore run before any request, or the headers carry null values.
 * When AppConfig.NETWORK_TEST is set, several methods skip the network, wait three seconds and
 * answer from bundled JSON assets or an empty success; every request method turns a thrown
 * exception into onFailure with a null Call.
 */
package com.eltevia.bluelink_c.network;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import com.google.gson.GsonBuilder;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.custom.util.CommonUtil;
import com.eltevia.bluelink_c.network.model.AppInfo;
import com.eltevia.bluelink_c.network.model.CCSPLoginRequest;
import com.eltevia.bluelink_c.network.model.CCSPLoginResponse;
import com.eltevia.bluelink_c.network.model.CertCodeRequest;
import com.eltevia.bluelink_c.network.model.CertRequest;
import com.eltevia.bluelink_c.network.model.CertResponse;
import com.eltevia.bluelink_c.network.model.DeviceInfoG2;
import com.eltevia.bluelink_c.network.model.DeviceInfoSet;
import com.eltevia.bluelink_c.network.model.DrivingHistoryDTO;
import com.eltevia.bluelink_c.network.model.GPSDetailG2;
import com.eltevia.bluelink_c.network.model.ProfileChangeUpdate;
import com.eltevia.bluelink_c.network.model.ProfilePresentRequest;
import com.eltevia.bluelink_c.network.model.ProfilePresentResponse;
import com.eltevia.bluelink_c.network.model.ReservChargeInfos;
import com.eltevia.bluelink_c.network.model.SMSConfInfo;
import com.eltevia.bluelink_c.network.model.SMSConfRequest;
import com.eltevia.bluelink_c.network.model.SMSConfResponse;
import com.eltevia.bluelink_c.network.model.SVMResult;
import com.eltevia.bluelink_c.network.model.SettingResponse;
import com.eltevia.bluelink_c.network.model.SpRemoteStart;
import com.eltevia.bluelink_c.network.model.SpSvcRequest;
import com.eltevia.bluelink_c.network.model.TargetSOCSetting;
import com.eltevia.bluelink_c.network.model.UserAuth;
import com.eltevia.bluelink_c.network.model.VehicleStatusResultG2;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.util.Common;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.PreferenceUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single instance is reached through getInstance. Every request method writes into the same
 * headerMap field, so a header set by one request stays for later requests until it is
 * overwritten, removed, or cleared by makeHeaderMap.
 */
public class CCSPProtocolManager {

    /**
     * Header key that carries the bearer token; only addHeaderMap_CCSP sets it.
     */
    private static final String AUTHORIZATION_CCSP = "AuthorizationCCSP";
    /**
     * Public values for the spaType header. addHeaderMap_CCSP writes the same two strings as
     * literals and picks one by AppConfig.isUvo.
     */
    public static final String HEADER_SPATYPE_UVO = "UVO";
    public static final String HEADER_SPATYPE_BL = "BL";
    private static final String HEADER_SBS ="SBS";
    /**
     * Fixed values that both header builders send on every request; changing one changes it for
     * all endpoints at once.
     */
    private static final String HEADER_LANGUAGE = "4";
    private static final String HEADER_VERSION = "1.5.912";
    private static final String HEADER_ENCODED = "application/json;charset=UTF-8";
    private static final String HEADER_OFFSET = "8";
    private static final String HEADER_ISS = "ISS2";
    private static final String HEADER_PHONE = "PHONE";


    /**
     * Created lazily by getInstance and never replaced afterwards, so all callers share its
     * session fields and header map.
     */
    private static CCSPProtocolManager instance;
    /**
     * Passed by reference to every Retrofit call. The map is mutated in place rather than copied,
     * so its contents at enqueue time are what each request sends.
     */
    private Map<String, String> headerMap;

    /**
     * Bearer token used whenever a request method receives a null token, for example by
     * getLastestVehicleStatus, the login, profile, SMS and certification calls.
     */
    private String accessToken;
    private String ccspSID;
    private String ccspUID;
    /**
     * Phone number that makeSPRequest puts into command bodies and that remoteEngineStart writes
     * into its start info; it stays null until setPhoneNum runs.
     */
    private String phoneNum;
    private String carId;
    /**
     * Header keys written by makeHeaderMap. They are the only entries that survive its clear.
     */
    private static final String CAR_ID = "CarID";
    private static final String USER_ID = "userID";


    /**
     * Private, so getInstance is the only way to obtain an instance. The map is allocated once
     * here and reused from then on.
     */
    private CCSPProtocolManager() {
        headerMap = new HashMap<>();
    }

    /**
     * Returns the shared instance, creating it on the first call. Session values set through one
     * reference are seen by every caller.
     */
    public static CCSPProtocolManager getInstance() {
        if (instance == null) {
            instance = new CCSPProtocolManager();
        }
        return instance;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /**
     * Stores the login session and rebuilds the base headers. addHeaderMap_CCSP later reads
     * accessToken and ccspSID from these fields, so requests sent before this call carry the text
     * "Bearer null" and a null SID.
     */
    public void setHeaderData(String accessToken, String ccspSID, String ccspUID){
        this.accessToken = accessToken;
        this.ccspSID = ccspSID;
        this.ccspUID = ccspUID;

        makeHeaderMap();
    }

    /**
     * Changing the car clears the whole header map, including authorization, TID and VIN entries.
     * The next request method rebuilds them.
     */
    public void setCarId(String carId){
        this.carId = carId;

        makeHeaderMap();
    }

    /**
     * Clears the map, then re-adds CarID and userID only when they are non-null. For example, with
     * carId "A1" set and ccspUID still null, the map ends with the single entry CarID=A1.
     */
    private void makeHeaderMap(){

        if (headerMap != null){
            headerMap.clear();

            if (carId != null){
                headerMap.put(CAR_ID, carId);
            }

            if (ccspUID != null){
                headerMap.put(USER_ID, ccspUID);
            }
        }
    }

    /**
     * Layers the session-based headers onto whatever makeHeaderMap left in the map. Keys already
     * present are overwritten, and keys this method does not touch, such as VIN from
     * addHeaderMap_CCS, stay in place.
     */
    private void addHeaderMap_CCSP(String token){
        // A null token falls back to the stored access token
        if (token == null) {
            // Java string concatenation turns a null accessToken into "Bearer null" rather than
            // throwing.
            headerMap.put(AUTHORIZATION_CCSP, "Bearer " + accessToken);
        } else {
            headerMap.put(AUTHORIZATION_CCSP, "Bearer " + token);
        }

        // TID is put into the shared map by smsCertRequest and by addHeaderMap_CCS, so it is
        // dropped here before each session-based request. smsCertRequest re-adds it after this
        // call.
        headerMap.remove("TID");
        // spaType follows the build flag: UVO when AppConfig.isUvo is true, BL otherwise.
        if (AppConfig.isUvo == true){
            headerMap.put("spaType", "UVO");
        } else{
            headerMap.put("spaType", "BL");
        }
        headerMap.put("Language", HEADER_LANGUAGE);
        headerMap.put("Version", HEADER_VERSION);
        headerMap.put("Content-Type", HEADER_ENCODED);
        // Recomputed on every request, so each call carries its own timestamp rather than one from
        // an earlier call.
        headerMap.put("Date", Common.TimeUtil.getNetworkHeaderTime());
        headerMap.put("Offset", HEADER_OFFSET);
        // Comes from setHeaderData. HashMap accepts a null value, so a missing SID is stored as
        // null rather than failing here.
        headerMap.put("SID", ccspSID);
        headerMap.put("To", HEADER_ISS);
        headerMap.put("From", HEADER_PHONE);
    }

    /**
     * Builds the headers from stored preferences instead of the session fields, and adds TID and
     * VIN. Only remoteTargetSocSetting uses it, when BluelinkApp.isCCSP() is false. Entries it
     * does not overwrite, such as AuthorizationCCSP or spaType left by an earlier session-based
     * request, stay in the map.
     */
    private void addHeaderMap_CCS(Context context){
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
        // Each value is read from preferences at call time, so a preference updated between
        // requests is picked up by the next one.
        String tid = preferenceUtil.getPreference("header_TID");
        String vinId = preferenceUtil.getPreference("selectedVin");
        String sid = preferenceUtil.getPreference("header_SID");

        headerMap.put("Language", HEADER_LANGUAGE);
        headerMap.put("Version", HEADER_VERSION);
        headerMap.put("Content-Type", HEADER_ENCODED);
        headerMap.put("Date", Common.TimeUtil.getNetworkHeaderTime());
        headerMap.put("Offset", HEADER_OFFSET);
        headerMap.put("TID", tid);
        headerMap.put("VIN",vinId);
        headerMap.put("SID", sid);
        headerMap.put("To", HEADER_ISS);
        headerMap.put("From", HEADER_PHONE);
    }

    /**
     * When the map is missing, reports failure to the callback with a null Call and returns false.
     * Each request method stops at once on false, so the callback is invoked exactly once either
     * way.
     */
    private boolean checkValidate(Callback callback){
        if (headerMap == null){
            callback.onFailure(null, new Throwable("Header is null "));
            return false;
        }

        return true;
    }

    /**
     * Requests the latest stored vehicle status using the session access token, since the token
     * argument is null. In test mode it answers from the asset latest.json instead.
     */
    public void getLastestVehicleStatus(Callback<VehicleStatusResultG2> callback) {

        Logger.i(CCSPProtocolManager.class.getSimpleName(), "getLastestVehicleStatus()");

        try {

            // Test branch: reads the asset, blocks the calling thread for 3000 ms, and parses it
            // with Gson using the Unix-epoch Date adapter. It then calls onResponse synchronously
            // on the caller's thread with a null Call, whereas enqueue delivers the result later.
            if (AppConfig.NETWORK_TEST) {
                AssetManager aManager = BluelinkApp.getApplication().getAssets();
                String dummy = Common.FileUtil.loadStringFromAssetFile(aManager, "latest.json");
                logcat("use Dummy Data : " + dummy);
                // An InterruptedException from the sleep is caught below and reported as
                // onFailure.
                Thread.sleep(3000);
                // Response.success wraps the parsed body as an HTTP 200 response, so callers
                // follow their normal success path.
                Response res = Response.success(new GsonBuilder().registerTypeAdapter(Date.class, UnixEpochDateTypeAdapter.getUnixEpochDateTypeAdapter()).create().fromJson(dummy, VehicleStatusResultG2.class));
                callback.onResponse(null, res);
                return;
            }

            if (checkValidate(callback) == false) {
                return;
            }

            // A null token selects the stored accessToken inside addHeaderMap_CCSP.
            addHeaderMap_CCSP(null);

            // A new RetrofitClient is built on each request, so no call object is reused between
            // methods.
            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<VehicleStatusResultG2> method = ccspServerApi.getLastestVehicleStatus(headerMap);

            // enqueue returns immediately. Retrofit calls onResponse for any HTTP reply, including
            // error codes, and onFailure only for transport or conversion errors, so callers must
            // check the status themselves, for example with isExpiredControlToken.
            method.enqueue(callback);
        } catch (Exception e) {
            // Any exception raised while building the request, including a JSON parse error in
            // test mode, is logged and replaced by a Throwable with a fixed message. The caller
            // never receives the original exception.
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Like getLastestVehicleStatus, but authorizes with the caller-supplied token, which falls
     * back to the session token when null. Its test data comes from rept.json.
     */
    public void getVehicleStatus(String token, Callback<VehicleStatusResultG2> callback) {

        try {

            if (AppConfig.NETWORK_TEST) {
                AssetManager aManager = BluelinkApp.getApplication().getAssets();
                String dummy = Common.FileUtil.loadStringFromAssetFile(aManager, "rept.json");
                logcat("use Dummy Data : " + dummy);
                Thread.sleep(3000);
                Response res = Response.success(new GsonBuilder().registerTypeAdapter(Date.class, UnixEpochDateTypeAdapter.getUnixEpochDateTypeAdapter()).create().fromJson(dummy, VehicleStatusResultG2.class));
                callback.onResponse(null, res);
                return;
            }

            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<VehicleStatusResultG2> method = ccspServerApi.getVehicleStatus(headerMap);

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Asks the server to send an SMS certification code. The body pairs app info with device info
     * for the phoneNum argument, which may differ from the phoneNum field.
     */
    public void smsCertCodeRequest(Context context, String phoneNum, Callback<Void> callback) {

        try {
            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(null);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            CertCodeRequest data = new CertCodeRequest();
            data.setAppInfo(makeAppInfo(context));
            data.setDeviceInfo(makeDeviceInfo(phoneNum));
            Call<Void> method = ccspServerApi.smsCertCodeRequest(headerMap, data);

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Submits the SMS code the user entered, together with the stored selected user id, and
     * returns a CertResponse. Unlike the other session-based calls, it also sends the stored TID
     * header.
     */
    public void smsCertRequest(Context context, String phoneNum, String authNumber, Callback<CertResponse> callback) {
        try {
            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(null);
            // Order matters: addHeaderMap_CCSP has just removed TID, so it is put back here from
            // preferences. The next session-based request removes it again.
            String tid = PreferenceUtil.getInstance(context).getPreference("header_TID");
            headerMap.put("TID", tid);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            CertRequest certRequest = new CertRequest();
            certRequest.setAppInfo(makeAppInfo(context));
            certRequest.setDeviceInfo(makeDeviceInfo(phoneNum));

            // If the selectedUserID preference comes back null, uid.getBytes() throws
            // NullPointerException, and the catch block reports it as onFailure.
            String uid = PreferenceUtil.getInstance(context).getPreference("selectedUserID");
            // String.getBytes() with no argument uses the platform default charset, which is UTF-8
            // on Android.
            String encodeUserID = Common.Base64Util.base64Encode(uid.getBytes());
            UserAuth userAuth = new UserAuth();
            userAuth.authType = 3;
            userAuth.userID = encodeUserID;
            // The entered code travels in UserAuth next to the encoded user id; authType is fixed
            // for this request.
            userAuth.setUserAuth(authNumber);

            certRequest.setUserAuth(userAuth);

            Call<CertResponse> method = ccspServerApi.smsCertRequest(headerMap, certRequest);

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Builds the app descriptor shared by the certification, login and SMS configuration bodies.
     * Only the firm code depends on AppConfig.isUvo; the software version is read from the
     * installed app at call time.
     */
    public AppInfo makeAppInfo(Context context) {
        String versionName = CommonUtil.AndroidUtil.getAppVersion(context);

        String firmCode;

        if (AppConfig.isUvo == true) {
            firmCode = "K";
        } else {
            firmCode = "H";
        }

        AppInfo appInfo = new AppInfo();
        appInfo.setFirmCode(firmCode);                // Kmc = K, Hmc:H
        appInfo.setSwVer(versionName);
        appInfo.setOsType(2);        //Android

        return appInfo;
    }

    /**
     * Builds the device descriptor from android.os.Build values read at call time: the model name
     * and the user-visible OS release string. Device type and OS name are fixed.
     */
    public DeviceInfoG2 makeDeviceInfo(String phoneNum) {

        DeviceInfoG2 deviceInfoG2 = new DeviceInfoG2();
        DeviceInfoSet deviceInfoSet = new DeviceInfoSet();
        String hwName = Build.MODEL;
        String osVer = Build.VERSION.RELEASE;

        deviceInfoSet.setDeviceType("phone");
        deviceInfoSet.setHwName(hwName);
        deviceInfoSet.setOsName("Android");
        deviceInfoSet.setOsVer(osVer);

        // Uses the parameter, not the phoneNum field. A null argument is stored as null in the
        // body.
        deviceInfoG2.setPhoneNum(phoneNum);
        deviceInfoG2.setDeviceInfos(deviceInfoSet);

        return deviceInfoG2;
    }

    /**
     * Login body. The phone number comes from the phoneNumber preference, not from the phoneNum
     * field that setPhoneNum sets.
     */
    public CCSPLoginRequest makeLoginRequest(Context context) {
        AppInfo appInfo = makeAppInfo(context);
        DeviceInfoG2 deviceInfo = makeDeviceInfo(PreferenceUtil.getInstance(context).getPreference("phoneNumber"));

        CCSPLoginRequest request = new CCSPLoginRequest();
        request.setAppInfo(appInfo);
        request.setDeviceInfoG2(deviceInfo);

        return request;
    }

    /**
     * Same app and device parts as the login body, plus the caller's SMS configuration info. It is
     * shared by smsCheck and smsUpdate.
     */
    public SMSConfRequest makeSMSConfRequest(Context context, SMSConfInfo info) {
        AppInfo appInfo = makeAppInfo(context);
        DeviceInfoG2 deviceInfo = makeDeviceInfo(PreferenceUtil.getInstance(context).getPreference("phoneNumber"));

        SMSConfRequest request = new SMSConfRequest();
        request.setAppInfo(appInfo);
        request.setDeviceInfo(deviceInfo);
        request.setSmsConfInfo(info);

        return request;
    }

    /**
     * Sends the login body built from preferences, using the session token. The CCSPLoginResponse
     * goes to the callback; nothing in it is stored here.
     */
    public void getLoginResponse(Context context, Callback<CCSPLoginResponse> callback) {

        try {
            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(null);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            CCSPLoginRequest data = makeLoginRequest(context);
            Call<CCSPLoginResponse> method = ccspServerApi.getLoginResponse(headerMap, data);

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Passes the caller-built request straight through as the body, with the session token.
     */
    public void profilePresentCheck(ProfilePresentRequest request, Callback<ProfilePresentResponse> callback) {

        try {
            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(null);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<ProfilePresentResponse> method = ccspServerApi.profilePresentCheck(headerMap, request);

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Sends the caller-built profile change and expects the same response type as
     * profilePresentCheck.
     */
    public void profileChangeUpdate(ProfileChangeUpdate request, Callback<ProfilePresentResponse> callback) {

        try {
            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(null);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<ProfilePresentResponse> method = ccspServerApi.profileChangeUpdate(headerMap, request);

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Header-only request with the supplied token and no body. Test data comes from svm.json.
     */
    public void findMyCarSVM(String token, Callback<SVMResult> callback) {

        try {

            if (AppConfig.NETWORK_TEST) {
                AssetManager aManager = BluelinkApp.getApplication().getAssets();
                String dummy = Common.FileUtil.loadStringFromAssetFile(aManager, "svm.json");
                logcat("use Dummy Data : " + dummy);
                Thread.sleep(3000);
                Response res = Response.success(new GsonBuilder().registerTypeAdapter(Date.class, UnixEpochDateTypeAdapter.getUnixEpochDateTypeAdapter()).create().fromJson(dummy, SVMResult.class));
                callback.onResponse(null, res);
                return;
            }

            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<SVMResult> method = ccspServerApi.findMyCarSVM(headerMap);

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Location request whose body is built by makeSPRequest, so the server receives the stored
     * phoneNum. Test data comes from rtloc.json.
     */
    public void findMyCar(String token, Callback<GPSDetailG2> callback) {
        try {

            if (AppConfig.NETWORK_TEST) {
                AssetManager aManager = BluelinkApp.getApplication().getAssets();
                String dummy = Common.FileUtil.loadStringFromAssetFile(aManager, "rtloc.json");
                logcat("use Dummy Data : " + dummy);
                Thread.sleep(3000);
                Response res = Response.success(new GsonBuilder().registerTypeAdapter(Date.class, UnixEpochDateTypeAdapter.getUnixEpochDateTypeAdapter()).create().fromJson(dummy, GPSDetailG2.class));
                callback.onResponse(null, res);
                return;
            }

            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<GPSDetailG2> method = ccspServerApi.findMyCar(headerMap, makeSPRequest());

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Has no test branch, so it always goes to the network, even when NETWORK_TEST is set.
     */
    public void getDrivingHistoryEDH(String token, Callback<DrivingHistoryDTO> callback) {

        try {
            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<DrivingHistoryDTO> method = ccspServerApi.getDrivingHistoryEDH(headerMap);

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * In test mode, Response.success(null) gives an HTTP 200 reply with a null body after three
     * seconds. Otherwise a makeSPRequest body is sent with the supplied token.
     */
    public void remoteDoorLock(String token, Callback<Void> callback) {
        try {

            if (AppConfig.NETWORK_TEST) {
                Response res = Response.success(null);
                logcat("use Dummy Data : ");
                Thread.sleep(3000);
                callback.onResponse(null, res);
                return;
            }

            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<Void> method = ccspServerApi.remoteDoorLock(headerMap, makeSPRequest());

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Same flow as remoteDoorLock against the unlock endpoint. The body again carries only the
     * stored phoneNum.
     */
    public void remoteDoorUnlock(String token, Callback<Void> callback) {
        try {

            if (AppConfig.NETWORK_TEST) {
                Response res = Response.success(null);
                logcat("use Dummy Data : ");
                Thread.sleep(3000);
                callback.onResponse(null, res);
                return;
            }

            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<Void> method = ccspServerApi.remoteDoorUnlock(headerMap, makeSPRequest());

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Same flow as the door commands, for the trunk endpoint.
     */
    public void remoteTrunkUnlock(String token, Callback<Void> callback) {
        try {

            if (AppConfig.NETWORK_TEST) {
                Response res = Response.success(null);
                logcat("use Dummy Data : ");
                Thread.sleep(3000);
                callback.onResponse(null, res);
                return;
            }

            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<Void> method = ccspServerApi.remoteTrunkUnlock(headerMap, makeSPRequest());

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Same flow as the door commands, for opening windows.
     */
    public void remoteWindowOpen(String token, Callback<Void> callback) {
        try {

            if (AppConfig.NETWORK_TEST) {
                Response res = Response.success(null);
                logcat("use Dummy Data : ");
                Thread.sleep(3000);
                callback.onResponse(null, res);
                return;
            }
            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<Void> method = ccspServerApi.remoteWindowOpen(headerMap, makeSPRequest());

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Counterpart of remoteWindowOpen, with the identical test-mode reply.
     */
    public void remoteWindowClose(String token, Callback<Void> callback) {
        try {

            if (AppConfig.NETWORK_TEST) {
                Response res = Response.success(null);
                logcat("use Dummy Data : ");
                Thread.sleep(3000);
                callback.onResponse(null, res);
                return;
            }

            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<Void> method = ccspServerApi.remoteWindowClose(headerMap, makeSPRequest());

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Has no test branch and no body; only the headers identify the car and user. It maps to the
     * startFATC endpoint.
     */
    public void startAirCondition(String token, Callback<Void> callback) {
        try {
            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<Void> method = ccspServerApi.startFATC(headerMap);

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Counterpart of startAirCondition through cancelFATC, also without a test branch.
     */
    public void stopAirCondition(String token, Callback<Void> callback) {
        try {

            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<Void> method = ccspServerApi.cancelFATC(headerMap);

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Unlike the other commands, the body is the caller's SpRemoteStart rather than a
     * makeSPRequest body.
     */
    public void remoteEngineStart(String token, SpRemoteStart startInfo, Callback<Void> callback) {
        try {

            if (AppConfig.NETWORK_TEST) {
                Response res = Response.success(null);
                logcat("use Dummy Data : ");
                Thread.sleep(3000);
                callback.onResponse(null, res);
                return;
            }

            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            // Overwrites the phone number in the caller's object with the stored phoneNum. A null
            // startInfo throws here, and the catch block reports it as onFailure.
            startInfo.setPhoneNo(phoneNum);
            Call<Void> method = ccspServerApi.remoteEngineStart(headerMap, startInfo);

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Stops the engine with a makeSPRequest body; test mode answers with an empty 200 reply.
     */
    public void remoteEngineStop(String token, Callback<Void> callback) {
        try {

            if (AppConfig.NETWORK_TEST) {
                Response res = Response.success(null);
                logcat("use Dummy Data : ");
                Thread.sleep(3000);
                callback.onResponse(null, res);
                return;
            }

            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<Void> method = ccspServerApi.remoteEngineStop(headerMap, makeSPRequest());

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Horn and light command using the shared command flow.
     */
    public void remoteHornAndLight(String token, Callback<Void> callback) {
        try {

            if (AppConfig.NETWORK_TEST) {
                Response res = Response.success(null);
                logcat("use Dummy Data : ");
                Thread.sleep(3000);
                callback.onResponse(null, res);
                return;
            }

            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<Void> method = ccspServerApi.remoteHornAndLight(headerMap, makeSPRequest());

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Light-only variant of remoteHornAndLight.
     */
    public void remoteLight(String token, Callback<Void> callback) {
        try {

            if (AppConfig.NETWORK_TEST) {
                Response res = Response.success(null);
                logcat("use Dummy Data : ");
                Thread.sleep(3000);
                callback.onResponse(null, res);
                return;
            }

            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<Void> method = ccspServerApi.remoteLight(headerMap, makeSPRequest());

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Sliding door open, with the same empty 200 reply in test mode.
     */
    public void remoteSlidingDoorOpen(String token, Callback<Void> callback) {
        try {

            if (AppConfig.NETWORK_TEST) {
                Response res = Response.success(null);
                logcat("use Dummy Data : ");
                Thread.sleep(3000);
                callback.onResponse(null, res);
                return;
            }

            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<Void> method = ccspServerApi.remoteSlidingDoorOpen(headerMap, makeSPRequest());

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Sliding door close, mirroring remoteSlidingDoorOpen.
     */
    public void remoteSlidingDoorClose(String token, Callback<Void> callback) {
        try {
            if (AppConfig.NETWORK_TEST) {
                Response res = Response.success(null);
                logcat("use Dummy Data : ");
                Thread.sleep(3000);
                callback.onResponse(null, res);
                return;
            }

            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<Void> method = ccspServerApi.remoteSlidingDoorClose(headerMap, makeSPRequest());

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Sends the caller's charging reservation as the body. There is no test branch, so it always
     * reaches the network.
     */
    public void evReservRequest(String token, ReservChargeInfos reservChargeInfos, Callback<Void> callback) {
        try {
            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<Void> method = ccspServerApi.evReservRequest(headerMap, reservChargeInfos);

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * The only method whose header set depends on BluelinkApp.isCCSP(). Either way the request
     * goes to the same endpoint with the caller's target setting as the body.
     */
    public void remoteTargetSocSetting(Context context, String tokern, TargetSOCSetting targetSOCSetting, Callback<Void> callback) {
        try {
            if (checkValidate(callback) == false) {
                return;
            }

            // When isCCSP() is false, the headers come from preferences through addHeaderMap_CCS,
            // and tokern is not used at all.
            if (BluelinkApp.isCCSP() == true) {
                addHeaderMap_CCSP(tokern);
            } else {
                addHeaderMap_CCS(context);
            }

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<Void> method = ccspServerApi.remoteTargetSocSetting(headerMap, targetSOCSetting);

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Cancels immediate charging; it sends headers only, with no body.
     */
    public void evChargeCancel(String token, Callback<Void> callback) {
        try {

            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<Void> method = ccspServerApi.remoteImediChargeCancel(headerMap);

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Reads the current charging reservation back in the same ReservChargeInfos type that
     * evReservRequest sends.
     */
    public void evInquiryReservStatus(String token, Callback<ReservChargeInfos> callback) {
        try {

            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<ReservChargeInfos> method = ccspServerApi.evReservStatus(headerMap);

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Starts immediate charging; it sends headers only and has no test branch.
     */
    public void evCharge(String token, Callback<Void> callback) {
        try {

            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(token);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<Void> method = ccspServerApi.remoteImediCharge(headerMap);

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Checks SMS settings with a body from makeSMSConfRequest, so the phone number comes from the
     * phoneNumber preference.
     */
    public void smsCheck(Context context, SMSConfInfo info, Callback<SMSConfResponse> callback) {
        try {
            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(null);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<SMSConfResponse> method = ccspServerApi.smsConfigurationCheck(headerMap, makeSMSConfRequest(context, info));

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Same body as smsCheck, sent to the update endpoint, which answers with a SettingResponse.
     */
    public void smsUpdate(Context context, SMSConfInfo info, Callback<SettingResponse> callback) {
        try {
            if (checkValidate(callback) == false) {
                return;
            }

            addHeaderMap_CCSP(null);

            CCSPServerApi ccspServerApi = new RetrofitClient().getCcspServerApi();
            Call<SettingResponse> method = ccspServerApi.smsConfigurationUpdate(headerMap, makeSMSConfRequest(context, info));

            method.enqueue(callback);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callback.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Command body holding only the stored phoneNum. The value is null if setPhoneNum has not run,
     * and it is read when the request is built, not when it is sent.
     */
    private SpSvcRequest makeSPRequest() {
        SpSvcRequest request = new SpSvcRequest();
        request.setPhoneNo(phoneNum);

        return request;
    }

    /**
     * Tags every debug log line with this class's simple name.
     */
    private void logcat(String msg) {
        LogUtils.logcat(CCSPProtocolManager.class.getSimpleName(), msg);
    }

    /**
     * Static helper for callers inspecting the HTTP code from onResponse. Status 401
     * (Unauthorized) and 403 (Forbidden) count as an expired token, as does 740; for example, 403
     * returns true, while 200 or 500 return false.
     */
    public static boolean isExpiredControlToken(int statusCode) {

        if (statusCode == 401 || statusCode == 403 || statusCode == 740) {
            return true;
        }
        return false;
    }
}
