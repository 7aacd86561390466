package com.eltevia.bluelink_c.network.model;

/**
 * Adds a public expiryInfo string, plus CarInfo and TmuInfo objects reached through accessors, to
 * the DkcCommonResponse fields.
 */
public class DkcCarDetailInfoResponse extends DkcCommonResponse {
	//응답 필드
	public String expiryInfo;
	private CarInfo carInfo;
	private TmuInfo tmuInfo;


	public CarInfo getCarInfo() {
		return carInfo;
	}
	public TmuInfo getTmuInfo() {
		return tmuInfo;
	}
	public void setCarInfo(CarInfo carInfo) {
		this.carInfo = carInfo;
	}
	public void setTmuInfo(TmuInfo tmuInfo) {
		this.tmuInfo = tmuInfo;
	}

}
