/*
 * Holds a customer's contact details and car model name, plus two auth values stored exactly as
 * set. getDecodedAuth and getDecodedAuth2 Base64-decode those values again on every call, without
 * caching the result.
 */
package com.eltevia.bluelink_c.network.model;

import com.eltevia.bluelink_c.util.Common;

public class UserInfoManageG2 extends BaseModel {
	private String	custName;
	private String	cellPhone;
	private String	homePhone;
	private String	sosPhone;
	private String	email;
	private String	carModelName;

	private String	auth;
	private String	auth2;

	public String getCustName() {
		return custName;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public String getEmail() {
		return email;
	}

	public String getCarModelName() {
		return carModelName;
	}

	public String getAuth() {
		return auth;
	}

	public String getDecodedAuth() {

		byte[] bRet = Common.Base64Util.base64Decode(auth);
		// The bytes are turned into text with the platform default charset, so the decoded string
		// matches the original only if the same charset produced it.
		return new String(bRet);
	}

	public String getAuth2() {
		return auth2;
	}

	public String getDecodedAuth2() {

		byte[] bRet = Common.Base64Util.base64Decode(auth2);
		return new String(bRet);
	}

	public String getSosPhone() {
		return sosPhone;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCarModelName(String carModelName) {
		this.carModelName = carModelName;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public void setAuth2(String auth2) {
		this.auth2 = auth2;
	}

	public void setSosPhone(String sosPhone) {
		this.sosPhone = sosPhone;
	}
}
