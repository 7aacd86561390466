/*
 * Holds a device ID and PIN pair as plain mutable strings, with no validation in the setters.
 */
package com.eltevia.bluelink_c.network.model;

public class CredentialRequest
{
	private String deviceId;
	private String pin;
	
	public String getDeviceId() {
		return deviceId;
	}
	public String getPin() {
		return pin;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setPin(String pin) {
		this.pin = pin;
	}
	

}
