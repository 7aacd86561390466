/*
 * Declares the Retrofit endpoints of the DKC service under one shared base path, URL_DKC_BASIC.
 * POST calls fix their path in the annotation and send a body serialized by the Retrofit
 * converter. GET calls carry no path of their own: the caller fills a %s template constant with
 * String.format and passes the result as the @Url argument. Every call also takes a header map
 * that goes out as request headers, and a few add one named header. Each method only builds a
 * Retrofit Call, and nothing is sent until the caller executes or enqueues it.
 */
package com.eltevia.bluelink_c.network;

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
import com.eltevia.bluelink_c.network.model.ProfilePresentResponse;
import com.eltevia.bluelink_c.network.model.ReceivedKeyListResponse;
import com.eltevia.bluelink_c.network.model.SendCarIdIDsRequest;
import com.eltevia.bluelink_c.network.model.SendDeviceIDRequest;
import com.eltevia.bluelink_c.network.model.SendSmsRequest;
import com.eltevia.bluelink_c.network.model.SendSmsResponse;
import com.eltevia.bluelink_c.network.model.TMSInfo;
import com.eltevia.bluelink_c.network.model.UpdateProfileReq;
import com.eltevia.bluelink_c.network.model.VehicleStatusResultG2;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface DkcServerApi {

    // DKC Basic
    String URL_DKC_BASIC = "/api/v1/apps/dkc/dkcsa";

    // Send device ID to DKC Server
    String URL_sendDeviceID = URL_DKC_BASIC + "/mod/noti/device";
    /**
     * This template has three placeholders, so String.format needs three arguments in order.
     * Passing only two throws MissingFormatArgumentException before any request is built.
     */
    String URL_getKeyDeviceList = URL_DKC_BASIC + "/data/owner/%s/%s/%s/device";

    // Vehicle
    String URL_getCarList = URL_DKC_BASIC + "/data/%s/%s/car";

    // Vehicle Certification (SMS)
    String URL_sendSms = URL_DKC_BASIC + "/reg/req/ownerkey";
    String URL_CERTI_SMS = URL_DKC_BASIC + "/res/slave/auth/sms";
    String URL_AUTH_SMS = URL_DKC_BASIC + "/reg/slave/auth/sms";
    String URL_CONFIRM_VIN = URL_DKC_BASIC + "/data/car/%s/%s/%s/confirm";

    // Key Request from others
    String URL_getReceivedKeyList = URL_DKC_BASIC + "/data/user/%s/%s/sharekey";
    String URL_acceptRequest = URL_DKC_BASIC + "/mod/req/accept";
    String URL_cancelRequestedKey = URL_DKC_BASIC + "/mod/cancel/sharekey";

    // Owner's Key
    String URL_changeKeyAlias = URL_DKC_BASIC + "/mod/nick/sharekey";

    /**
     * With values a, b, c, d, e, this template formats to URL_DKC_BASIC +
     * "/data/car/a/b/c/d/e/location", which is then passed to getCarLocation.
     */
    String URL_getCarLocation = URL_DKC_BASIC + "/data/car/%s/%s/%s/%s/%s/location";
    String URL_sendCarStatus = URL_DKC_BASIC + "/reg/car/status";
    String URL_getCarStatus = URL_DKC_BASIC + "/data/car/%s/%s/%s/status";
    /**
     * This template also has five placeholders, but its fixed "/detail/car" tail comes after them
     * rather than a "/data/car" head before them.
     */
    String URL_getCarDetailInfo = URL_DKC_BASIC + "/data/%s/%s/%s/%s/%s/detail/car";
    String URL_isTMS = URL_DKC_BASIC + "/data/%s/%s/%s/etc/car";

    // Owner's Key Request
    String URL_getBleKeyCount = URL_DKC_BASIC + "/data/owner/%s/%s/sharekeycnt";
    String URL_getMyRequestKeyList = URL_DKC_BASIC + "/data/user/%s/%s/req/sharekey";
    String URL_getOwnersKeySharingList = URL_DKC_BASIC + "/data/owner/%s/%s/%s/sharekey";
    String URL_getOwnerReceivedRequestKeyList = URL_DKC_BASIC + "/data/owner/%s/%s/req/sharekey";
    /**
     * This is the same string as URL_sendSms, so sendSms and requestBleKey post to one path with
     * different body and response types.
     */
    String URL_requestBleKey = URL_DKC_BASIC + "/reg/req/ownerkey";
    String URL_shareBleKey = URL_DKC_BASIC + "/reg/slave/sharekey";
    String URL_denyRequestedKey = URL_DKC_BASIC + "/mod/refusal/owner/req/sharekey";




    /**
     * The path comes from the annotation, so it cannot vary per call; only the headers and the
     * body do.
     */
    @POST(URL_sendDeviceID)
    Call<DkcCommonResponse> sendDeviceID(
            @HeaderMap Map<String, String> headerMap, @Body SendDeviceIDRequest request);

    @GET
    Call<BleKeyDeviceResponse> getKeyDeviceList(
            @HeaderMap Map<String, String> headerMap, @Url String url);

    @GET
    Call<CarInfoResponse> getCarList(
            @HeaderMap Map<String, String> headerMap, @Url String url);

    @POST(URL_sendSms)
    Call<SendSmsResponse> sendSms(
            @HeaderMap Map<String, String> headerMap, @Body SendSmsRequest request);

    /**
     * certiSMS and authSMS send the same AuthSms body and differ only in path ("res" versus
     * "reg"). certiSMS parses a DKCResultResponse, while authSMS parses a DkcCommonResponse.
     */
    @POST(URL_CERTI_SMS)
    Call<DKCResultResponse> certiSMS(
            @HeaderMap Map<String, String> headerMap, @Body AuthSms request);

    @POST(URL_AUTH_SMS)
    Call<DkcCommonResponse> authSMS(
            @HeaderMap Map<String, String> headerMap, @Body AuthSms request);

    @GET
    Call<DkcVinConfirmResponse> confirm(
            @HeaderMap Map<String, String> headerMap, @Url String url);

    @GET
    Call<ReceivedKeyListResponse> getReceivedKeyList(
            @HeaderMap Map<String, String> headerMap, @Url String url);

    @POST(URL_acceptRequest)
    Call<DkcCommonResponse> acceptRequest(
            @HeaderMap Map<String, String> headerMap, @Body AcceptRequest request);

    @POST(URL_cancelRequestedKey)
    Call<DkcCancelResponse> cancelRequestedKey(
            @HeaderMap Map<String, String> headerMap, @Body BleRequestKeyCancelRequest request);

    /**
     * The whole path comes from the caller here, as with the other bare GET calls.
     */
    @GET
    Call<OwnerKeyListResponse> getOwnerKeyList(
            @HeaderMap Map<String, String> headerMap, @Url String url);

    @POST(URL_changeKeyAlias)
    Call<DkcAliasChangeResponse> changeKeyAlias(
            @HeaderMap Map<String, String> headerMap, @Body BleKeyAliasChangeRequest request);


    /**
     * searchType is sent as its own header alongside the entries of the header map.
     */
    @GET
    Call<CarLocation> getCarLocation(
            @HeaderMap Map<String, String> headerMap, @Header("searchType") String searchType, @Url String url);

    @POST(URL_sendCarStatus)
    Call<DkcCommonResponse> sendCarStatus(
            @HeaderMap Map<String, String> headerMap, @Body CarStatusRegister request);

    /**
     * The formatted URL_getCarStatus needs three values, and the reply is parsed as
     * VehicleStatusResultG2.
     */
    @GET
    Call<VehicleStatusResultG2> getCarStatus(
            @HeaderMap Map<String, String> headerMap, @Url String url);

    @GET
    Call<DkcCarDetailInfoResponse> getCarDetailInfo(
            @HeaderMap Map<String, String> headerMap, @Url String url);

    @GET
    Call<TMSInfo> getTMSInfo(
            @HeaderMap Map<String, String> headerMap, @Url String url);

    @GET
    Call<BleKeyCountResponse> getBleKeyCount(
            @HeaderMap Map<String, String> headerMap, @Url String url);

    @GET
    Call<MyRequestKeyListResponse> getMyRequestKeyList(
            @HeaderMap Map<String, String> headerMap, @Url String url);

    @GET
    Call<OwnersKeySharingListResponse> getOwnersKeySharingList(
            @HeaderMap Map<String, String> headerMap, @Url String url);

    /**
     * This overload adds a viewMode header; the two-argument form above sends only the header map.
     */
    @GET
    Call<OwnersKeySharingListResponse> getOwnersKeySharingList(
            @HeaderMap Map<String, String> headerMap, @Header("viewMode") String viewMode, @Url String url);

    @GET
    Call<OwnerReceivedRequestKeyResponse> getOwnerReceivedRequestKeyList(
            @HeaderMap Map<String, String> headerMap, @Url String url);

    /**
     * As with the sharing list, this overload differs from the one above only by the extra
     * viewMode header.
     */
    @GET
    Call<OwnerReceivedRequestKeyResponse> getOwnerReceivedRequestKeyList(
            @HeaderMap Map<String, String> headerMap, @Header("viewMode") String viewMode, @Url String url);

    @POST(URL_requestBleKey)
    Call<DkcRequestToOwnerResponse> requestBleKey(
            @HeaderMap Map<String, String>requestHeaders, @Body BleKeyRequestToOwnerRequest body);

    @POST(URL_shareBleKey)
    Call<DkcShareResponse> shareBleKey(
            @HeaderMap Map<String, String>requestHeaders, @Body BleKeyShareRequest body);

    @POST(URL_denyRequestedKey)
    Call<DkcDenyResponse> denyRequestedKey(
            @HeaderMap Map<String, String> headerMap, @Body BleRequestedKeyDenyRequest request);

    /**
     * The URL constants used in these annotations are declared further down. A constant expression
     * held in an interface field may be named in an annotation before its declaration.
     */
    @POST(URL_profilePresentCheck)
    Call<ProfilePresentResponse> profilePresentCheck(@HeaderMap Map<String, String> headerMap, @Body CheckProfileReq req);

    @POST(URL_profileChangeUpdate)
    Call<ProfilePresentResponse> profileChangeUpdate(@HeaderMap Map<String, String> headerMap, @Body UpdateProfileReq req);



    String URL_profilePresentCheck = URL_DKC_BASIC + "/data/pcs";
    String URL_profileChangeUpdate = URL_DKC_BASIC + "/reg/pcs";
    /**
     * This template has two placeholders. It shares its prefix and suffix with
     * URL_getOwnersKeySharingList, which has one placeholder more.
     */
    String URL_SELECT_OWNER_SHAREKEY = URL_DKC_BASIC + "/data/owner/%s/%s/sharekey";  // owner key request
    String URL_REGISTER_CAR_ID = URL_DKC_BASIC + "/reg/carid";

    /**
     * This call posts a SendCarIdIDsRequest and reads back DkcCommonResponse, the same response
     * type used by sendDeviceID, authSMS, acceptRequest and sendCarStatus.
     */
    @POST(URL_REGISTER_CAR_ID)
    Call<DkcCommonResponse> registerCarIDs(
            @HeaderMap Map<String, String> headerMap, @Body SendCarIdIDsRequest request);


}
