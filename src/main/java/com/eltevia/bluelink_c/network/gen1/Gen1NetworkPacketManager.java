/*
 * Assembles Gen1 request bodies, mostly as org.json JSONObjects and in one case as a
 * RemoteControlCommand. The remote-command builders follow one pattern. auth is the Base64 of the
 * stored selectedUserID joined directly to the given password, phoneNo comes from preferences,
 * authCnt is 0 and counselor is smartphone. The customer-info builder reads the CustomerInfo
 * singleton, and the location builders use the caller's coordinates. Every builder catches its
 * exception and returns whatever was filled in before the failure, so a caller may get a partial
 * or empty body instead of an error.
 */
package com.eltevia.bluelink_c.network.gen1;

import android.content.Context;

import com.eltevia.bluelink_c.model.CustomerInfo;
import com.eltevia.bluelink_c.network.NetworkPacketManager;
import com.eltevia.bluelink_c.network.model.RemoteControlCommand;
import com.eltevia.bluelink_c.util.Common;
import com.eltevia.bluelink_c.util.PreferenceUtil;
import com.eltevia.bluelink_c.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class Gen1NetworkPacketManager extends NetworkPacketManager {
    public final static String TAG = "NetworkPacketMaker";

    /**
     * @return JSONObject
     */
    public JSONObject makeCarFinder(Context context, String USER_PW) {
        JSONObject body = new JSONObject();
        PreferenceUtil preference = PreferenceUtil.getInstance(context);
        try {
            // User ID and password are joined with no separator, unlike the colon in the login
            // Authorization header; for example abc and 123 encode the string abc123. The car
            // finder always sends serviceType 0.
            body.put("auth", Common.Base64Util.base64Encode((preference.getPreference("selectedUserID") + USER_PW).getBytes()));
            body.put("phoneNo", preference.getPreference("phoneNumber"));
            body.put("authCnt", 0);
            body.put("serviceType", 0);
            body.put("counselor", "smartphone");
        } catch (JSONException e) {
        }
        return body;
    }

    /**
     * 고객정보 업데이트 요청
     *
     * @return JSONObject
     */
    public JSONObject makeCustomerInfoUpdateBundle(Context context) {
        JSONObject body = new JSONObject();
        PreferenceUtil preference = PreferenceUtil.getInstance(context);
        try {
            // Only userID comes from PreferenceUtil; the current and new passwords and every other
            // field are read from the CustomerInfo singleton.
            body.put("userID", preference.getPreference("selectedUserID"));
            body.put("userPw", CustomerInfo.getInstance().getUserPW());
            body.put("newPw", CustomerInfo.getInstance().getNewPW());
            body.put("custName", CustomerInfo.getInstance().getCustName());
            body.put("dealerName", CustomerInfo.getInstance().getDealerName());
            body.put("carModelName", CustomerInfo.getInstance().getCarModelName());
            body.put("carNumber", CustomerInfo.getInstance().getCarNumber());
            body.put("homePhone", CustomerInfo.getInstance().getHomePhone());
            body.put("cellPhone", CustomerInfo.getInstance().getCellPhone());
            body.put("sosPhone", CustomerInfo.getInstance().getSosPhone());
            body.put("email", CustomerInfo.getInstance().getEmail());
            // Package periods and alert settings are nested under a separate svcConfig object
            // instead of sitting at the top level of the body.
            JSONObject svcConfig = new JSONObject();
            svcConfig.put("basePackName", CustomerInfo.getInstance().getBasePackName());
            svcConfig.put("addPackName", CustomerInfo.getInstance().getAddPackName());
            svcConfig.put("basePackStart", CustomerInfo.getInstance().getBasePackStart());
            svcConfig.put("basePackEnd", CustomerInfo.getInstance().getBasePackEnd());
            svcConfig.put("addPackStart", CustomerInfo.getInstance().getAddPackStart());
            svcConfig.put("addPackEnd", CustomerInfo.getInstance().getAddPackEnd());
            svcConfig.put("svcLang", CustomerInfo.getInstance().getSvcLang());
            svcConfig.put("maintenanceAlert", CustomerInfo.getInstance().getMaintenanceAlert());
            svcConfig.put("scheduledDTC", CustomerInfo.getInstance().getScheduledDTC());
            svcConfig.put("autoDTC", CustomerInfo.getInstance().getAutoDTC());
            svcConfig.put("alarmNoti", CustomerInfo.getInstance().getAlarmNoti());
            svcConfig.put("ecoCoach", CustomerInfo.getInstance().getEcoCoach());
            body.put("svcConfig", svcConfig);
        } catch (JSONException e) {
        }
        return body;
    }


    /**
     * POI 태그 번들 생성 (Point Of Interest Tag)
     *
     * @param LATITUDE  최신 위도 정보 값
     * @param LONGITUDE 최신 경도 정보 값
     * @param TITLE     서비스 사용자가 지정한 POI 명칭
     * @param DESC      서비스 사용자가 지정한 POI 설명
     * @return JSONObject
     */
    public JSONObject makePOITag(double LATITUDE, double LONGITUDE, String TITLE, String DESC) {
        JSONObject json = new JSONObject();
        try {
            JSONObject coordinate = new JSONObject();
            // org.json rejects NaN and infinite doubles, so an invalid latitude throws at this
            // first put and the method returns an empty object, because coord has not yet been
            // attached.
            coordinate.put("la", LATITUDE);
            coordinate.put("lo", LONGITUDE);
            json.put("coord", coordinate);
            json.put("title", TITLE);
            json.put("description", DESC);
            JSONObject ptime = new JSONObject();
            // ptime pairs the current time from Util.getNowTime with a fixed offset of 8, the same
            // figure Gen1NetworkManager sends in its Offset header.
            ptime.put("utc", Util.getNowTime());
            ptime.put("offset", 8);
            json.put("ptime", ptime);
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * 차량 Door Control 요청 [cmd]
     *
     * @return JSONObject
     */
    public JSONObject makeRemoteDoorControl(Context context, int SERVICE_CODE, String USER_PW) {
        JSONObject body = new JSONObject();
        PreferenceUtil preference = PreferenceUtil.getInstance(context);
        try {
            String field_encode64;
            field_encode64 = preference.getPreference("selectedUserID") + USER_PW;
            body.put("auth", Common.Base64Util.base64Encode((field_encode64).getBytes()));
            body.put("phoneNo", preference.getPreference("phoneNumber"));
            body.put("authCnt", 0);
            // Unlike the car finder and horn-and-light builders, the door command takes its
            // serviceType from the caller.
            body.put("serviceType", SERVICE_CODE);
            body.put("counselor", "smartphone");
        } catch (JSONException e) {
        }
        return body;
    }

    /**
     * 차량 시동 ON/OFF Control 요청 [cmd]
     *
     * @return JSONObject
     */
    public JSONObject makeRemoteEngineControl(Context context, int SERVICE_CODE, int AIRCONT_ON_OFF, String AIR_DR_TEMP,
                                              String AIR_PS_TEMP, int AIRCONT_TEMP_UNIT, String USER_PW, int DURATION_TIME) {
        JSONObject body = new JSONObject();
        PreferenceUtil preference = PreferenceUtil.getInstance(context);
        try {
            String field_encode64;
            field_encode64 = preference.getPreference("selectedUserID") + USER_PW;
            body.put("auth", Common.Base64Util.base64Encode((field_encode64).getBytes()));
            body.put("phoneNo", preference.getPreference("phoneNumber"));
            body.put("authCnt", 0);
            body.put("serviceType", SERVICE_CODE);
            // Climate fields are added only when SERVICE_CODE is 1; any other code sends just
            // auth, phoneNo, authCnt, serviceType and counselor. Null temperatures become empty
            // strings, so drAirTemp and psAirTemp are always present for code 1.
            if (SERVICE_CODE == 1) {
                body.put("igniOnDuration", DURATION_TIME);
                body.put("airContOnOff", AIRCONT_ON_OFF);
                if (AIR_DR_TEMP != null) {
                    body.put("drAirTemp", AIR_DR_TEMP);
                } else {
                    body.put("drAirTemp", "");
                }

                if (AIR_PS_TEMP != null) {
                    body.put("psAirTemp", AIR_PS_TEMP);
                } else {
                    body.put("psAirTemp", "");
                }
                body.put("airContTempUnit", AIRCONT_TEMP_UNIT);
            }
            body.put("counselor", "smartphone");
        } catch (JSONException e) {
        }
        return body;
    }

    /**
     * Sets the same fields under the same rules as makeRemoteEngineControl, but on a
     * RemoteControlCommand instead of a JSONObject, and it swallows any exception, not only
     * JSONException.
     */
    public RemoteControlCommand makeRemoteEngineControl_new(Context context, int SERVICE_CODE, int AIRCONT_ON_OFF, String AIR_DR_TEMP,
                                                            String AIR_PS_TEMP, int AIRCONT_TEMP_UNIT, String USER_PW, int DURATION_TIME) {
        RemoteControlCommand body = new RemoteControlCommand();
        PreferenceUtil preference = PreferenceUtil.getInstance(context);
        try {
            String field_encode64;
            field_encode64 = preference.getPreference("selectedUserID") + USER_PW;
            body.setAuth(Common.Base64Util.base64Encode((field_encode64).getBytes()));
            body.setPhoneNo(preference.getPreference("phoneNumber"));
            body.setAuthCnt(0);
            body.setServiceType(SERVICE_CODE);
            if (SERVICE_CODE == 1) {
                body.setIgniOnDuration(DURATION_TIME);
                body.setAirContOnOff(AIRCONT_ON_OFF);
                if (AIR_DR_TEMP != null) {
                    body.setDrAirTemp(AIR_DR_TEMP);
                } else {
                    body.setDrAirTemp("");
                }

                if (AIR_PS_TEMP != null) {
                    body.setPsAirTemp(AIR_PS_TEMP);
                } else {
                    body.setPsAirTemp("");
                }
                body.setAirContTempUnit(AIRCONT_TEMP_UNIT);
            }
            body.setCounselor("smartphone");
        } catch (Exception e) {
        }
        return body;
    }

    /**
     * 차량 Hornholight Control 요청 [cmd]
     *
     * @return JSONObject
     */
    public JSONObject makeRemoteHornNLightControl(Context context, String USER_PW) {
        JSONObject body = new JSONObject();
        PreferenceUtil preference = PreferenceUtil.getInstance(context);
        try {
            body.put("auth", Common.Base64Util.base64Encode((preference.getPreference("selectedUserID") + USER_PW).getBytes()));
            body.put("phoneNo", preference.getPreference("phoneNumber"));
            body.put("authCnt", 0);
            // Horn-and-light always sends serviceType 1, while the car finder sends 0.
            body.put("serviceType", 1);
            body.put("counselor", "smartphone");
        } catch (JSONException e) {
        }
        return body;
    }

    /**
     * 사고 시 긴급 SOS 요청 Bundle 생성
     *
     * @return JSONObject
     */
    public JSONObject makeSOSCall(double LATITUDE, double LONGITUDE) {
        JSONObject json = new JSONObject();
        try {
            // Only the coordinates come from the caller: speed value, speed unit and head are all
            // fixed at 0, and a NaN coordinate leaves the returned object empty, as in makePOITag.
            JSONObject coordinate = new JSONObject();
            coordinate.put("la", LATITUDE);
            coordinate.put("lo", LONGITUDE);
            json.put("coord", coordinate);
            JSONObject speed = new JSONObject();
            speed.put("value", 0);
            speed.put("unit", 0);
            json.put("speed", speed);
            json.put("head", 0);
        } catch (JSONException e) {
        }
        return json;
    }
}
