/*
 * Declares the Retrofit endpoints of the vehicle service server: remote controls (doors, engine,
 * horn and lights, sliding doors, windows, trunk), vehicle status and location, EV charging and
 * reservations, profile checks, SMS settings and certification, and login. Each method returns a
 * Retrofit Call, which the caller runs synchronously or enqueues. Headers are supplied per request
 * through a map and sent alongside the fixed JSON content type. Every path starts with "/", so
 * Retrofit resolves it against the host root of the base URL and drops any path in the base URL.
 * Endpoints typed Void give the caller only the status and headers.
 */
package com.eltevia.bluelink_c.network;

import com.eltevia.bluelink_c.network.model.CCSPLoginRequest;
import com.eltevia.bluelink_c.network.model.CCSPLoginResponse;
import com.eltevia.bluelink_c.network.model.CertCodeRequest;
import com.eltevia.bluelink_c.network.model.CertRequest;
import com.eltevia.bluelink_c.network.model.CertResponse;
import com.eltevia.bluelink_c.network.model.DrivingHistoryDTO;
import com.eltevia.bluelink_c.network.model.GPSDetailG2;
import com.eltevia.bluelink_c.network.model.ProfileChangeUpdate;
import com.eltevia.bluelink_c.network.model.ProfilePresentRequest;
import com.eltevia.bluelink_c.network.model.ProfilePresentResponse;
import com.eltevia.bluelink_c.network.model.ReservChargeInfos;
import com.eltevia.bluelink_c.network.model.SMSConfRequest;
import com.eltevia.bluelink_c.network.model.SMSConfResponse;
import com.eltevia.bluelink_c.network.model.SVMResult;
import com.eltevia.bluelink_c.network.model.SettingResponse;
import com.eltevia.bluelink_c.network.model.SpRemoteStart;
import com.eltevia.bluelink_c.network.model.SpSvcRequest;
import com.eltevia.bluelink_c.network.model.TargetSOCSetting;
import com.eltevia.bluelink_c.network.model.VehicleStatusResultG2;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface CCSPServerApi {

	/**
	 * The map entries become request headers when the call is built; Retrofit rejects a null map
	 * with an exception, so callers pass a map even when it is empty.
	 */
	@POST("/api/v1/sbs-control/rdo/door/off/phone/ccsp")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<Void> remoteDoorLock(@HeaderMap Map<String, String> headerMap, @Body SpSvcRequest spSvcRequest);

	@POST("/api/v1/sbs-control/rdo/door/on/phone/ccsp")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<Void> remoteDoorUnlock(@HeaderMap Map<String, String> headerMap, @Body SpSvcRequest spSvcRequest);



	/**
	 * Engine start takes an SpRemoteStart body, while engine stop and the other controls take
	 * SpSvcRequest.
	 */
	@POST("/api/v1/sbs-control/rsc/start/phone/ccsp")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<Void> remoteEngineStart(@HeaderMap Map<String, String> headerMap, @Body SpRemoteStart spSvcRequest);

	@POST("/api/v1/sbs-control/rsc/start/off/phone/ccsp")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<Void> remoteEngineStop(@HeaderMap Map<String, String> headerMap, @Body SpSvcRequest spSvcRequest);

	@POST("/api/v1/sbs-control/rhl/hnl/phone/ccsp")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<Void> remoteHornAndLight(@HeaderMap Map<String, String> headerMap, @Body SpSvcRequest spSvcRequest);

	@POST("/api/v1/sbs-control/rlo/light/phone/ccsp")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<Void> remoteLight(@HeaderMap Map<String, String> headerMap, @Body SpSvcRequest spSvcRequest);

	@POST("/api/v1/sbs-control/rpsd/close/phone/ccsp")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<Void> remoteSlidingDoorClose(@HeaderMap Map<String, String> headerMap, @Body SpSvcRequest spSvcRequest);

	@POST("/api/v1/sbs-control/rpsd/open/phone/ccsp")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<Void> remoteSlidingDoorOpen(@HeaderMap Map<String, String> headerMap, @Body SpSvcRequest spSvcRequest);

	@POST("/api/v1/sbs-control/rwo/close/phone/ccsp")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<Void> remoteWindowClose(@HeaderMap Map<String, String> headerMap, @Body SpSvcRequest spSvcRequest);

	@POST("/api/v1/sbs-control/rwo/open/phone/ccsp")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<Void> remoteWindowOpen(@HeaderMap Map<String, String> headerMap, @Body SpSvcRequest spSvcRequest);


	/**
	 * A GET with no body, so only the header map carries request data; the JSON content type is
	 * still sent.
	 */
	@GET("/api/v1/sbs-control/rvs/vhc/rept/ccsp")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<VehicleStatusResultG2> getVehicleStatus(@HeaderMap Map<String, String> headerMap);

	/**
	 * A separate path from getVehicleStatus, but both decode into VehicleStatusResultG2, so
	 * callers can share response handling.
	 */
	@GET("/api/v1/sbs-rvs-latest/ccsp")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<VehicleStatusResultG2> getLastestVehicleStatus(@HeaderMap Map<String, String> headerMap);

	/**
	 * A GET with headers only, decoded into SVMResult.
	 */
	@GET("/api/v1/sbs-control/vhc/loc/svm/ccsp")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<SVMResult> findMyCarSVM(@HeaderMap Map<String, String> headerMap);


	/**
	 * Unlike findMyCarSVM, this is a POST with a request body and returns GPSDetailG2.
	 */
	@POST("/api/v1/sbs-control/rfc/vhc/rtloc/ccsp")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<GPSDetailG2> findMyCar(@HeaderMap Map<String, String> headerMap, @Body SpSvcRequest spSvcRequest);


	/**
	 * The charge start and cancel endpoints have no body; the target vehicle must come from the
	 * header map.
	 */
	@POST("/evc/charge")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<Void> remoteImediCharge(@HeaderMap Map<String, String> headerMap);

	@POST("/evc/cancel")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<Void> remoteImediChargeCancel(@HeaderMap Map<String, String> headerMap);


	/**
	 * Takes the same request type as the door controls.
	 */
	@POST("/api/v1/sbs-control/rto/trunk/on/phone/ccsp")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<Void> remoteTrunkUnlock(@HeaderMap Map<String, String> headerMap, @Body SpSvcRequest spSvcRequest);


	/**
	 * The change update and the present check return the same response type, so one parser serves
	 * both.
	 */
	@POST("/api/v1/sbs/profile/change/update")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<ProfilePresentResponse> profileChangeUpdate(@HeaderMap Map<String, String> headerMap, @Body ProfileChangeUpdate request);

	@POST("/api/v1/sbs/profile/present/check")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<ProfilePresentResponse> profilePresentCheck(@HeaderMap Map<String, String> headerMap, @Body ProfilePresentRequest request);


	/**
	 * The same SMSConfRequest type is used for the check and the update, but they return different
	 * response types.
	 */
	@POST("/sps/conf/SMScheck")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<SMSConfResponse> smsConfigurationCheck(@HeaderMap Map<String, String> headerMap, @Body SMSConfRequest params);


	@POST("/sps/conf/SMSupdate")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<SettingResponse> smsConfigurationUpdate(@HeaderMap Map<String, String> headerMap, @Body SMSConfRequest params);

	/**
	 * Returns a typed login response built from CCSPLoginRequest.
	 */
	@POST("/api/v1/sbs-sps/login/ccsp")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<CCSPLoginResponse> getLoginResponse(@HeaderMap Map<String, String> headerMap, @Body CCSPLoginRequest ccspLoginRequest);




	/**
	 * A headers-only GET decoded into DrivingHistoryDTO.
	 */
	@GET("/evc/edh/inquiry")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<DrivingHistoryDTO> getDrivingHistoryEDH(@HeaderMap Map<String, String> headerMap);

	/**
	 * Returns ReservChargeInfos, the same type evReservRequest sends, so a fetched reservation can
	 * be edited and posted back.
	 */
	@GET("/evc/inquiry")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<ReservChargeInfos> evReservStatus(@HeaderMap Map<String, String> headerMap);


	@POST("/evc/reserv")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<Void> evReservRequest(@HeaderMap Map<String, String> headerMap, @Body ReservChargeInfos spSvcRequest);

	/**
	 * Sets the target state of charge through its own reservation sub-path; the response body is
	 * ignored.
	 */
	@POST("/evc/reserv/socset")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<Void> remoteTargetSocSetting(@HeaderMap Map<String, String> headerMap, @Body TargetSOCSetting targetSOCSetting);



	/**
	 * Climate start and stop both send only headers.
	 */
	@POST("/evc/startFATC")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<Void> startFATC(@HeaderMap Map<String, String> headerMap);

	@POST("/evc/startFATC/stop")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<Void> cancelFATC(@HeaderMap Map<String, String> headerMap);



	/**
	 * First step of SMS certification, returning a CertResponse.
	 */
	@POST("/api/v1/sbs-sps/auth/certReq/ccsp")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<CertResponse> smsCertRequest(@HeaderMap Map<String, String> headerMap, @Body CertRequest smsConfRequest);


	/**
	 * Submits the code; the response is typed Void, so the outcome comes from the HTTP status
	 * alone.
	 */
	@POST("/api/v1/sbs-sps/auth/codeReq/ccsp")
	@Headers({"Content-Type:application/json;charset=UTF-8"})
	Call<Void> smsCertCodeRequest(@HeaderMap Map<String, String> headerMap, @Body CertCodeRequest smsConfRequest);


}
