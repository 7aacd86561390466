/*
 * Wraps the account-side HTTP calls in one shared object and adds no logic beyond building each
 * request. Each method creates a new RetrofitClient, gets its account API, adds the authorization
 * header and enqueues the call, so every result arrives later on the caller's callback. If an
 * exception is thrown while the call is being built or enqueued, it is logged and passed to the
 * same callback's onFailure with a null Call, so callers handle one failure path for both cases.
 * No request state is kept between calls; the only field that changes is the lazily created
 * instance.
 */
package com.eltevia.bluelink_c.network;

import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.network.model.CCSPAccessTokenResponse;
import com.eltevia.bluelink_c.network.model.CCSPCarListResponse;
import com.eltevia.bluelink_c.network.model.CCSPCarsResponse;
import com.eltevia.bluelink_c.network.model.CCSPCommonErrorResponse;
import com.eltevia.bluelink_c.network.model.CCSPCredentialResponse;
import com.eltevia.bluelink_c.network.model.CCSPUserInfoResponse;
import com.eltevia.bluelink_c.network.model.CCSPUserPinPasswordUpdateRequest;
import com.eltevia.bluelink_c.network.model.CarProfile;
import com.eltevia.bluelink_c.network.model.CredentialRequest;
import com.eltevia.bluelink_c.util.Common;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Logger;

import retrofit2.Callback;

/**
 * **기능** : Singleton 클래스 형태로 선언
 *
 */
public class CCSPAccountProtocolManager {

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static CCSPAccountProtocolManager instance;

    //grant_type
    private final static String GRANT_TYPE = "authorization_code";
    /**
     * Grant type for the refresh request; GRANT_TYPE is used when a login code is exchanged for
     * tokens.
     */
    private final static String REFRESH_TOKEN = "refresh_token";

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private CCSPAccountProtocolManager() {
    }

    /**
     * Singleton 클래스의 Instance를 반환(getter와 동일한 기능)
     *
     * @return Singleton instance
     */

    public synchronized static CCSPAccountProtocolManager getInstance() {
        // The method is synchronized on the class, so two threads cannot both see null here and
        // create two instances.
        if (instance == null) {
            Logger.d("CCSPAccountProtocolManager", "getInstance()");
            instance = new CCSPAccountProtocolManager();
        }

        return instance;
    }


    // call credential api
    public void ccspCredential(String deviceKey, String accessToken, String pin, RetrofitCallbackCustom<CCSPCredentialResponse> callbackCustom) {
        // Puts the PIN and device id in the request body; the token goes into the header.
        try {
            CredentialRequest ccspCredentialRequest = new CredentialRequest();
            ccspCredentialRequest.setPin(pin);
            ccspCredentialRequest.setDeviceId(deviceKey);
            // The "Bearer " prefix is added here, so the caller passes the raw access token, not a
            // full header value.
            new RetrofitClient().getCcspAccountApi().ccspCredential("Bearer " + accessToken, ccspCredentialRequest).enqueue(callbackCustom);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPAccountProtocolManager.class.getSimpleName(), "protocol Exception", e);
            // The Call argument is null because no call was created, so onFailure handlers must
            // not dereference it.
            callbackCustom.onFailure(null, new Throwable("protocol Exception"));
        }
    }


    // call get access token api
    public void getAccessToken(String autoCode, Callback<CCSPAccessTokenResponse> callbackCustom) {
        try {
            // Builds a Basic header from base64 of "clientId:secret"; for example, client "a" with
            // secret "b" gives "a:b", which encodes to "YTpi". The redirect URL comes from config
            // and must match the one used to obtain the code, as OAuth 2.0 requires.
            new RetrofitClient().getCcspAccountApi().getAccessToken("Basic " + Common.Base64Util.base64Encode((AppConfig.Auth.ClientId + ":" + AppConfig.Auth.secretID).getBytes()), GRANT_TYPE, autoCode, AppConfig.ServerUrl.CCSP_LOGIN_REDIRECT_URL).enqueue(callbackCustom);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPAccountProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callbackCustom.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    // call car profile api
    public void getCarProfile(String accessToken, String userId, String carKey, Callback<CarProfile> callbackCustom) {
        try {
            // The token is sent as given, with no "Bearer " prefix, so the caller supplies the
            // exact header value; for user "u1" and car "c9" the path is
            // "/api/v1/profile/users/u1/cars/c9".
            new RetrofitClient().getCcspAccountApi().getProfileIndex(accessToken, String.format(""
                    + "/api/v1/profile/users/%s/cars/%s", userId, carKey, callbackCustom)).enqueue(callbackCustom);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPAccountProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callbackCustom.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    // call vehicle car list
    public void getCars(String accessToken, String userId, RetrofitCallbackCustom<CCSPCarsResponse> callbackCustom) {
        try {
            // Builds a relative path from the user id; user "u1" gives
            // "/api/v1/profile/users/u1/cars". The token is passed without a prefix, as in
            // getCarProfile.
            new RetrofitClient().getCcspAccountApi().getCars(accessToken, String.format("/api/v1/profile/users/%s/cars", userId)).enqueue(callbackCustom);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPAccountProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callbackCustom.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    // call car shared info
    public void getSharedInfo(String accessToken, String carId, String userId, RetrofitCallbackCustom<Void> callbackCustom) {
        try {
            // The config template is filled with carId first and userId second. The callback is
            // typed Void, so only the HTTP status reaches the caller.
            new RetrofitClient().getCcspAccountApi().getSharedInfo(accessToken, String.format(AppConfig.ServerUrl.CCSP_SHARE_URL, carId, userId)).enqueue(callbackCustom);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPAccountProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callbackCustom.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    // call get user profile
    public void getUserProfile(String accessToken, RetrofitCallbackCustom<CCSPUserInfoResponse> callbackCustom) {
        try {
            // Adds the "Bearer " prefix, like ccspCredential.
            new RetrofitClient().getCcspAccountApi().getUserProfile("Bearer " + accessToken).enqueue(callbackCustom);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPAccountProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callbackCustom.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    /**
     * Fetches the vehicle list; the token is forwarded without a prefix.
     */
    public void getVehicleList(String accessToken, RetrofitCallbackCustom<CCSPCarListResponse> callbackCustom) {
        try {
            new RetrofitClient().getCcspAccountApi().getVehicleList(accessToken).enqueue(callbackCustom);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPAccountProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callbackCustom.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    // call refresh api
    public void refreshAccessToken(String refreshToken, String redirect_uri, Callback<CCSPAccessTokenResponse> callbackCustom) {
        try {
            // Uses the same Basic client header as getAccessToken, but here the redirect URI is
            // supplied by the caller, not read from config.
            new RetrofitClient().getCcspAccountApi().refreshAccessToken("Basic " + Common.Base64Util.base64Encode((AppConfig.Auth.ClientId + ":" + AppConfig.Auth.secretID).getBytes()), REFRESH_TOKEN, refreshToken, redirect_uri).enqueue(callbackCustom);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPAccountProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callbackCustom.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    // call user pin reset api
    public void resetPIN(String accessToken, RetrofitCallbackCustom<CCSPCommonErrorResponse> callbackCustom) {
        try {
            // Adds the "Bearer " prefix; the typed callback receives any error body.
            new RetrofitClient().getCcspAccountApi().resetPIN("Bearer " + accessToken).enqueue(callbackCustom);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPAccountProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callbackCustom.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    // call user phone reset api
    public void resetPhoneNumber(String accessToken, RetrofitCallbackCustom<CCSPCommonErrorResponse> callbackCustom) {
        try {
            // Same flow as resetPIN, sent to the phone-number reset endpoint.
            new RetrofitClient().getCcspAccountApi().resetPhoneNumber("Bearer " + accessToken).enqueue(callbackCustom);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPAccountProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callbackCustom.onFailure(null, new Throwable("protocol Exception"));
        }
    }

    public void setUserPinPassword(String accessToken, CCSPUserPinPasswordUpdateRequest pinPasswordUpdateRequest, RetrofitCallbackCustom<CCSPCommonErrorResponse> callbackCustom) {
        try {
            // Sends the caller's update request as the body, with a bearer token header.
            new RetrofitClient().getCcspAccountApi().setUserPinPassword("Bearer " + accessToken, pinPasswordUpdateRequest).enqueue(callbackCustom);
        } catch (Exception e) {
            LogUtils.errorLogcat(CCSPAccountProtocolManager.class.getSimpleName(), "protocol Exception", e);
            callbackCustom.onFailure(null, new Throwable("protocol Exception"));
        }
    }
}
