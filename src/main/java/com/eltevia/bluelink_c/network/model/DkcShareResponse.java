package com.eltevia.bluelink_c.network.model;

/**
 * Extends DkcCommonResponse with one public userId string field.
 */
public class DkcShareResponse extends DkcCommonResponse {
	//응답 필드
	public String userId;
}
