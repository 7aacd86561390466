/*
 * Collects the integer result codes used in network handling: standard HTTP statuses alongside
 * app-level values for success, failure, timeout, user cancel and service-specific errors.
 * NET_E_CODE_SUCCESS is 0 while NET_E_CODE_OK is 200, so the two must not be confused when
 * checking a result.
 */
package com.eltevia.bluelink_c.model;

public interface INetworkErrorCode
{
	int NET_E_CODE_OK = 200;
	int NET_E_CODE_SUCCESS = 0;
	int NET_E_CODE_FAIL = 1;
	int NET_E_CODE_ERROR = 999;
	int NET_E_CODE_TIMEOUT = 99;
	int NET_E_CODE_USER_CANCEL = 1000;
	int NET_E_CODE_CONTROL_TOKEN = 740;
	
	int NET_E_CODE_NO_CONTENT = 204;
	
	//HTTP Error Code
	int NET_E_CODE_HTTP_BAD_REQUEST = 400;
	int NET_E_CODE_HTTP_UNAUTHORIZED = 401;
	int NET_E_CODE_HTTP_FORBIDDEN = 403;
	int NET_E_CODE_HTTP_NOT_FOUND = 404;
	int NET_E_CODE_HTTP_UPGRADE_REQUIRED = 426;
	
	int NET_E_CODE_HTTP_MANUAL_TRANSMISSION_CAR = 565;
	
	int NET_E_CODE_HTTP_INTERNAL_SERVER_ERROR = 500;
	int NET_E_CODE_HTTP_GATEWAY_TIMEOUT = 504;

	/**
	 * These 45x and 46x values, like 565 above, are service-specific codes carried in the HTTP
	 * status range.
	 */
	int NET_E_CODE_HTTP_INVALID_SCHEMA = 450;
	int NET_E_CODE_HTTP_INVALID_TID = 454;
	int NET_E_CODE_HTTP_INVALID_SID = 455;
	int NET_E_CODE_HTTP_INVALID_PIN = 465;
	int NET_E_CODE_HTTP_INVALID_USER_ID = 456;
	int NET_E_CODE_HTTP_INVALID_USER_PW = 457;
}
