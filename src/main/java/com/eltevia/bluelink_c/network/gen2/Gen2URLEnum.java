package com.eltevia.bluelink_c.network.gen2;

import com.eltevia.bluelink_c.network.model.BaseModel;
import com.eltevia.bluelink_c.network.model.CertResponse;
import com.eltevia.bluelink_c.network.model.DrivingHistoryDTO;
import com.eltevia.bluelink_c.network.model.GPSDetailG2;
import com.eltevia.bluelink_c.network.model.LoginResponse;
import com.eltevia.bluelink_c.network.model.ProfileMetaResponse;
import com.eltevia.bluelink_c.network.model.ProfilePresentResponse;
import com.eltevia.bluelink_c.network.model.ProfilePreviousResponse;
import com.eltevia.bluelink_c.network.model.ProfileSyncResponse;
import com.eltevia.bluelink_c.network.model.ReservChargeInfos;
import com.eltevia.bluelink_c.network.model.ResultResponseG2;
import com.eltevia.bluelink_c.network.model.SMSConfResponse;
import com.eltevia.bluelink_c.network.model.SVMResult;
import com.eltevia.bluelink_c.network.model.SettingResponse;
import com.eltevia.bluelink_c.network.model.SvmPollingResponse;
import com.eltevia.bluelink_c.network.model.UserInfoManageG2;
import com.eltevia.bluelink_c.network.model.UserInfoResponse;
import com.eltevia.bluelink_c.network.model.UserInfoUpdateResponse;
import com.eltevia.bluelink_c.network.model.VehicleStatusResultG2;

/**
 * Each constant binds a path relative to the server base URL, an HTTP method type code and the
 * response model class. The two-argument constructor leaves the type code at 0, the same value as
 * an explicit 0. N_SESSION is the only constant with code 2.
 */
public enum Gen2URLEnum {
    //  [Start]  -------------------------------------------------- 1. Authentication
    N_LOGIN("sps/login", LoginResponse.class)					//로그인
    , N_SESSION("session", 2, null)				//로그인
    // [End] ------------------------------------------------------------ 1. Authentication

    //  [Start] -------------------------------------------------- 2. Remote Controller
    , N_REMOTE_START("g2/rsc/start/phone", null)				//원격 시동
    , N_REMOTE_STOP("g2/rsc/start/off/phone", null)        //원격 시동 끄기
    , N_DOOR_LOCK("g2/rdo/door/off/phone", null)           //도어 잠금
    , N_DOOR_UNLOCK("g2/rdo/door/on/phone", null)      //도어 잠금 해제
    , N_ON_LIGHT("g2/rlo/light/phone", null)    //불 켜기
    , N_ON_HORNNLIGHT("g2/rhl/hnl/phone", null)         //혼/라이트 켜기

    , N_REMOTE_WINDOW_OPEN("g2/rwo/open/phone", 0, null)     //창문 열기
    , N_REMOTE_WINDOW_CLOSE("g2/rwo/close/phone", 0, null)    //창문 닫기
    , N_EV_DRIVING_HISTORY("evc/edh/inquiry", 1, DrivingHistoryDTO.class)    //EV 주행이력
    , N_EV_START_FATC("evc/startFATC", null)     //EV충전 주행전 공조
    , N_EV_STOP_FATC("evc/startFATC/stop", null) //EV충전 주행전 공조 중지
    , N_EV_RESERV("evc/reserv", null)     //EV충전 설정
    , N_EV_INQUIRY("evc/inquiry", 1, ReservChargeInfos.class)  //EV충전 정보 확인
    , N_EV_CHARGE("evc/charge", null) //EV충전
    , N_EV_CANCEL("evc/cancel", null) //EV충전 중단
    , N_SOC_SET("evc/reserv/socset", null) // 목표 SOC값 설정
    // [End] -------------------------------------------------------- 2. Remote Controller

    // [Start] ------------------------------------------------------------ 3.Car Finder
    , N_CAR_FINDER("g2/rfc/vhc/rtloc", GPSDetailG2.class)	        //내 차 찾기
    // [End] ----------------------------------------------- 3.Car Finder

    //  [Start] -------------------------------------------------- 4. Initialize
    , N_SMS_CODE_REQ("sps/auth/codeReq", null)    //SMS코드 요청 (회원인증)
    , N_INITIALIZE("sps/auth/certReq", CertResponse.class)                //초기화 (신규 회원 등록)
    // [End] -------------------------------------------------------- 4. Initialize

	, N_USER_INFO_REQ("g2/phone/auth/userinfo", UserInfoManageG2.class)        //사용자 정보 요청
	, N_USER_INFO_UPDATE("g2/phone/auth/update", ResultResponseG2.class)        //사용자 정보 변경

    //  [Start] -------------------------------------------------- 10.Connected Car Service
	, N_REMOTE_SEND_TO_CAR("g2/s2c/baidu/poi", null)    //Send to Car
    // [End] ------------------------------------------------------------- 10.Connected Car Service

    //  [Start] -------------------------------------------------- 11.Current User Service
	, N_CREDENTIALS("g2/cmm/credential/phone", null)	        //Push 인증번호, 계정번호 전달
    // [End] ------------------------------------------------------------- 11.Current User Service

//  [Start] -------------------------------------------------- 12.Authentication
	, N_INIT_PW_SET("sps/auth/initPWset", SettingResponse.class)        //초기 비밀번호 설정
	, N_INIT_PIN_SET("sps/auth/initPINset", SettingResponse.class)        //초기 인증번호(PIN) 설정
	, N_PW_RESET("sps/auth/pwReset", SettingResponse.class)        //비밀번호 리셋
	, N_PIN_RESET("sps/auth/pinReset", SettingResponse.class)        //인증번호(PIN) 리셋
	, N_INFO_REQ("sps/auth/infoReq", UserInfoResponse.class)        //사용자 정보 요청
	, N_INFO_UPDATE("sps/auth/infoUpdate", UserInfoUpdateResponse.class)        //사용자 정보 업데이트
    // [End] ------------------------------------------------------------- 12.Authentication

    //  [Start] -------------------------------------------------- 13.Vehicle Status
	, N_VEHICE_STATUS("g2/rvs/vhc/rept", 1, VehicleStatusResultG2.class)        //차량 상태 요청
    // [End] ------------------------------------------------------------- 13.Vehicle Status

    //  [Start] -------------------------------------------------- 14.SMS Config
	, N_SMS_CHECK("sps/conf/SMScheck", SMSConfResponse.class)        //SMS 설정 확인
	, N_SMS_UPDATE("sps/conf/SMSupdate", SettingResponse.class)        //SMS 설정 변경
	, N_POLLING("g2/rfc/vhc/rtloc/report", 1, null)
	, N_SVM("g2/vhc/loc/svm", 1, SVMResult.class)
	, N_SVM_POLLING("tmc/push/pollcoordisvm.do", 0, SvmPollingResponse.class)
	, N_VEHICE_STATUS_INSTANT("g2/rvs/vhc/latest", 1, VehicleStatusResultG2.class)       //차량 상태 요청
    // [End] ------------------------------------------------------------- 14.SMS Config
	//  [Start] -------------------------------------------------- 15.Profile Sharing Service
	, N_PROFILE_SYNC_REQUEST("g2/pcs/profile/sync/request", ProfileSyncResponse.class)
	, N_PROFILE_SYNC_UPDATE("g2/pcs/profile/sync/update", ProfileSyncResponse.class)
	, N_PROFILE_CHECK_PRESENT("g2/pcs/profile/present/check", ProfilePresentResponse.class)
	, N_PROFILE_CHANGED_UPDATE("g2/pcs/profile/change/update", ProfilePresentResponse.class)
	, N_PROFILE_CHECK_PREVIOUS("g2/pcs/profile/previous/check", ProfilePreviousResponse.class)
	, N_PROFILE_RESTORE_PREVIOUS("g2/pcs/profile/previous/restore", null)
	, N_METADATA_REQUEST_ISS2("g2/pcs/profile/meta", ProfileMetaResponse.class)

	// [End] ------------------------------------------------------------- 15.Profile Sharing Service
	;


    /**
     * Paths carry no leading slash, so whatever base they are joined to must end with one.
     */
    String url = null;
    /**
     * Stays 0 for every constant built with the two-argument constructor. Field initialisers run
     * before the constructor body, so only the three-argument form overrides it.
     */
    int httpMethodType = 0;
    /**
     * Declared as a raw Class, but both constructors accept only Class<? extends BaseModel>. It
     * therefore holds a BaseModel subclass or null, which keeps the cast in getResponseType sound.
     */
    Class responseClass = null;

    /**
     * Use this form when the method type code must differ from the default 0.
     */
    Gen2URLEnum(String url, int httpMethodType, Class<? extends BaseModel> responseClass) {
        this.url = url;
        this.httpMethodType = httpMethodType;
        this.responseClass = responseClass;
    }

    /**
     * httpMethodType keeps its initial 0. Switching a constant to this form silently changes its
     * type code if it was not 0.
     */
    Gen2URLEnum(String url, Class<? extends BaseModel> responseClass) {
        this.url = url;
        this.responseClass = responseClass;
    }

    /**
     * Returns the stored code unchanged. Constants here use only 0, 1 and 2.
     */
    public int getHttpMethodType() {
        return httpMethodType;
    }

    /**
     * Null for constants declared with null, so callers must handle a missing response type.
     */
    public Class<? extends BaseModel> getResponseType() {
        return responseClass;
    }

    /**
     * Relative path only; it must be prefixed with a base URL before any request.
     */
    public String getUrl() {
        return url;
    }

}
