/*
 * Turns server responses into Android Bundles and also writes some values into shared app state.
 * Each string-taking parse method builds a JSONObject from the raw text and copies selected fields
 * into a Bundle. Many of them start from the bundle made by parsingResultInfo and then add
 * endpoint keys, and several hand back whole sub-objects as JSON text for the caller to parse
 * again. parsingHeader stores response header values through PreferenceUtil, and the two
 * customer-info parsers also fill the CustomerInfo singleton. A JSONException is printed and
 * swallowed, so callers get an empty or partly filled Bundle rather than null.
 */
package com.eltevia.bluelink_c.model;

import android.content.Context;
import android.os.Bundle;

import com.eltevia.bluelink_c.custom.util.CommonUtil;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.PreferenceUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkParser implements INetworkKeyCode {

    /**
     * Created on the first getInst call and reused after that. The class holds no other mutable
     * state, so each method works only on its arguments and on the PreferenceUtil and CustomerInfo
     * singletons it writes to.
     */
    public static NetworkParser mInst = null;

    /**
     * Log tag passed to LogUtils.logcat in parsingHeader.
     */
    public final static String TAG = "NetworkParser";
    public final static String pasLoginTAG = "parsingLogin";
    public final static String pasInitializeTAG = "parsingInitialize";
    public final static String pasRemoteStartTAG = "parsingRemoteStart";
    public final static String pasRemoteStopTAG = "parsingRemoteStop";
    public final static String pasRemoteDoorTAG = "parsingRemoteDoorLock";
    public final static String pasRemoteDoorUnTAG = "parsingRemoteDoorUnlock";
    public final static String pasRemoteHNLTAG = "parsingRemoteHorn&Light";
    public final static String pasRemoteLightTAG = "parsingRemoteLight";
    public final static String pasHeaderTAG = "parsingHeader";
    public final static String pasPollingTAG = "parsingPolling";
    public final static String pasRemoteCtlTAG = "parsingRemoteCtl";


    public static NetworkParser getInst() {
        if (mInst == null)
            mInst = new NetworkParser();
        return mInst;
    }

    /**
     * response header parsing
     *
     * @param header
     */

    public void parsingHeader(Context activity, INetworkActionCode actionCode, Map<String, List<String>> header) {

        // Header values arrive as a list per name and only the first is used. A missing TID yields
        // an empty string, which still overwrites the stored header_TID.
        LogUtils.logcat(TAG, "TID 저장 : "+getFirstHeaderField(header.get("TID")));
        PreferenceUtil pref = PreferenceUtil.getInstance(activity);
        pref.setPreference("header_TID", getFirstHeaderField(header.get("TID")));


        // VIN, NADID and SID are copied only for N_LOGIN, and other actions leave the stored
        // values untouched. A login response lacking one of these headers stores an empty string
        // for it.
        if (actionCode == INetworkActionCode.N_LOGIN) {

            pref.setPreference("selectedVin", getFirstHeaderField(header.get("VIN")));
            pref.setPreference("header_NADID", getFirstHeaderField(header.get("NADID")));
            pref.setPreference("header_SID", getFirstHeaderField(header.get("SID")));

        }
    }

    /**
     * optString gives an empty string when phoneNum is absent. So only text that fails to parse as
     * a JSON object leaves the returned bundle without resultInfo and phoneNum.
     */
    public Bundle parsingInitialize(String data) {

        JSONObject jsonObject = null;
        Bundle bundle = new Bundle();

        try {
            jsonObject = new JSONObject(data);

            String phoneNum = jsonObject.optString("phoneNum");

            // This assignment replaces the bundle created above, so any key put earlier would be
            // lost. That is why phoneNum is added after it.
            bundle = parsingResultInfo(jsonObject);
            bundle.putString("phoneNum", phoneNum);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * No fields are extracted here. The parsed object is written back out with String.valueOf
     * under ReservChargeInfos, so the caller gets compact JSON text to parse again. Parsing here
     * only checks that the input is a JSON object.
     */
    public Bundle parsingEVinquiry(String jsonTest2) {

        JSONObject jsonObject = null;
        Bundle bundle = new Bundle();

        try {

            jsonObject = new JSONObject(jsonTest2);

            bundle.putString("ReservChargeInfos", String.valueOf(jsonObject));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;

    }

    /**
     * Same pass-through as parsingEVinquiry: the whole body is stored as JSON text under
     * vehicleStatusResultG2.
     */
    public Bundle parsingVehiceStatus(String jsonStr) {

        JSONObject jobj;
        Bundle bundle = new Bundle();
        try {
            jobj = new JSONObject(jsonStr);
            bundle.putString("vehicleStatusResultG2", String.valueOf(jobj));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * Returns an empty string when the header list is null or empty, so callers never store null.
     */
    private String getFirstHeaderField(List<String> header) {
        return (header != null && header.size() > 0) ? header.get(0) : "";
    }


    /**
     * Each getString and getInt here throws when its key is missing, and every read finishes
     * before the first put or setter call. So one missing required field leaves the returned
     * bundle empty and CustomerInfo unchanged. carNumber and the three addPack fields are guarded
     * by has() and are simply skipped when absent.
     */
    public Bundle parsingCustomerInfo(String jsonStr) {
        JSONObject jsonObj;
        Bundle bundle = new Bundle();
        try {
            jsonObj = new JSONObject(jsonStr);

            String userID = jsonObj.getString("userID");
            String userPw = jsonObj.getString("userPw");
            String custName = jsonObj.getString("custName");
            String dealerName = jsonObj.getString("dealerName");
            String carModelName = jsonObj.getString("carModelName");
            String carNumber = null;
            if (jsonObj.has("carNumber")) {
                carNumber = jsonObj.getString("carNumber");
            }
            String homePhone = jsonObj.getString("homePhone");
            String cellPhone = jsonObj.getString("cellPhone");
            String sosPhone = jsonObj.getString("sosPhone");
            String email = jsonObj.getString("email");

            JSONObject svcConfigJSONObj = jsonObj.getJSONObject("svcConfig");
            String basePackName = svcConfigJSONObj.getString("basePackName");


            String addPackName = null;
            String basePackStart = svcConfigJSONObj.getString("basePackStart");
            String basePackEnd = svcConfigJSONObj.getString("basePackEnd");
            String addPackStart = null;
            String addPackEnd = null;

            if (svcConfigJSONObj.has("addPackName")) {
                addPackName = svcConfigJSONObj.getString("addPackName");
            }
            if (svcConfigJSONObj.has("addPackStart")) {
                addPackStart = svcConfigJSONObj.getString("addPackStart");
            }
            if (svcConfigJSONObj.has("addPackEnd")) {
                addPackEnd = svcConfigJSONObj.getString("addPackEnd");
            }
            int svcLang = svcConfigJSONObj.getInt("svcLang");
            int maintenanceAlert = svcConfigJSONObj.getInt("maintenanceAlert");
            int scheduledDTC = svcConfigJSONObj.getInt("scheduledDTC");
            int autoDTC = svcConfigJSONObj.getInt("autoDTC");
            int alarmNoti = svcConfigJSONObj.getInt("alarmNoti");
            int ecoCoach = svcConfigJSONObj.getInt("ecoCoach");

            bundle.putString("userID", userID);
            bundle.putString("userPw", userPw);
            bundle.putString("custName", custName);
            bundle.putString("dealerName", dealerName);
            bundle.putString("carModelName", carModelName);
            if (carNumber != null) {
                bundle.putString("carNumber", carNumber);
            }
            bundle.putString("homePhone", homePhone);
            bundle.putString("cellPhone", cellPhone);
            bundle.putString("sosPhone", sosPhone);
            bundle.putString("email", email);

            // Service settings go into a child Bundle stored under svcConfig, so callers read them
            // through getBundle("svcConfig") rather than from the top level.
            Bundle svcConfigBundle = new Bundle();

            svcConfigBundle.putString("basePackName", basePackName);
            if (addPackName != null) {
                svcConfigBundle.putString("addPackName", addPackName);
            }
            svcConfigBundle.putString("basePackStart", basePackStart);
            svcConfigBundle.putString("basePackEnd", basePackEnd);
            if (addPackStart != null) {
                svcConfigBundle.putString("addPackStart", addPackStart);
            }
            if (addPackEnd != null) {
                svcConfigBundle.putString("addPackEnd", addPackEnd);
            }

            svcConfigBundle.putInt("svcLang", svcLang);
            svcConfigBundle.putInt("maintenanceAlert", maintenanceAlert);
            svcConfigBundle.putInt("scheduledDTC", scheduledDTC);
            svcConfigBundle.putInt("autoDTC", autoDTC);
            svcConfigBundle.putInt("alarmNoti", alarmNoti);
            svcConfigBundle.putInt("ecoCoach", ecoCoach);


            bundle.putBundle("svcConfig", svcConfigBundle);


            // 정보 Update
            CustomerInfo.getInstance().setUserID(userID);
            // CustomerInfo is a shared singleton, so these writes are visible app-wide. Optional
            // fields absent from this response keep their earlier values there instead of being
            // cleared.
            CustomerInfo.getInstance().setUserPW(userPw);
            CustomerInfo.getInstance().setCustName(custName);
            CustomerInfo.getInstance().setDealerName(dealerName);
            CustomerInfo.getInstance().setCarModelName(carModelName);
            if (carNumber != null) {
                CustomerInfo.getInstance().setCarNumber(carNumber);
            }
            CustomerInfo.getInstance().setHomePhone(homePhone);
            CustomerInfo.getInstance().setCellPhone(cellPhone);
            CustomerInfo.getInstance().setSosPhone(sosPhone);

            CustomerInfo.getInstance().setEmail(email);
            CustomerInfo.getInstance().setBasePackName(basePackName);
            if (addPackName != null) {
                CustomerInfo.getInstance().setAddPackName(addPackName);
            }
            CustomerInfo.getInstance().setBasePackStart(basePackStart);
            CustomerInfo.getInstance().setBasePackEnd(basePackEnd);
            if (addPackStart != null) {
                CustomerInfo.getInstance().setAddPackStart(addPackStart);
            }
            if (addPackEnd != null) {
                CustomerInfo.getInstance().setAddPackEnd(addPackEnd);
            }

            CustomerInfo.getInstance().setSvcLang(svcLang);
            CustomerInfo.getInstance().setMaintenanceAlert(maintenanceAlert);
            CustomerInfo.getInstance().setScheduledDTC(scheduledDTC);
            CustomerInfo.getInstance().setAutoDTC(autoDTC);
            CustomerInfo.getInstance().setAlarmNoti(alarmNoti);
            CustomerInfo.getInstance().setEcoCoach(ecoCoach);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * Credentials arrive as one Base64 auth value instead of separate userID and userPw fields. No
     * dealer, car number or svcConfig fields are read. As in parsingCustomerInfo, every read and
     * the decode happen before the first write.
     */
    public Bundle parsingCustomerInfoGen2(String jsonStr) {

        JSONObject jsonObj;
        Bundle bundle = new Bundle();
        try {
            jsonObj = new JSONObject(jsonStr);
            String auth = jsonObj.getString("auth");
            String custName = jsonObj.getString("custName");
            String carModelName = jsonObj.getString("carModelName");

            String homePhone = jsonObj.getString("homePhone");
            String cellPhone = jsonObj.getString("cellPhone");
            String sosPhone = jsonObj.getString("sosPhone");
            String email = jsonObj.getString("email");


            byte[] byteId = CommonUtil.Base64Util.base64Decode(auth);

            // decoded auth is the user ID followed by a 6-character password
            String converStr = new String(byteId);
            // For decoded text "abc654321" (nine characters), userID is substring(0, 3) = "abc"
            // and userPw is substring(3, 9) = "654321". Decoded text shorter than six characters
            // makes substring throw StringIndexOutOfBoundsException, which the JSONException
            // handler does not catch. new String uses the platform default charset.
            String userID = converStr.substring(0, converStr.length() - 6);
            String userPw = converStr.substring(converStr.length() - 6, converStr.length());

            bundle.putString("userID", userID);
            bundle.putString("userPw", userPw);
            bundle.putString("custName", custName);
            bundle.putString("carModelName", carModelName);
            bundle.putString("homePhone", homePhone);
            bundle.putString("cellPhone", cellPhone);
            bundle.putString("sosPhone", sosPhone);
            bundle.putString("email", email);

            // 정보 Update
            CustomerInfo.getInstance().setUserID(userID);
            // No dealer, car number or pack setters are called here, so those CustomerInfo fields
            // keep whatever they already held.
            CustomerInfo.getInstance().setUserPW(userPw);
            CustomerInfo.getInstance().setCustName(custName);
            CustomerInfo.getInstance().setCarModelName(carModelName);
            CustomerInfo.getInstance().setHomePhone(homePhone);
            CustomerInfo.getInstance().setCellPhone(cellPhone);
            CustomerInfo.getInstance().setSosPhone(sosPhone);
            CustomerInfo.getInstance().setEmail(email);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }


    /**
     * Returns only userInfoDetail as JSON text, with no resultInfo. If that key is missing or not
     * an object, the lookup returns null and String.valueOf stores the text "null" rather than
     * omitting the key.
     */
    public Bundle parsingInfoReq(String response) {
        JSONObject jobj;
        Bundle bundle = new Bundle();

        try {
            jobj = new JSONObject(response);
            JSONObject userInfoDetailJSON = getUserInfoDetailJson(jobj);
            bundle.putString("userInfoDetail", String.valueOf(userInfoDetailJSON));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * Handles userInfoDetail the same way as parsingInfoReq but also carries resultInfo. The
     * detail is looked up first and put after the bundle is replaced, so it survives the
     * replacement.
     */
    public Bundle parsingInfoUpdate(String response) {
        JSONObject jobj;
        Bundle bundle = new Bundle();
        try {
            jobj = new JSONObject(response);
            JSONObject userInfoDetailJSON = getUserInfoDetailJson(jobj);
            bundle = parsingResultInfo(jobj);
            bundle.putString("userInfoDetail", String.valueOf(userInfoDetailJSON));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }


    /**
     * A missing smsConfInfo makes optJSONObject return null, and the stored string is then "null".
     * resultInfo is put before it, because the assignment on the next lines replaces the bundle.
     */
    public Bundle parsingSMSCheck(String s) {

        JSONObject jsonObject;
        Bundle bundle;

        bundle = new Bundle();

        try {
            jsonObject = new JSONObject(s);

            JSONObject smsConfInfoJSON = jsonObject.optJSONObject("smsConfInfo");

            bundle = parsingResultInfo(jsonObject);
            bundle.putString("smsConfInfo", String.valueOf(smsConfInfoJSON));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * Only resultInfo is returned; nothing else in the body reaches the bundle.
     */
    public Bundle parsingSMSUpdate(String s) {

        JSONObject jsonObject;
        Bundle bundle;

        bundle = new Bundle();

        try {
            jsonObject = new JSONObject(s);

            bundle = parsingResultInfo(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }


    /**
     * Returns just the resultInfo bundle, like parsingSMSUpdate. parsingInitPwSet, parsingPinReset
     * and parsingPwReset below do exactly the same.
     */
    public Bundle parsingInitPinSet(String response) {
        JSONObject jsonObject;
        Bundle bundle = new Bundle();

        try {
            jsonObject = new JSONObject(response);

            bundle = parsingResultInfo(jsonObject);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    public Bundle parsingInitPwSet(String response) {
        JSONObject jsonObject;
        Bundle bundle = new Bundle();

        try {
            jsonObject = new JSONObject(response);

            bundle = parsingResultInfo(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }


    public Bundle parsingPinReset(String response) {
        JSONObject jsonObject;
        Bundle bundle = new Bundle();
        try {
            jsonObject = new JSONObject(response);

            bundle = parsingResultInfo(jsonObject);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    public Bundle parsingPwReset(String response) {
        JSONObject jsonObject;
        Bundle bundle = new Bundle();
        try {
            jsonObject = new JSONObject(response);

            bundle = parsingResultInfo(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * result must be numeric because getInt is used. When activationTime is present it must hold
     * utc and offset, or the exception skips the put below and the returned bundle is empty. Only
     * result reaches the bundle.
     */
    public Bundle parsingCustomerUpdate(String response) {
        JSONObject jsonObject;
        Bundle bundle = new Bundle();
        try {
            jsonObject = new JSONObject(response);

            int result = jsonObject.getInt("result");

            if (jsonObject.has("activationTime")) {
                JSONObject activationTimeJSON = jsonObject.getJSONObject("activationTime");

                String utc = activationTimeJSON.getString("utc");
                int offset = activationTimeJSON.getInt("offset");

            }

            bundle.putInt("result", result);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * result is read with getString, which in org.json also turns a numeric value into text. It is
     * put before activationTime is checked, so a malformed activationTime still leaves result in
     * the bundle, unlike in parsingCustomerUpdate.
     */
    public Bundle parsingRemoteControl(String response) {
        JSONObject jsonObject;
        Bundle bundle = new Bundle();
        try {
            jsonObject = new JSONObject(response);

            String result = jsonObject.getString("result");

            bundle.putString("result", result);

            if (jsonObject.has("activationTime")) {
                JSONObject activationTimeJSON = jsonObject.getJSONObject("activationTime");

                String utc = activationTimeJSON.getString("utc");
                int offset = activationTimeJSON.getInt("offset");

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }


    /**
     * Only la and lo reach the bundle, but head, speed, last and accu are still required. They are
     * read after the coordinates are stored, so a missing one throws yet the bundle keeps la and
     * lo. A missing coord leaves the bundle empty.
     */
    public Bundle parsingCarFinder(String response) {
        JSONObject jsonObject;
        Bundle bundle = new Bundle();

        try {
            jsonObject = new JSONObject(response);


            JSONObject coordJSON = jsonObject.getJSONObject("coord");

            double la = coordJSON.getDouble("la");
            double lo = coordJSON.getDouble("lo");

            bundle.putDouble("la", la);
            bundle.putDouble("lo", lo);

            int head = jsonObject.getInt("head");

            JSONObject speedJSON = jsonObject.getJSONObject("speed");

            int value = speedJSON.getInt("value");
            int unit = speedJSON.getInt("unit");

            int last = jsonObject.getInt("last");

            JSONObject accuJSON = jsonObject.getJSONObject("accu");

            int hdop = accuJSON.getInt("hdop");
            int pdop = accuJSON.getInt("pdop");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }


    /**
     * Reads lat and lon but stores them under la and lo, so callers use the same keys whichever
     * parser ran. No other fields are required.
     */
    public Bundle parsingCarFinderGen2(String response) {
        JSONObject jsonObject;
        Bundle bundle = new Bundle();

        try {
            jsonObject = new JSONObject(response);


            JSONObject coordJSON = jsonObject.getJSONObject("coord");

            double la = coordJSON.getDouble("lat");
            double lo = coordJSON.getDouble("lon");

            bundle.putDouble("la", la);
            bundle.putDouble("lo", lo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * coord with numeric la and lo must be present even though neither is returned. If it is
     * missing, the exception comes before result and message are read, leaving the bundle empty.
     */
    public Bundle parsingPOITag(String jsonStr) {

        JSONObject jsonObject;
        Bundle bundle = new Bundle();

        try {
            jsonObject = new JSONObject(jsonStr);

            JSONObject coordJSON = jsonObject.getJSONObject("coord");

            double la = coordJSON.getDouble("la");
            double lo = coordJSON.getDouble("lo");

            int result = jsonObject.getInt("result");
            String message = jsonObject.getString("message");

            bundle.putInt("result", result);
            bundle.putString("message", message);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * Always returns a new Bundle, which callers assign over their own and then add to. A null
     * argument gives an empty bundle. A missing or non-object resultInfo stores the text "null",
     * so containsKey alone cannot detect its absence.
     */
    public Bundle parsingResultInfo(JSONObject jsonObject) {
        Bundle bundle = new Bundle();

        if (jsonObject != null) {
            bundle.putString("resultInfo", String.valueOf(jsonObject.optJSONObject("resultInfo")));

        }

        return bundle;
    }

    /**
     * Returns null both for a null argument and for a missing or non-object userInfoDetail.
     */
    public JSONObject getUserInfoDetailJson(JSONObject jsonObject) {
        return (jsonObject != null) ? jsonObject.optJSONObject("userInfoDetail") : null;
    }


}
