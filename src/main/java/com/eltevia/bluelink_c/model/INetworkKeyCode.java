/*
 * Collects the string keys that protocol messages use: header names, JSON-style object and field
 * names for requests and responses, and field names for nested car, vehicle, user and service
 * configuration data. Every member is an implicitly public static final String, so each value is a
 * compile-time constant copied into any class that reads it, and changing one means rebuilding
 * those classes. Several constants in different groups hold the same text, such as "userID",
 * "virtualKeyAssetId", "coord", "speed", "result" and "unit". Each of those values therefore names
 * a single field, reached through whichever constant fits the context. Values are matched
 * character for character, so case and spelling of each literal must stay exactly as written.
 */
package com.eltevia.bluelink_c.model;

/**
 * Network Protocol 통신에 사용되는 key code 정의
 * 
 */
public interface INetworkKeyCode
{
	/**
	 * Holds the same text as KEY_RES_HEAD, so request and response messages share one name for
	 * their header part.
	 */
	String KEY_REQ_HEAD							= "head";
	String KEY_REQ_APP_INFO						= "appInfo";
	
	/* H/U ------------------------------------------------------------------------------------------- */
	String KEY_REQ_HW_NAME						= "hwName";
	/**
	 * Hardware and software description keys; the group starts with KEY_REQ_HW_NAME.
	 */
	String KEY_REQ_OS_NAME						= "osName";
	String KEY_REQ_PHONE_NUM					= "phoneNum";
	String KEY_REQ_OS_TYPE						= "osType";
	String KEY_REQ_OS_VER						= "osVer";
	String KEY_REQ_SW_VER						= "swVer";
	
	/* Header key ------------------------------------------------------------------------------------ */
	String KEY_HEADER_CONTENT_TYPE				= "Content-Type";
	/**
	 * The first two header names match the standard HTTP header names Content-Type and
	 * Authorization; the rest are protocol-specific names.
	 */
	String KEY_HEADER_AUTHORIZATION				= "Authorization";
	String KEY_HEADER_TID						= "TID";
	String KEY_HEADER_SID						= "SID";
	String KEY_HEADER_NADID						= "NADID";
	String KEY_HEADER_DEVICE_TYPE				= "Device-Type";
	String KEY_HEADER_SPA_TYPE					= "spaType";
	String KEY_HEADER_VERSION					= "Version";
	/**
	 * The header carries the vehicle identifier under the literal name "VIN", while body keys for
	 * the same identifier use "virtualKeyAssetId".
	 */
	String KEY_HEADER_VIN						= "VIN";
	String KEY_HEADER_FROM						= "From";
	String KEY_HEADER_TO						= "To";
	String KEY_HEADER_LANGUAGE                  = "Language";
	String KEY_HEADER_DATE                      = "Date";
	String KEY_HEADER_MSG_ID                    = "MsgID";
	String KEY_HEADER_OFFSET                    = "Offset";

	/* UTC Offset ------------------------------------------------------------------------------------ */
	String KEY_UTC_UTC							= "utc";
	/**
	 * Lowercase "offset" is a separate key from the header name "Offset" in KEY_HEADER_OFFSET.
	 */
	String KEY_UTC_OFFSET						= "offset";

	/* user information ---------------------------------------------------------------------------------------- */
	String KEY_USER_INFO_USER_ID				= "userID";
	/**
	 * Same text as KEY_REQ_USER_PW; KEY_REQ_SEND_TO_CAR_USERPW uses "userPW" with a capital W,
	 * which is a different key.
	 */
	String KEY_USER_INFO_USER_PW				= "userPw";
	/**
	 * Same text as KEY_REQ_AUTH, so both constants name one field.
	 */
	String KEY_USER_INFO_AUTH					= "auth";
	String KEY_USER_INFO_CUST_NAME				= "custName";
	String KEY_USER_INFO_HOME_PHONE				= "homePhone";
	String KEY_USER_INFO_CELL_PHONE				= "cellPhone";
	String KEY_USER_INFO_CAR_NUMBER				= "carNumber";
	String KEY_USER_INFO_CAR_MODEL_NAME			= "carModelName";
	String KEY_USER_INFO_DEALER_NAME			= "dealerName";
	String KEY_USER_INFO_SOS_PHONE				= "sosPhone";
	String KEY_USER_INFO_E_MAIL					= "email";
	String KEY_USER_INFO_NEW_PW					= "newPw";
	/* Service-Config ---------------------------------------------------------------------------- */
	String KEY_USER_INFO_SVC_CONFIG				= "svcConfig";

	/**
	 * Keys listed under the Service-Config heading, after KEY_USER_INFO_SVC_CONFIG; package names,
	 * start and end values come as three separate keys for the base pack and three for the add
	 * pack.
	 */
	String KEY_SERVICE_CONFIG_ALARM_NOTI		= "alarmNoti";
	String KEY_SERVICE_CONFIG_BASE_PACK			= "basePackName";
	String KEY_SERVICE_CONFIG_BASE_PACK_START	= "basePackStart";
	String KEY_SERVICE_CONFIG_BASE_PACK_END		= "basePackEnd";
	String KEY_SERVICE_CONFIG_ADD_PACK			= "addPackName";
	String KEY_SERVICE_CONFIG_ADD_PACK_START	= "addPackStart";
	String KEY_SERVICE_CONFIG_ADD_PACK_END		= "addPackEnd";
	String KEY_SERVICE_CONFIG_SVC_LANG			= "svcLang";
	String KEY_SERVICE_CONFIG_AUTO_DTC			= "autoDTC";
	String KEY_SERVICE_CONFIG_SCHEDULED_DTC		= "scheduledDTC";
	String KEY_SERVICE_CONFIG_ECO_COACH			= "ecoCoach";
	String KEY_SERVICE_CONFIG_MAINTENANCE_ALERT	= "maintenanceAlert";

	/* request ----------------------------------------------------------------------------------- */
	String KEY_REQ_USER_ID						= "userID";
	String KEY_REQ_USER_PW						= "userPw";
	String KEY_REQ_USER_AUTH					= "userAuth";
	String KEY_REQ_AUTH							= "auth";
	/**
	 * "userId" ends in a lowercase d, unlike "userID" in KEY_REQ_USER_ID, so a case-sensitive
	 * lookup treats them as two different fields.
	 */
	String KEY_REQ_CONTROL_USER_ID				= "userId";
	String KEY_REQ_DR_AIR_TEMP					= "drAirTemp";
	String KEY_REQ_PS_AIR_TEMP					= "psAirTemp";
	String KEY_REQ_DEFROST						= "defrost";
	String KEY_REQ_BATTERY_STATUS				= "batteryStatus";
	String KEY_REQ_BATTERY_CHARGE				= "batteryCharge";
	String KEY_REQ_BATTERY_PLUGIN				= "batteryPlugin";
	String KEY_REQ_RESERV_FLAG					= "reservFlag";
	String KEY_REQ_RESERV_CHARGE_INFO			= "reservChargeInfo";
	/**
	 * Starts with an uppercase R, unlike "reservChargeInfo" in the previous constant; the two
	 * differ in case and by the trailing s.
	 */
	String KEY_REQ_RESERV_CHARGE_INFOS			= "ReservChargeInfos";
	String KEY_REQ_EV_STATUS					= "evStatus";
	String KEY_REQ_EV_MODE_RANGE				= "evModeRange";
	String KEY_REQ_GAS_MODE_RANGE				= "gasModeRange";
	String KEY_REQ_IGNI_ON_DURATION				= "igniOnDuration";
	String KEY_REQ_REMAIN_TIME					= "remainTime";
	String KEY_REQ_OFF_PEAK_POWER_INFO			= "offpeakPowerInfo";
	String KEY_REQ_PHONE_NO						= "phoneNo";
	String KEY_REQ_LOW_FUEL_LIGHT				= "lowFuelLight";
	String KEY_REQ_RANGE_BY_FUEL				= "rangeByFuel";
	String KEY_REQ_TOTAL_AVAILABLE_RANGE		= "totalAvailableRange";
	String KEY_REQ_TRANS_COND					= "transCond";
	String KEY_REQ_USER_INFO_DETAIL				= "userInfoDetail";
	String KEY_REQ_DEVICE_INFO					= "deviceInfo";
	String KEY_REQ_DEVICE_INFOS					= "deviceInfos";
	String KEY_REQ_DEVICE_TYPE					= "deviceType";
	String KEY_REQ_TYPE							= "type";
	/**
	 * The vehicle identifier for the send-to-car request is sent under "virtualKeyAssetId", the
	 * same text as KEY_CAR_INFO_VIN and KEY_VEHICLE_VIN.
	 */
	String KEY_REQ_SEND_TO_CAR_VIN				= "virtualKeyAssetId";
	String KEY_REQ_SEND_TO_CAR_USERID			= "userID";
	/**
	 * "userPW" differs in case from "userPw" in KEY_REQ_USER_PW and KEY_USER_INFO_USER_PW.
	 */
	String KEY_REQ_SEND_TO_CAR_USERPW			= "userPW";
	String KEY_REQ_SEND_TO_CAR_LAT				= "lat";
	String KEY_REQ_SEND_TO_CAR_LON				= "lon";
	String KEY_REQ_SEND_TO_CAR_NAME				= "name";
	String KEY_REQ_SEND_TO_CAR_ADDRESS			= "address";
	String KEY_REQ_SEND_TO_CAR_CITY				= "city";
	String KEY_REQ_SEND_TO_CAR_PHONE			= "phone";
	String KEY_REQ_SEND_TO_CAR_SENDTIME			= "sendTime";
	String KEY_REQ_SP_SVC_REQUEST               = "spSvcRequest";
	String KEY_REQ_SERVICE_TYPE                 = "serviceType";
	String KEY_REQ_STATUS						= "status";
	
	/* Velocity ------------------------------------------------------------------------------------ */
	String KEY_VELOCITY_UNIT					= "unit";
	/**
	 * Same "value" text as KEY_REQ_AIR_TEMP_VALUE and KEY_REQ_VALUE.
	 */
	String KEY_VELOCITY_VALUE					= "value";

	/* Air temp ------------------------------------------------------------------------------------ */
	String KEY_REQ_AIR_TEMP						= "airTemp";
	/**
	 * Same "unit" text as KEY_VELOCITY_UNIT and KEY_REQ_UNIT, so a unit/value pair uses the same
	 * two names wherever these groups use it.
	 */
	String KEY_REQ_AIR_TEMP_UNIT				= "unit";
	String KEY_REQ_AIR_TEMP_VALUE				= "value";
	String KEY_REQ_HVAC_INFO					= "hvacInfo";
	String KEY_REQ_HVAC_TEMP_TYPE				= "hvacTempType";

	/* Tire pressure lamp ----------------------------------------------------------------------------- */
	String KEY_REQ_TIRE_PRESSURE_LAMP			= "tirePressureLamp";
	/**
	 * Keys under the tire pressure lamp heading: one suffix per lamp position plus an All key,
	 * each built as the "tirePressureLamp" prefix followed by the suffix.
	 */
	String KEY_REQ_TIRE_PRESSURE_LAMP_FL		= "tirePressureLampFL";
	String KEY_REQ_TIRE_PRESSURE_LAMP_FR		= "tirePressureLampFR";
	String KEY_REQ_TIRE_PRESSURE_LAMP_RL		= "tirePressureLampRL";
	String KEY_REQ_TIRE_PRESSURE_LAMP_RR		= "tirePressureLampRR";
	String KEY_REQ_TIRE_PRESSURE_LAMP_ALL		= "tirePressureLampAll";

	/* Air conditioner status ----------------------------------------------------------------------------- */
	String KEY_REQ_AIR_CTRL						= "airCtrl";
	String KEY_REQ_ENGINE						= "engine";
	String KEY_REQ_IGN_3						= "ign3";
	String KEY_REQ_ACC							= "acc";
	String KEY_REQ_ATC							= "atc";
	String KEY_REQ_HOOD_OPEN					= "hoodOpen";
	String KEY_REQ_TRUNK_OPEN					= "trunkOpen";
	String KEY_REQ_AIR_CTRL_ON					= "airCtrlOn";

	/**
	 * The air conditioner on/off and unit keys are separate from KEY_REQ_AIR_CTRL_ON and
	 * KEY_REQ_AIR_TEMP_UNIT, which have their own literals.
	 */
	String KEY_REQ_AIR_CONT_ON_OFF				= "airContOnOff";
	String KEY_REQ_AIR_CONT_TEMP_UNIT			= "airContTempUnit";

	/* Counselor ---------------------------------------------------------------------------------- */
	String KEY_REQ_COUNSELOR					= "counselor";
	String KEY_REQ_CALL_TYPE					= "callType";

	String KEY_REQ_DESCRIPTION						= "description";

	/* Third Party ---------------------------------------------------------------------------------- */
	String KEY_REQ_DTE							= "dte";
	String KEY_REQ_PTIME						= "ptime";
	String KEY_REQ_LATEST_UPDATE_TIME			= "latestUpdateTime";
	String KEY_REQ_FIRMCODE						= "firmCode";

	String KEY_REQ_DOOR_OPEN					= "doorOpen";

	String KEY_REQ_DOOR_LOCK					= "doorLock";

	//Well being
	String KEY_REQ_DRV_DISTANCE 				= "drvDistance";
	/**
	 * Numbered variants such as "reserveChargeInfo2", "auth2" and "remainTime2" are separate keys
	 * from their unnumbered forms.
	 */
	String KEY_REQ_RESERVE_CHARGE_INFO_2 		= "reserveChargeInfo2";
	String KEY_REQ_SMS_CONF_INFO 				= "smsConfInfo";
	String KEY_REQ_AUTH_CNT						= "authCnt";
	String KEY_REQ_AUTH_TYPE					= "authType";
	String KEY_REQ_AUTH2						= "auth2";
	String KEY_REQ_NEW_AUTH						= "newAuth";

	String KEY_REQ_REMAIN_TIME_2 				= "remainTime2";
	/**
	 * The literal ends in "DTO", so it must be sent exactly as written, suffix included.
	 */
	String KEY_REQ_RESERV_CHARGE_INFO_DETAIL_DTO	= "reservChargeInfoDetailDTO";

	String KEY_REQ_TITLE						= "title";

	// SelfTest
	String KEY_REQ_AUTH_INFO                    = "authInfo";
	String KEY_REQ_VEHICLE_STATUS_RESULT_G2     = "vehicleStatusResultG2";
	
	// Remote Status
	String KEY_REQ_AUTH_CODE                    = "authCode";
	
	/**
	 * The four seat-position keys are plain field names; the same names could appear inside
	 * different parent objects.
	 */
	String KEY_REQ_FRONT_RIGHT                 	= "frontRight";				// 안전 벨트 ON/OFF
	String KEY_REQ_FRONT_LEFT               	= "frontLeft";				// 안전 벨트 ON/OFF
	String KEY_REQ_BACK_RIGHT                 	= "backRight";				// 안전 벨트 ON/OFF
	String KEY_REQ_BACK_LEFT             		= "backLeft";				// 안전 벨트 ON/OFF
	String KEY_REQ_SIDE_BACK_WINDOW_HEAT        = "sideBackWindowHeat";	// 측면 및 후면 글라스 열선
	String KEY_REQ_STEER_WHEEL_HEAT             = "steerWheelHeat";		// 조향 장치 열선

	/* TMS ------------------------------------------------------------------------------------ */
	String KEY_COORD_LO			= "lo";
	/**
	 * Coordinate components use the short literals "la" and "lo".
	 */
	String KEY_COORD_LA			= "la";
	/**
	 * Same "coord" text as KEY_RES_GPS_COORD, so requests and responses share the coordinate field
	 * name.
	 */
	String	KEY_REQ_GPS_COORD			= "coord";
	String	KEY_REQ_LOCATION			= "location";


	String KEY_REQ_ETC_1						= "etc1";
	String KEY_REQ_ETC_2						= "etc2";
	String KEY_REQ_ETC_3						= "etc3";
	/**
	 * Same "speed" text as KEY_RES_SPEED.
	 */
	String KEY_REQ_SPEED						= "speed";
	
	/* response ---------------------------------------------------------------------------------- */
	String KEY_RES_BODY							= "body";
	/**
	 * Same "result" text as KEY_REQ_RESULT.
	 */
	String KEY_RES_RESULT						= "result";
	String KEY_RES_MESSAGE						= "message";
	String KEY_RES_GPS_COORD					= "coord";
	String KEY_RES_SPEED						= "speed";
	String KEY_RES_LAST                         = "last";
	
	String KEY_RES_CAR_INFO_ARRAY				= "carInfoArray";
	String KEY_RES_CAR_INFO						= "carInfo";
	String KEY_RES_PHONE_NO						= "phoneNo";

	/**
	 * The only literal with an underscore; it must be sent as "tmuInfo_CCS", not in camel case.
	 */
	String KEY_RES_TMU_INFO						= "tmuInfo_CCS";

	String KEY_RES_VEHICLE_LIST					= "vehicleList";
	String KEY_RES_RESULT_INFO					= "resultInfo";
	String KEY_RES_ACCURACY						= "accu";
	String KEY_ACCURACY_HD						= "hdop";
	String KEY_ACCURACY_PD						= "pdop";
	String KEY_RES_ACTIVATION_TIME				= "activationTime";
	/**
	 * Duplicates KEY_REQ_HEAD for the response side.
	 */
	String KEY_RES_HEAD							= "head";

	/* car info key ---------------------------------------------------------------------------------- */
	String KEY_BRAND							= "Brand";
	/**
	 * Keys inside a car info record; KEY_CAR_INFO_VIN again holds "virtualKeyAssetId".
	 */
	String KEY_CAR_INFO_PLATE_NO				= "plateNo";
	String KEY_CAR_INFO_MODEL_NAME				= "modelName";
	String KEY_CAR_INFO_VIN						= "virtualKeyAssetId";
	String KEY_CAR_INFO_MAKER_NM				= "makerNm";
	String KEY_CAR_INFO_OUT_COLOR				= "outColor";
	String KEY_CAR_INFO_CAR_YEAR				= "carYear";

	String KEY_CAR_INFO_DEALER_NM				= "dealerNm";
	String KEY_CAR_INFO_DEALER_PHONE			= "dealerPhone";
	String KEY_CAR_INFO_TMS_START_DATE			= "tmsStartDate";
	String KEY_CAR_INFO_TMS_END_DATE			= "tmsEndDate";
	/**
	 * The literal is spelled "custmerType", and any lookup must use that exact text.
	 */
	String KEY_CAR_INFO_CUSTMER_TYPE			= "custmerType";

	/* vehicleType key ------------------------------------------------------------------------------- */
	String KEY_VEHICLE_VIN						= "virtualKeyAssetId";
	/**
	 * Vehicle keys reuse "carYear" and "outColor" from the car info group, so either constant
	 * reads the same field.
	 */
	String KEY_VEHICLE_VEHICLE_TYPE				= "vehicleType";
	String KEY_VEHICLE_CAR_YEAR					= "carYear";
	String KEY_VEHICLE_OUT_COLOR				= "outColor";
	String KEY_VEHICLE_FUEL						= "fuel";
	String KEY_VEHICLE_FUEL_EFFICIENCY			= "fuelEfficiency";
	String KEY_VEHICLE_HEATING1					= "heating1";
	String KEY_VEHICLE_NAVIGATION				= "navigation";
	String KEY_VEHICLE_TMNL_TYPE				= "tmnlType";
	String KEY_VEHICLE_TMISSION					= "tmission";
	String KEY_VEHICLE_VEHICLE_NUMBER			= "vehicleNumber";

	/**
	 * Generic request keys; "result", "value" and "unit" duplicate literals defined in the
	 * response, velocity and air temp groups.
	 */
	String KEY_REQ_RESULT						= "result";
	String KEY_REQ_RESET						= "reset";
	String KEY_REQ_VALUE						= "value";
	String KEY_REQ_UNIT							= "unit";
}
