/*
 * Builds gen-2 request bodies. Most builders read the selected user ID and phone number from
 * PreferenceUtil. They derive "auth" as the Base64 of the user ID joined directly to a password,
 * with no separator between them. Each JSON builder catches JSONException and returns null, so
 * callers must handle a null body. makeSpSvcAuth returns a typed model instead, adding app version
 * and device details to the same auth value.
 */
package com.eltevia.bluelink_c.network.gen2;

import android.content.Context;
import android.os.Build;

import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.custom.log.LOG;
import com.eltevia.bluelink_c.custom.util.CommonUtil;
import com.eltevia.bluelink_c.model.CustomerInfo;
import com.eltevia.bluelink_c.network.NetworkPacketManager;
import com.eltevia.bluelink_c.network.model.AppInfo;
import com.eltevia.bluelink_c.network.model.DeviceInfoG2;
import com.eltevia.bluelink_c.network.model.DeviceInfoSet;
import com.eltevia.bluelink_c.network.model.SpSvcAuth;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.util.Common;
import com.eltevia.bluelink_c.util.PreferenceUtil;
import com.eltevia.bluelink_c.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class Gen2NetworkPacketManager extends NetworkPacketManager {
    public static final String TAG = "NetworkPacketMaker";

    public Gen2NetworkPacketManager() { }

    /**
     * Produces {authInfo:{auth, authCnt:0}, phoneNo}. Example: id "u1" and pw "9" encode the
     * string "u19".
     */
    private JSONObject makeDefaultRemoteControl(String id, String pw, String phone) throws JSONException {
        JSONObject result = new JSONObject();

        JSONObject authInfo = new JSONObject();
        String auth = Common.Base64Util.base64Encode((id + pw).getBytes());
        authInfo.put("auth", auth);
        authInfo.put("authCnt", 0);

        result.put("authInfo", authInfo);
        result.put("phoneNo", phone);

        return result;
    }

    /**
     * Builds the same key layout as makeDefaultRemoteControl, but inline, with the ID and phone
     * number taken from preferences.
     */
    public JSONObject makeCarFinder(Context mContext, String pw) {    
        JSONObject result = new JSONObject();

        PreferenceUtil pref = PreferenceUtil.getInstance(mContext);

        try {
            result.put("phoneNo", pref.getPreference("phoneNumber"));

            JSONObject authInfo = new JSONObject();
            
            String auth = Common.Base64Util.base64Encode((pref.getPreference("selectedUserID") + pw).getBytes());
            authInfo.put("auth", auth);
            authInfo.put("authCnt", 0);

            result.put("authInfo", authInfo);
        } catch (JSONException e) {
            LOG.error("makeCarFinder() >> JSONException !! ");
            return null;
        }

        return result;
    }

    public JSONObject makeCommonRemoteControl(Context mContext, String pw) {
        JSONObject result = null;
        
        PreferenceUtil pref = PreferenceUtil.getInstance(mContext);
        
        try {
            result = makeDefaultRemoteControl(pref.getPreference("selectedUserID"), pw, pref.getPreference("phoneNumber"));
        } catch (JSONException e) {
            LOG.error("makeCommonRemoteControl() >> JSONException !! ");
            return null;
        }
        
        return result;
    }
    
    /**
     * Unlike the other builders, this encodes the password on its own, without the user ID in
     * front.
     */
    public JSONObject makeSendToCar(Context mContext, String userPW, String name, String city, String address, String phone, double lat, double lon) {
        JSONObject result = new JSONObject();
        
        PreferenceUtil pref = PreferenceUtil.getInstance(mContext);

        try {
            result.put("userID", pref.getPreference("selectedUserID"));
            result.put("userPW", Common.Base64Util.base64Encode(userPW.getBytes()));
            result.put("virtualKeyAssetId", pref.getPreference("selectedVin"));
            // The send time is taken when the body is built, not when it is sent.
            result.put("sendTime", Util.getNowTime());
            result.put("name", name);
            result.put("city", city);
            result.put("address", address);
            result.put("phone", phone);
            // Latitude and longitude are stored as JSON numbers.
            result.put("lat", lat);
            result.put("lon", lon);
        } catch (JSONException e) {
            LOG.error("makeCommonRemoteControl() >> JSONException !! ");
            return null;
        }
        
        return result;
    }

    public SpSvcAuth makeSpSvcAuth(String pw) {
        // Uses the application object instead of a Context parameter, so callers need no Context.
        PreferenceUtil pref = PreferenceUtil.getInstance(BluelinkApp.getApplication());

        SpSvcAuth result = new SpSvcAuth();

        result.setAuth(Common.Base64Util.base64Encode((pref.getPreference("selectedUserID") + pw).getBytes()));
        result.setAuthCnt(0);

        AppInfo appInfo = new AppInfo();

        String appVer = CommonUtil.AndroidUtil.getAppVersion(BluelinkApp.getApplication());
        String firmCode;
        int osType;

        // Both branches set osType to 2; only firmCode depends on AppConfig.isUvo, "K" or "H".
        if (AppConfig.isUvo) {
            firmCode = "K";
            osType = 2;
        } else {
            firmCode = "H";
            osType = 2;
        }

        appInfo.setFirmCode(firmCode);
        appInfo.setOsType(osType);
        appInfo.setSwVer(appVer);

        result.setAppInfo(appInfo);

        DeviceInfoG2 deviceInfo = new DeviceInfoG2();

        String phoneNum = pref.getPreference("phoneNumber");
        // Model name and OS release come from the running device.
        String hwName = Build.MODEL;
        String osVer = Build.VERSION.RELEASE;

        deviceInfo.setPhoneNum(phoneNum);

        DeviceInfoSet deviceInfos = new DeviceInfoSet();

        deviceInfos.setDeviceType("phone");
        deviceInfos.setHwName(hwName);
        deviceInfos.setOsName("Android");
        deviceInfos.setOsVer(osVer);

        deviceInfo.setDeviceInfos(deviceInfos);

        result.setDeviceInfo(deviceInfo);

        return result;
    }
    
    public JSONObject makeUserInfo(Context mContext, String pw) {
        JSONObject result = new JSONObject();

        PreferenceUtil pref = PreferenceUtil.getInstance(mContext);

        try {
            String auth = Common.Base64Util.base64Encode((pref.getPreference("selectedUserID") + pw).getBytes());
            
            result.put("auth", auth);
            result.put("authCnt", 0);
        } catch (JSONException e) {
            LOG.error("makeUserInfo() >> JSONException !! ");
            return null;
        }

        return result;
    }
    
    public JSONObject makeUserInfoUpdate(Context mContext) {
        JSONObject result = new JSONObject();

        PreferenceUtil pref = PreferenceUtil.getInstance(mContext);

        try {
            // The current password comes from the CustomerInfo singleton, not from a parameter.
            String auth = Common.Base64Util.base64Encode((pref.getPreference("selectedUserID") + CustomerInfo.getInstance().getUserPW()).getBytes());
            result.put("auth", auth);

            // auth2 is added only when a new password is set. With an empty new password, the body
            // carries auth alone.
            if(CustomerInfo.getInstance().getNewPW().length() > 0) {
                auth = Common.Base64Util.base64Encode((pref.getPreference("selectedUserID") + CustomerInfo.getInstance().getNewPW()).getBytes());
                result.put("auth2", auth);
            }
            
            // Profile fields are copied from CustomerInfo as they are.
            result.put("custName", CustomerInfo.getInstance().getCustName());
            result.put("carModelName", CustomerInfo.getInstance().getCarModelName());
            
            result.put("homePhone", CustomerInfo.getInstance().getHomePhone());
            result.put("cellPhone", CustomerInfo.getInstance().getCellPhone());
            result.put("sosPhone", CustomerInfo.getInstance().getSosPhone());
            
            result.put("email", CustomerInfo.getInstance().getEmail());
        } catch (JSONException e) {
            LOG.error("makeCommonRemoteControl() >> JSONException !! ");
            return null;
        }
        
        return result;
    }
}
