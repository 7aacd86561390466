/*
 * Builds the JSON request bodies the app sends to its server for login, PIN and password setup or
 * reset, certificate, SMS-code, SMS confirmation, credential and remote climate-start calls. Most
 * builders combine the same pieces: an app section from makeAppInfo or makeAppinfo (firm code, app
 * version, OS type), a device section from a makeDeviceInfo overload (phone number plus model and
 * OS release), and, for authenticated calls, Base64-encoded credentials built from the selected
 * user ID stored in preferences. Some builders fill Gson model objects and round-trip them through
 * a JSON string into a JSONObject, while the rest assemble JSONObjects directly. The builders that
 * return JSONObject without declaring throws catch JSONException, log it and return null, so
 * callers must check for null.
 */
package com.eltevia.bluelink_c.network;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.eltevia.bluelink_c.network.model.DeviceInfoG2;
import com.eltevia.bluelink_c.network.model.DeviceInfoSet;
import com.eltevia.bluelink_c.bluetooth.ReqLogin;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.custom.log.LOG;
import com.eltevia.bluelink_c.custom.util.CommonUtil;
import com.eltevia.bluelink_c.network.model.AppInfo;
import com.eltevia.bluelink_c.network.model.HvacInfo;
import com.eltevia.bluelink_c.network.model.SMSConfInfo;
import com.eltevia.bluelink_c.network.model.SMSConfRequest;
import com.eltevia.bluelink_c.network.model.SpFATCRequest;
import com.eltevia.bluelink_c.network.model.SpRemoteStart;
import com.eltevia.bluelink_c.network.model.SpSvcAuth;
import com.eltevia.bluelink_c.network.model.SpSvcRequest;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.util.Common;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract although every member shown has a body, so instances come only from subclasses
 * that inherit these builders.
 */
public abstract class NetworkPacketManager {

    /**
     * Returns the app section as a JSONObject holding the firm code chosen from AppConfig.isUvo,
     * the version reported by CommonUtil.AndroidUtil.getAppVersion for this context, and osType
     * fixed at 2. makeAppinfo builds the same three values as an AppInfo model for the Gson-based
     * builders, so keep the two in step when changing either.
     */
    public JSONObject makeAppInfo(Context context) throws JSONException {

        JSONObject appInfo = new JSONObject();

        String version = CommonUtil.AndroidUtil.getAppVersion(context);

        String firmCode = AppConfig.isUvo ? "K" : "H"; // isUvo -> 'K', 그 외 -> 'H'

        appInfo.put("firmCode", firmCode);
        appInfo.put("swVer", version);
        appInfo.put("osType", 2);

        return appInfo;
    }

    /**
     * Model counterpart of makeAppInfo; it reads the version through the application object from
     * BluelinkApp instead of a passed Context, so it needs no Context argument.
     */
    public AppInfo makeAppinfo() {
        AppInfo appInfo = new AppInfo();

        String version = CommonUtil.AndroidUtil.getAppVersion(BluelinkApp.getApplication());

        String firmCode = AppConfig.isUvo ? "K" : "H"; // isUvo -> 'K', 그 외 -> 'H'

        appInfo.setFirmCode(firmCode);
        appInfo.setOsType(2);
        appInfo.setSwVer(version);
        return appInfo;
    }

    /**
     * Returns phoneNum plus a nested deviceInfos object, with the hardware name from Build.MODEL
     * and the OS version from Build.VERSION.RELEASE.
     */
    public JSONObject makeDeviceInfo(Context context, String phoneNo) throws JSONException {

        PreferenceUtil prefs = PreferenceUtil.getInstance(context);

        JSONObject deviceInfo = new JSONObject();
        JSONObject deviceInfos = new JSONObject();

        String hwName = Build.MODEL;
        String osVer = Build.VERSION.RELEASE;
        String phoneNum = phoneNo;

        // A null or empty phoneNo falls back to the stored phoneNumber preference, so every
        // builder here that passes "" always sends the stored number.
        if(phoneNo==null || "".equals(phoneNo)) {
            phoneNum =  prefs.getPreference("phoneNumber");
        }

        deviceInfos.put("deviceType", "phone");
        deviceInfos.put("hwName", hwName);
        deviceInfos.put("osName", "Android");
        deviceInfos.put("osVer", osVer);

        deviceInfo.put("phoneNum", phoneNum);
        deviceInfo.put("deviceInfos", deviceInfos);

        return deviceInfo;
    }

    /**
     * Builds authType, userID and userAuth, where the stored selected user ID and the given secret
     * are each Base64-encoded separately from their bytes in the platform default charset. auth
     * must be non-null because getBytes is called on it directly.
     */
    public JSONObject makeUserAuth(Context context, int authType, String auth) throws JSONException {

        JSONObject userAuth = new JSONObject();

        String userId = PreferenceUtil.getInstance(context).getPreference("selectedUserID");

        String base64userId = Common.Base64Util.base64Encode(userId.getBytes());
        String base64auth = Common.Base64Util.base64Encode(auth.getBytes());

        userAuth.put("authType", authType);
        userAuth.put("userID", base64userId);
        userAuth.put("userAuth", base64auth);

        return userAuth;
    }

    /**
     * Builds the replacement credential as authType and the Base64-encoded new secret; unlike
     * makeUserAuth the result carries no userID field.
     */
    public JSONObject makeNewAuth(Context context, int authType, String auth) throws JSONException {

        JSONObject userAuth = new JSONObject();

        String userId = PreferenceUtil.getInstance(context).getPreference("selectedUserID");

        String base64userId = Common.Base64Util.base64Encode(userId.getBytes());
        String base64auth = Common.Base64Util.base64Encode(auth.getBytes());

        userAuth.put("authType", authType);
        userAuth.put("userAuth", base64auth);

        return userAuth;
    }

    /**
     * Serializes a ReqLogin holding the plain user ID and password, which are not Base64-encoded
     * here unlike in the auth builders, together with the model app and device info. The Gson
     * string is then parsed back into a JSONObject, so the field names follow ReqLogin's Gson
     * mapping. Returns null if that parse fails.
     */
    public JSONObject makeLogin(Context context, String userId, String password) {

        PreferenceUtil prefs = PreferenceUtil.getInstance(context);

        JSONObject jResp = new JSONObject();
        try {
            JSONObject appInfo = makeAppInfo(context);

            JSONObject deviceInfo = makeDeviceInfo(context, "");

            DeviceInfoG2 deviceInfoG2;
            DeviceInfoSet deviceInfoSet;

            ReqLogin login = new ReqLogin();
            deviceInfoG2 = new DeviceInfoG2();
            deviceInfoSet = new DeviceInfoSet();
            deviceInfoSet.setDeviceType("phone");
            deviceInfoSet.setHwName(Build.MODEL);
            deviceInfoSet.setOsName("Android");
            deviceInfoSet.setOsVer(Build.VERSION.RELEASE);
            // The phone number comes straight from the phoneNumber preference, with no
            // empty-or-null fallback step like the one in makeDeviceInfo(Context, String).
            deviceInfoG2.setPhoneNum(prefs.getPreference("phoneNumber"));
            deviceInfoG2.setDeviceInfos(deviceInfoSet);
            login.userID = userId;
            login.userPw = password;
            login.appInfo = makeAppinfo();
            login.deviceInfo = deviceInfoG2;
            Gson gsonl = new Gson();
            String objectl = gsonl.toJson(login, ReqLogin.class);
            ReqLogin requestLogin = new Gson().fromJson(objectl, ReqLogin.class);

            jResp = new JSONObject(objectl);

        } catch (JSONException e) {

            e.printStackTrace();
            LOG.error("makeLogin() >> JSONException !! ");
            return null;
        }

        return jResp;
    }


    /**
     * Request body of appInfo, deviceInfo and userAuth, with the PIN sent as authType 1; returns
     * null if any part fails to build.
     */
    public JSONObject makeInfoReq(Context context, String pin) {

        JSONObject jResp = new JSONObject();
        try {
            JSONObject appInfo = makeAppInfo(context);

            JSONObject deviceInfo = makeDeviceInfo(context, "");

            JSONObject userAuth = makeUserAuth(context, 1, pin);

            jResp.put("appInfo", appInfo);
            jResp.put("deviceInfo", deviceInfo);
            jResp.put("userAuth", userAuth);

            return jResp;

        } catch (JSONException e) {

            e.printStackTrace();
            LOG.error("makeInfoReq() >> JSONException !! ");
        }

        return null;
    }

    /**
     * Same shape as makeInfoReq plus a newAuth section: the current PIN goes in userAuth with type
     * 1 and the new PIN in newAuth with type 2.
     */
    public JSONObject makeInitPINset(Context context, String pin, String newPin) {

        LogUtils.logcat(getClass().getSimpleName(), "init Pin");
        JSONObject jResp = new JSONObject();
        try {
            JSONObject appInfo = makeAppInfo(context);

            JSONObject deviceInfo = makeDeviceInfo(context, "");

            JSONObject userAuth = makeUserAuth(context, 1, pin);

            JSONObject newAuth = makeNewAuth(context, 2, newPin);

            jResp.put("appInfo", appInfo);
            jResp.put("deviceInfo", deviceInfo);
            jResp.put("userAuth", userAuth);
            jResp.put("newAuth", newAuth);

            return jResp;

        } catch (JSONException e) {

            e.printStackTrace();
            LOG.error("makeInitPINset() >> JSONException !! ");
        }

        return null;
    }

    /**
     * Same layout as makeInitPINset, except that the new password's newAuth uses type 1 rather
     * than 2; that is the only difference between the two request bodies.
     */
    public JSONObject makeInitPWset(Context context, String pw, String newPw) {

        JSONObject jResp = new JSONObject();
        try {
            JSONObject appInfo = makeAppInfo(context);

            JSONObject deviceInfo = makeDeviceInfo(context, "");

            JSONObject userAuth = makeUserAuth(context, 1, pw);

            JSONObject newAuth = makeNewAuth(context, 1, newPw);

            jResp.put("appInfo", appInfo);
            jResp.put("deviceInfo", deviceInfo);
            jResp.put("userAuth", userAuth);
            jResp.put("newAuth", newAuth);

            return jResp;

        } catch (JSONException e) {

            e.printStackTrace();
            LOG.error("makeInitPWset() >> JSONException !! ");
        }

        return null;
    }

    /**
     * Produces the same body as makeInitPWset, with userAuth and newAuth both using type 1; only
     * the parameter names and the log text differ.
     */
    public JSONObject makePwReset(Context context, String userAuth, String newAuth) {

        JSONObject jResp = new JSONObject();
        try {
            JSONObject appInfo = makeAppInfo(context);

            JSONObject deviceInfo = makeDeviceInfo(context, "");

            JSONObject userAuthObj = makeUserAuth(context, 1, userAuth);

            JSONObject newAuthobj = makeNewAuth(context, 1, newAuth);

            jResp.put("appInfo", appInfo);
            jResp.put("deviceInfo", deviceInfo);
            jResp.put("userAuth", userAuthObj);
            jResp.put("newAuth", newAuthobj);

            return jResp;

        } catch (JSONException e) {

            e.printStackTrace();
            LOG.error("makePwReset() >> JSONException !! ");
        }

        return null;
    }

    /**
     * Produces the same body as makeInitPINset, with the current value as type 1 in userAuth and
     * the new value as type 2 in newAuth.
     */
    public JSONObject makePinReset(Context context, String userAuth, String newAuth) {

        JSONObject jResp = new JSONObject();
        try {
            JSONObject appInfo = makeAppInfo(context);

            JSONObject deviceInfo = makeDeviceInfo(context, "");

            JSONObject userAuthObj = makeUserAuth(context, 1, userAuth);

            JSONObject newAuthobj = makeNewAuth(context, 2, newAuth);

            jResp.put("appInfo", appInfo);
            jResp.put("deviceInfo", deviceInfo);
            jResp.put("userAuth", userAuthObj);
            jResp.put("newAuth", newAuthobj);

            return jResp;

        } catch (JSONException e) {

            e.printStackTrace();
            LOG.error("makePinReset() >> JSONException !! ");
        }

        return null;
    }



    /**
     * Sends the authentication code as type 3 in userAuth. userAuth is built first, so a
     * JSONException there returns null before appInfo or deviceInfo are made.
     */
    public JSONObject makeCertReq(Context context, String userAuthCode) {
        JSONObject appInfo = null;
        JSONObject deviceInfo = null;
        JSONObject userAuth = null;
        JSONObject JOReq = new JSONObject();
        try {
            userAuth = makeUserAuth(context, 3, userAuthCode);
            appInfo = makeAppInfo(context);
            deviceInfo = makeDeviceInfo(context, "");
            JOReq.put("appInfo", appInfo);
            JOReq.put("deviceInfo", deviceInfo);
            JOReq.put("userAuth", userAuth);
        } catch (JSONException e) {
            e.printStackTrace();
            LOG.error("makeCertReq() >> JSONException !! ");
            return null;
        }
        return JOReq;
    }

    /**
     * Wraps a caller-supplied JSON string under the userInfoDetail key. A string that is not a
     * JSON object makes the JSONObject constructor throw, and the method then returns null.
     */
    public JSONObject makeInfoUpdate(Context context, String object) {

        JSONObject jResp = new JSONObject();
        try {


            JSONObject UserInfoDetail = new JSONObject(object);

            jResp.put("userInfoDetail", UserInfoDetail);

            return jResp;

        } catch (JSONException e) {

            e.printStackTrace();
            LOG.error("makeInfoUpdate() >> JSONException !! ");
        }

        return null;
    }

    /**
     * Builds the SMS confirmation body from models (app info, device info with the stored phone
     * number, and the caller's SMSConfInfo), serializes it with Gson and reparses it. Gson does
     * not throw org.json exceptions, so only the final parse can lead to a null result.
     */
    public JSONObject makeSMSConfRequest(Context context, SMSConfInfo smsConfInfo) {
        PreferenceUtil prefs = PreferenceUtil.getInstance(context);

        SMSConfRequest jReq = new SMSConfRequest();
        jReq.setAppInfo(makeAppinfo());
        // Uses the model overload of makeDeviceInfo, which keeps the stored phone number exactly
        // as read, even when it is empty.
        jReq.setDeviceInfo(makeDeviceInfo(prefs.getPreference("phoneNumber")));
        jReq.setSmsConfInfo(smsConfInfo);

        Gson gson = new Gson();
        String object = gson.toJson(jReq);
        try {
            return new JSONObject(object);
        } catch (JSONException e) {
            e.printStackTrace();
            LOG.error("makeSMSConfRequest() >> JSONException !! ");
        }
        return null;
    }

    /**
     * Builds auth, authCnt, appInfo and deviceInfo, where auth is the stored selected user ID and
     * the given secret joined with no separator and Base64-encoded as one string. For example,
     * user ID "abc" and secret "1234" encode the bytes of "abc1234". authCnt is always 0 here.
     */
    public JSONObject makeSendCredentials(Context context, String auth) {

        PreferenceUtil prefs = PreferenceUtil.getInstance(context);

        JSONObject jResp = new JSONObject();
        JSONObject appInfo = null;
        JSONObject deviceInfo = null;

        try {
            appInfo = makeAppInfo(context);
            deviceInfo = makeDeviceInfo(context, "");

            String credential = prefs.getPreference("selectedUserID") + auth;

            credential = Common.Base64Util.base64Encode(credential.getBytes());

            jResp.put("auth", credential);
            jResp.put("authCnt", 0);
            jResp.put("appInfo", appInfo);
            jResp.put("deviceInfo", deviceInfo);

            LOG.debug("makeSendCredentials() >> object created");

        } catch (JSONException e) {
            LOG.error("makeSendCredentials() >> JSONException !! ");
            return null;
        }

        return jResp;
    }

    public JSONObject makeSMSCodeReq(Context context, String phoneNo) {

        JSONObject jResp = new JSONObject();
        try {
            JSONObject appInfo = makeAppInfo(context);

            // The only builder here that passes a caller-chosen phone number into makeDeviceInfo;
            // a null or empty value still falls back to the stored one.
            JSONObject deviceInfo = makeDeviceInfo(context, phoneNo);

            jResp.put("appInfo", appInfo);
            jResp.put("deviceInfo", deviceInfo);

            return jResp;

        } catch (JSONException e) {

            e.printStackTrace();
            LOG.error("makeSMSCodeReq() >> JSONException !! ");
        }

        return null;
    }



    /**
     * Wraps the same credential block as makeSendCredentials inside authInfo and repeats the
     * stored phone number at the top level as phoneNo, so the number appears both there and in
     * authInfo.deviceInfo.phoneNum.
     */
    public JSONObject makeSpSvcRequest(Context context, String auth) {

        PreferenceUtil prefs = PreferenceUtil.getInstance(context);

        JSONObject jResp = new JSONObject();
        JSONObject authInfo = new JSONObject();
        JSONObject appInfo;
        JSONObject deviceInfo;

        try {

            // Read once and reused for both the top-level phoneNo and the device section.
            String phoneNumber = prefs.getPreference("phoneNumber");

            appInfo = makeAppInfo(context);

            deviceInfo = makeDeviceInfo(context, phoneNumber);

            String credential = prefs.getPreference("selectedUserID") + auth;

            credential = Common.Base64Util.base64Encode(credential.getBytes());

            authInfo.put("auth", credential);
            authInfo.put("authCnt", 0);
            authInfo.put("appInfo", appInfo);
            authInfo.put("deviceInfo", deviceInfo);

            jResp.put("phoneNo", phoneNumber);
            jResp.put("authInfo", authInfo);

        } catch (JSONException e) {

            e.printStackTrace();
            LOG.error("makeSpSvcRequest() >> JSONException !! ");
            return null;
        }

        return jResp;
    }


    /**
     * Model-based equivalent of makeSpSvcRequest, with the same credential, authCnt 0, phone
     * number and device fields. It returns an SpSvcRequest for embedding in other Gson models and
     * declares no JSONException because it does not touch org.json.
     */
    public SpSvcRequest makeSpSvcRequestNew(Context context, String auth) {
        PreferenceUtil prefs = PreferenceUtil.getInstance(context);

        SpSvcRequest spSvcRequest = new SpSvcRequest();
        String phoneNumber = prefs.getPreference("phoneNumber");
        SpSvcAuth authInfo = new SpSvcAuth();
        authInfo.setDeviceInfo(makeDeviceInfo(phoneNumber));
        authInfo.setAppInfo(makeAppinfo());
        authInfo.setAuthCnt(0);

        String credential = prefs.getPreference("selectedUserID") + auth;
        credential = Common.Base64Util.base64Encode(credential.getBytes());
        authInfo.setAuth(credential);
        spSvcRequest.setAuthInfo(authInfo);
        spSvcRequest.setPhoneNo(phoneNumber);

        return spSvcRequest;
    }



    /**
     * Combines the service request from makeSpSvcRequestNew with climate settings copied from
     * value (air control, temperature, defrost, heating1) into an SpFATCRequest, then converts it
     * to a JSONObject through a Gson string. value must be non-null because its getters are called
     * directly; a JSONException from the reparse returns null.
     */
    public JSONObject makeEvcStartFATC(Context context, SpRemoteStart value, String auth) {
        JSONObject jResp = new JSONObject();
        try {

            SpFATCRequest spFATCRequest = new SpFATCRequest();
            SpSvcRequest svcRequest = makeSpSvcRequestNew(context, auth);

            spFATCRequest.setSpSvcRequest(svcRequest);

            HvacInfo hvacInfo = new HvacInfo();
            hvacInfo.setAirCtrl(value.getAirCtrl());
            hvacInfo.setAirTemp(value.getAirTemp());
            hvacInfo.setDefrost(value.isDefrost());
            hvacInfo.setHeating1(value.getHeating1());

            spFATCRequest.setHvacInfo(hvacInfo);

            Gson gson = new Gson();
            String object = gson.toJson(spFATCRequest);

            jResp = new JSONObject(object);

        } catch (JSONException e) {
            e.printStackTrace();
            LOG.error("makeEvcStartFATC() >> JSONException !! ");
            return null;
        }


        return jResp;
    }

    /**
     * Builds the DeviceInfoG2 model with phoneNo exactly as given, without the empty-or-null
     * fallback of the JSONObject overload, and with the same device type, OS name and Build
     * fields.
     */
    public com.eltevia.bluelink_c.network.model.DeviceInfoG2 makeDeviceInfo(String phoneNo) {

        com.eltevia.bluelink_c.network.model.DeviceInfoG2 g2 = new com.eltevia.bluelink_c.network.model.DeviceInfoG2();
        g2.setPhoneNum(phoneNo);

        com.eltevia.bluelink_c.network.model.DeviceInfoSet set = new com.eltevia.bluelink_c.network.model.DeviceInfoSet();
        set.setOsVer(Build.VERSION.RELEASE);
        set.setOsName("Android");
        set.setHwName(Build.MODEL);
        set.setDeviceType("phone");
        g2.setDeviceInfos(set);
        return g2;
    }

}
