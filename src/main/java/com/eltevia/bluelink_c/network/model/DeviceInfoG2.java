package com.eltevia.bluelink_c.network.model;

/**
 * Groups a phone number with a DeviceInfoSet as plain fields read and written through accessors;
 * neither has a default, so both start as null.
 */
public class DeviceInfoG2
{
	private DeviceInfoSet deviceInfos;
	private String phoneNum;
	
	public DeviceInfoSet getDeviceInfos() {
		return deviceInfos;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setDeviceInfos(DeviceInfoSet deviceInfos) {
		this.deviceInfos = deviceInfos;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
