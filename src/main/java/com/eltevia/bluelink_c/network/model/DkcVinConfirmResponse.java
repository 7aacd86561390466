package com.eltevia.bluelink_c.network.model;

/**
 * Adds public resultStatus and failType strings to DkcCommonResponse.
 */
public class DkcVinConfirmResponse extends DkcCommonResponse {
	//응답 필드
	public String resultStatus;

	public String failType;


}
