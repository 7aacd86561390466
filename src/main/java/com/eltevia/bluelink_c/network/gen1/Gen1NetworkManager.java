/*
 * Sends Bluelink Gen1 requests through the connection handling inherited from BaseNetworkManager.
 * request stores the caller's context and listener, opens a connection for the action's URL,
 * attaches the headers from makeHttpHeader and executes the call, turning failures into listener
 * errors. makeHttpHeader picks header fields from the action and its HTTP type. Vehicle-command
 * actions add a TID, login turns the body's credentials into a Basic Authorization header, and To
 * names ISS, ISS2 or SBS. SID, TID, NADID and the selected VIN are read from PreferenceUtil.
 */
package com.eltevia.bluelink_c.network.gen1;

import android.content.Context;

import com.eltevia.bluelink_c.custom.log.LOG;
import com.eltevia.bluelink_c.model.INetworkActionCode;
import com.eltevia.bluelink_c.network.BaseNetworkManager;
import com.eltevia.bluelink_c.network.GeneralListener;
import com.eltevia.bluelink_c.util.Common;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.PreferenceUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Gen1NetworkManager extends BaseNetworkManager {

    /**
     * Fixed values copied into the Language, Version, Offset, From and To headers, plus the
     * Content-Type set for type 0 requests.
     */
    private final String HEADER_LANGUAGE = "4";
    private final String HEADER_VERSION = "2.3.3";
    private final String HEADER_OFFSET = "8";
    private final String HEADER_PHONE = "PHONE";
    private final String HEADER_ISS = "ISS";
    private final String HEADER_ISS2 = "ISS2";
    private final String HEADER_SBS = "SBS";
    private final String HEADER_ENCODED = "application/json;charset=UTF-8";

    /**
     * Server type 0 is the value UrlFactory maps to Gen1UrlManager; context and listener stay null
     * until request supplies them.
     */
    public Gen1NetworkManager() {
        this.mServerType = 0;
        this.mContext = null;
        this.mListener = null;
    }

    /**
     * Returns the inherited result field as it stands; nothing is computed here.
     */
    @Override
    public String getResult() {
        return result;
    }

    /**
     * Bluelink Gen1 header를 작성한다.
     */
    @Override
    public Map<String, String> makeHttpHeader(Context context, INetworkActionCode action, JSONObject body) throws JSONException {
        Map<String, String> header = new HashMap<>();
        header.clear();
        // The HTTP type from the inherited getHttpType selects the header layout below; a type
        // other than 0, 1 or 2 gets at most the TID header.
        int nHttpType = getHttpType(action);

        PreferenceUtil preference = PreferenceUtil.getInstance(context);
        String nadId = preference.getPreference("header_NADID"); // NADID

        // Polling, initialization, info update and the remote vehicle commands carry the stored
        // TID whatever their HTTP type.
        if (action == INetworkActionCode.N_POLLING ||
                action == INetworkActionCode.N_INITIALIZE ||
                action == INetworkActionCode.N_INFO_UPDATE ||
                action == INetworkActionCode.N_REMOTE_START ||
                action == INetworkActionCode.N_REMOTE_STOP ||
                action == INetworkActionCode.N_DOOR_UNLOCK ||
                action == INetworkActionCode.N_DOOR_LOCK ||
                action == INetworkActionCode.N_ON_HORNNLIGHT ||
                action == INetworkActionCode.N_ON_LIGHT ||
                action == INetworkActionCode.N_CAR_FINDER ||
                action == INetworkActionCode.N_REMOTE_WINDOW_OPEN ||
                action == INetworkActionCode.N_REMOTE_WINDOW_CLOSE) {
            header.put("TID", preference.getPreference("header_TID"));
        }

        switch (nHttpType) {
            case 1:
            case 2:
                // A verification-code request sends VIN and NADID as empty strings; other actions
                // send the selected VIN and add NADID only when a non-empty one is stored.
                if (action == INetworkActionCode.N_SMS_CODE_REQ) {
                    // VIN,HEADER_NADID 값이 인증번호 요청시 빈값을 요구함
                    header.put("VIN", "");
                    header.put("NADID", "");
                } else {
                    header.put("VIN", preference.getPreference("selectedVin"));
                    if (nadId != null && !"".equals(nadId))
                        header.put("NADID", nadId);
                }
                header.put("Language", HEADER_LANGUAGE);
                header.put("Date", Common.TimeUtil.getNetworkHeaderTime());
                header.put("Offset", HEADER_OFFSET);
                header.put("Version", HEADER_VERSION);
                header.put("SID", preference.getPreference("header_SID"));
                header.put("From", HEADER_PHONE);
                // For types 1 and 2, polling and session go to SBS and every other action goes to
                // ISS.
                if (action == INetworkActionCode.N_POLLING
                        || action == INetworkActionCode.N_SESSION) { // SBS에 직접 전송 가능한 액션구현
                    header.put("To", HEADER_SBS);
                } else {
                    header.put("To", HEADER_ISS);
                }
                break;
            case 0:
                // The body must hold userID and userPw, or getString throws a JSONException out of
                // this method. For example, userID abc and userPw 123 give an Authorization value
                // of Basic followed by the Base64 of abc:123.
                if (action == INetworkActionCode.N_LOGIN) {
                    // Gen1만의 액션, 로그인 액션에서만 사용됨
                    String userId = body.getString("userID");
                    String userPw = body.getString("userPw");
                    String authorization = "Basic " + Common.Base64Util.base64Encode((userId + ":" + userPw).getBytes());

                    // The credentials are removed from the caller's own JSONObject, so the body
                    // later passed to executeHttp no longer holds them; a second call on the same
                    // body would throw at getString.
                    body.remove("userID");
                    body.remove("userPw");

                    // Login headers carry no SID, unlike every other type 0 action.
                    header.put("VIN", "");
                    header.put("NADID", "");
                    header.put("Language", HEADER_LANGUAGE);
                    header.put("Date", Common.TimeUtil.getNetworkHeaderTime());
                    header.put("Offset", HEADER_OFFSET);
                    header.put("Version", HEADER_VERSION);
                    header.put("From", HEADER_PHONE);
                    header.put("To", HEADER_ISS);

                    header.put("Content-Type", HEADER_ENCODED);
                    header.put("Authorization", authorization);
                } else {
                    header.put("VIN", preference.getPreference("selectedVin"));
                    if (nadId != null && !"".equals(nadId))
                        header.put("NADID", preference.getPreference("header_NADID"));
                    header.put("Language", HEADER_LANGUAGE);
                    header.put("Date", Common.TimeUtil.getNetworkHeaderTime());
                    header.put("Offset", HEADER_OFFSET);
                    header.put("Version", HEADER_VERSION);
                    header.put("SID", preference.getPreference("header_SID"));
                    header.put("Content-Type", HEADER_ENCODED);
                    header.put("From", HEADER_PHONE);

                    // In type 0 only polling goes to SBS, so a session action here goes to ISS;
                    // account set-up, reset and info actions go to ISS2.
                    if (action == INetworkActionCode.N_POLLING) {
                        header.put("To", HEADER_SBS);
                    } else if (action == INetworkActionCode.N_SMS_CODE_REQ ||
                            action == INetworkActionCode.N_INITIALIZE ||
                            action == INetworkActionCode.N_INIT_PW_SET ||
                            action == INetworkActionCode.N_INIT_PIN_SET ||
                            action == INetworkActionCode.N_PW_RESET ||
                            action == INetworkActionCode.N_PIN_RESET ||
                            action == INetworkActionCode.N_INFO_REQ ||
                            action == INetworkActionCode.N_INFO_UPDATE) {
                        header.put("To", HEADER_ISS2);
                    } else {
                        header.put("To", HEADER_ISS);
                    }
                }
                break;
            default:
                break;
        }

        // The log copy drops Authorization so the Base64 credentials are not written to the log;
        // the returned map keeps it.
        Map<String, String> loggedHeader = new HashMap<>(header);
        loggedHeader.remove("Authorization");
        LogUtils.heungsooShowDataLog(Gen1NetworkManager.class.getSimpleName(), "make Header", loggedHeader);
        return header;

    }

    @Override
    public void request(Context context, INetworkActionCode action, JSONObject body, GeneralListener listener) {
        // Kept in inherited fields for the length of this request; each call overwrites the values
        // left by the previous one.
        mContext = context;
        mListener = listener;
        try {
            createConnection(getUrl(action));
            // Headers must be built before executeHttp, because for login makeHttpHeader strips
            // the credentials from body and the stripped body is what gets sent.
            setHttpHeader(action, makeHttpHeader(mContext, action, body));
            executeHttp(action, body);
        } catch (IOException e) {
            LOG.error(e);
            try {
                // A 401 on the open connection is reported as onError(action, 401) and mConn is
                // left set, so the finally block does not also report 999.
                if (mConn != null && mConn.getResponseCode() == 401) {    // 권한 문제 발생 시
                    if (listener != null) {
                        listener.onError(action, 401);
                    }
                } else {
                    mConn = null;
                }
            } catch (Exception ex) {
                LOG.error(ex);
                mConn = null;
            }
        } catch (Exception e) {
            LOG.error(e);
            mConn = null;
        } finally {
            // After any other failure mConn is null, which gives a single onError(action, 999),
            // releases the connection state and starts file logging; while mConn is still set,
            // nothing more happens here.
            if (mConn == null) {
                if (listener != null) {
                    listener.onError(action, 999);
                }
                release();
                LOG.startFileLogging("bluelink_request_exception");
            }
        }
    }

}
