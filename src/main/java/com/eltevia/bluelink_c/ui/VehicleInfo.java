/*
 * Plain holder for one vehicle's VIN, list index, name, color and year, filled from a database row
 * by VehicleInfoList.
 */
package com.eltevia.bluelink_c.ui;

public class VehicleInfo {
	private String vin;
	private int index;
	private String vehicleName;
	private String vehicleColor;
	private String vehicleYear;

	/**
	 * Strings start empty rather than null and the index starts at -1 until a row sets it, so the
	 * getters return usable values before any setter runs.
	 */
	public VehicleInfo() {
		vin = "";
		index = -1;
		vehicleName = "";
		vehicleColor = "";
		vehicleYear = "";
	}

	public int getIndex() {
		return index;
	}

	public String getVehicleColor() {
		return vehicleColor;
	}

	public String getVehicleName() {
		return vehicleName;
	}

	public String getVehicleYear() {
		return vehicleYear;
	}

	public String getVin() {
		return vin;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setVehicleColor(String vehicleColor) {
		this.vehicleColor = vehicleColor;
	}

	public void setVehicleName(String vehicleName) {
		this.vehicleName = vehicleName;
	}

	public void setVehicleYear(String vehicleYear) {
		this.vehicleYear = vehicleYear;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

}
