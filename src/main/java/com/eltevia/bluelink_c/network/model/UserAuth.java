/*
 * Carries a user ID, an auth type, and an auth string that is kept only in Base64-encoded form.
 */
package com.eltevia.bluelink_c.network.model;

import com.eltevia.bluelink_c.util.Common;

public class UserAuth {
	public String userID;
	private String userAuth;
	public int authType;
	
	public void setUserAuth(String userAuth) {
		// getBytes() uses the platform default charset, and a null argument throws
		// NullPointerException here.
		this.userAuth = Common.Base64Util.base64Encode(userAuth.getBytes());
	}
}
