/*
 * Adds one public int resultCode field to the DkcCommonResponse fields.
 */
package com.eltevia.bluelink_c.network.model;

public class DKCResultResponse extends DkcCommonResponse {
	
	public int resultCode;
	
}
