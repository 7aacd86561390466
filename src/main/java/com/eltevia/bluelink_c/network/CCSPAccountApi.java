/*
 * Declares Retrofit endpoints for the account service: vehicle lists and profiles, user profile
 * and PIN changes, and OAuth2 token exchange and refresh. Every method returns an unexecuted Call
 * and takes its Authorization header value as an argument.
 */
package com.eltevia.bluelink_c.network;

import com.eltevia.bluelink_c.network.model.CCSPAccessTokenResponse;
import com.eltevia.bluelink_c.network.model.CCSPCarListResponse;
import com.eltevia.bluelink_c.network.model.CCSPCarProfileResponse;
import com.eltevia.bluelink_c.network.model.CCSPCarsResponse;
import com.eltevia.bluelink_c.network.model.CCSPCommonErrorResponse;
import com.eltevia.bluelink_c.network.model.CCSPCredentialResponse;
import com.eltevia.bluelink_c.network.model.CCSPUserInfoResponse;
import com.eltevia.bluelink_c.network.model.CCSPUserPinPasswordUpdateRequest;
import com.eltevia.bluelink_c.network.model.CarProfile;
import com.eltevia.bluelink_c.network.model.CredentialRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface CCSPAccountApi {

    /**
     * Base path for the per-user profile endpoints; the two templates below extend it.
     */
    String URL_CCSP = "/api/v1/profile/users/";
    /**
     * Format template: String.format(URL_GET_CARS, "u1") gives "/api/v1/profile/users/u1/cars".
     */
    String URL_GET_CARS = URL_CCSP + "%s/cars";
    /**
     * Needs two format arguments in order: ("u1", "c9") gives "/api/v1/profile/users/u1/cars/c9".
     */
    String URL_GET_CAR_PROFILE = URL_CCSP + "%s/cars" + "/%s";

    @Headers("Content-Type:application/json")
    @GET("/api/v1/vehicles")
    Call<CCSPCarListResponse> getVehicleList(@Header("Authorization") String authorization);

    @Headers("Content-Type:application/json")
    @GET
    Call<CCSPCarsResponse> getCars(@Header("Authorization") String authorization, @Url String profileId);

    /**
     * Likewise, the argument named locale is the full request URL, not a query value.
     */
    @Headers("Content-Type:application/json")
    @GET
    Call<CCSPCarProfileResponse> getCarProfile(@Header("Authorization") String authorization, @Url String locale);

    @Headers ("Content-Type:application/json")
    @GET("/api/v1/user/profile")
    Call<CCSPUserInfoResponse> getUserProfile(@Header("Authorization") String authorization);

    @Headers ("Content-Type:application/json")
    @PUT("/api/v1/user/pin")
    Call<CCSPCredentialResponse> ccspCredential(@Header("Authorization") String authorization, @Body CredentialRequest credentialRequest);

    /**
     * Sends a JSON body; the reply is read as CCSPCommonErrorResponse, like the two DELETE calls
     * below.
     */
    @Headers({"Content-Type:application/json"})
    @PUT("/api/v1/user/profile")
    Call<CCSPCommonErrorResponse> setUserPinPassword(@Header("Authorization") String token,
                                                     @Body CCSPUserPinPasswordUpdateRequest request);

    /**
     * Sends no body, only the Authorization header.
     */
    @DELETE("/api/v1/user/profile/pin")
    Call<CCSPCommonErrorResponse> resetPIN(@Header("Authorization") String token);

    @DELETE("/api/v1/user/profile/mobile")
    Call<CCSPCommonErrorResponse> resetPhoneNumber(@Header("Authorization") String token);

    /**
     * Exchanges an authorization code for an access token.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("/api/v1/user/oauth2/token")
    Call<CCSPAccessTokenResponse> getAccessToken(@Header("Authorization") String basic,
                                           @Field ("grant_type") String authorization_code,
                                           @Field ("code") String url,
                                           @Field ("redirect_uri") String redirect_uri);

    /**
     * Same endpoint as getAccessToken. The grant type value goes in grant_type and the token
     * itself in refresh_token, each form-encoded.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("/api/v1/user/oauth2/token")
    Call<CCSPAccessTokenResponse> refreshAccessToken(@Header("Authorization") String basic,
                                           @Field ("grant_type") String refresh_token,
                                           @Field ("refresh_token") String refresh_token_value,
                                           @Field ("redirect_uri") String redirect_uri);

    /**
     * Unlike the other JSON calls, this one declares UTF-8 in its Content-Type; the URL comes
     * entirely from the caller.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @GET
    Call<CarProfile> getProfileIndex (@Header("Authorization") String authorization, @Url String url);

    /**
     * Call<Void> discards the reply body, so only the status and headers reach the caller.
     */
    @Headers("Content-Type:application/json")
    @GET
    Call<Void> getSharedInfo(@Header("Authorization") String authorization, @Url String query);
}
