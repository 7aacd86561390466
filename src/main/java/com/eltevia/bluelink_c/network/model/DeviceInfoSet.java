package com.eltevia.bluelink_c.network.model;

/**
 * Carries four strings describing a device, each read and written through a plain getter and
 * setter.
 */
public class DeviceInfoSet
{
	private String deviceType;
	private String hwName;
	/**
	 * Defaults to "Android" on each new instance; the other three strings start null until set.
	 */
	private String osName = "Android";
	private String osVer;
	
	public String getDeviceType() {
		return deviceType;
	}
	public String getHwName() {
		return hwName;
	}
	public String getOsName() {
		return osName;
	}
	public String getOsVer() {
		return osVer;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public void setHwName(String hwName) {
		this.hwName = hwName;
	}
	public void setOsName(String osName) {
		this.osName = osName;
	}
	public void setOsVer(String osVer) {
		this.osVer = osVer;
	}
	

}
