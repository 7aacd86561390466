/*
 * Maps each gen-1 request to a relative path, a numeric HTTP method code and the model class its
 * response parses into. The two-argument constructor leaves the method code at 0, so only entries
 * written with three arguments carry another code. Some entries share a path, for example engine
 * start and stop, or door lock and unlock.
 */
package com.eltevia.bluelink_c.network.gen1;

import com.eltevia.bluelink_c.network.model.BaseModel;
import com.eltevia.bluelink_c.network.model.CertResponse;
import com.eltevia.bluelink_c.network.model.GPSDetailG1;
import com.eltevia.bluelink_c.network.model.LoginResponse;
import com.eltevia.bluelink_c.network.model.ResultInfo;
import com.eltevia.bluelink_c.network.model.SettingResponse;
import com.eltevia.bluelink_c.network.model.UserInfoResponse;
import com.eltevia.bluelink_c.network.model.UserInfoUpdateResponse;

public enum Gen1URLEnum {
	N_LOGIN			("sps/login", LoginResponse.class),
	/**
	 * N_SESSION is the only entry with method code 2. N_USER_INFO_REQ and N_POLLING use 1, and the
	 * window entries pass 0 explicitly, which matches the default.
	 */
	N_SESSION	    ("session", 2, null),
	/**
	 * Start and stop use the same path, so the path alone does not tell these two actions apart.
	 */
	N_REMOTE_START  ("phone/rc/engine", null),
	N_REMOTE_STOP   ("phone/rc/engine", null),
	N_DOOR_LOCK   	("phone/rc/door", null),
	N_DOOR_UNLOCK   ("phone/rc/door", null),
	N_ON_LIGHT      ("phone/rc/light", null),
	N_ON_HORNNLIGHT ("phone/rc/hnl", null),
	N_CAR_FINDER    ("phone/vloc/req", null),
	N_SMS_CODE_REQ  ("sps/auth/codeReq", null),
	N_INITIALIZE    ("sps/auth/certReq", CertResponse.class),
	N_USER_INFO_REQ ("phone/auth/userinfo", 1, null),
	N_USER_INFO_UPDATE("phone/auth/update", null),
	N_CREDENTIALS   ("cmm/credential/phone", null),
	N_INIT_PW_SET   ("sps/auth/initPWset", ResultInfo.class),
	N_INIT_PIN_SET	("sps/auth/initPINset", ResultInfo.class),
	N_PW_RESET   	("sps/auth/pwReset", SettingResponse.class),
	N_PIN_RESET   	("sps/auth/pinReset", SettingResponse.class),
	N_INFO_REQ   	("sps/auth/infoReq", UserInfoResponse.class),
	N_INFO_UPDATE   ("sps/auth/infoUpdate", UserInfoUpdateResponse.class),
	N_POLLING  		("request/poll", 1, GPSDetailG1.class),
	N_REMOTE_WINDOW_OPEN("g2/rwo/open/phone", 0, null),
	N_REMOTE_WINDOW_CLOSE("g2/rwo/close/phone", 0, null)
	;

	String url = null;
	/**
	 * Stays 0 for every entry built with the two-argument constructor.
	 */
	int  httpMethodType = 0;
	/**
	 * A null here means the entry names no response model class.
	 */
	Class responseClass = null;

	Gen1URLEnum(String url, Class<? extends BaseModel> responseCLass )
	{
		this.url = url;
		this.responseClass = responseCLass;
	}

	Gen1URLEnum(String url, int httpMethodType, Class<? extends BaseModel> responseCLass )
	{
		this.url = url;
		this.httpMethodType = httpMethodType;
		this.responseClass = responseCLass;
	}

	public int getHttpMethodType() 
	{
		return this.httpMethodType;
	}

	public Class<? extends BaseModel> getResponseType()
	{
		return responseClass;
	}

	public String getUrl() 
	{
		return url;
	}
}
