/*
 * Builds, once per process, the vehicle list for the user id stored in preferences. It reads rows
 * from BluelinkModel and copies their fields into VehicleInfo objects. The singleton and its list
 * both live in static fields, and initInstance drops them so that the next getInstance rebuilds
 * from the database. A separate current-vehicle reference is set either directly or by list
 * position.
 */
package com.eltevia.bluelink_c.ui;

import android.content.Context;
import android.os.Bundle;

import com.eltevia.bluelink_c.datadto.BluelinkModel;
import com.eltevia.bluelink_c.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class VehicleInfoList {
	private static VehicleInfoList vehicleInfoList = null;
	private static List<VehicleInfo> vehicles = null;

	private static VehicleInfo vehicle = null;

	/**
	 * Bundle keys map columns to fields: _index, info_vin, info_vehicle_type as the name,
	 * info_car_year and info_out_color.
	 */
	private VehicleInfoList(Context context) {
		vehicles = new ArrayList<VehicleInfo>();

		PreferenceUtil prefUtil = PreferenceUtil.getInstance(context);
		BluelinkModel modelContext = BluelinkModel.getInst(context);

		ArrayList<Bundle> data = modelContext.selectVehicleStatusList(prefUtil.getPreference("selectedUserID"));

		for (int i = 0; i < data.size(); i++) {
			VehicleInfo info = new VehicleInfo();

			Bundle dataBundle = data.get(i);

			info.setIndex(dataBundle.getInt("_index"));
			info.setVin(dataBundle.getString("info_vin"));
			info.setVehicleName(dataBundle.getString("info_vehicle_type"));
			info.setVehicleYear(dataBundle.getString("info_car_year"));
			info.setVehicleColor(dataBundle.getString("info_out_color"));
			add(info);
		}
	}

	/**
	 * Not synchronized. The context is used only on the first call, and later calls ignore it.
	 */
	public static VehicleInfoList getInstance(Context context) {
		if (vehicleInfoList == null) {
			vehicleInfoList = new VehicleInfoList(context);
		}
		return vehicleInfoList;
	}

	/**
	 * Until getInstance runs again, size reports 0 and the current vehicle is null.
	 */
	public static void initInstance() {
		vehicleInfoList = null;
		vehicles = null;

		vehicle = null;
	}

	public void add(VehicleInfo info) {
		vehicles.add(info);
	}

	public void clear() {
		if (vehicles != null) {
			vehicles.clear();
		}
	}

	public VehicleInfo getCurVehicleInfo() {
		return vehicle;
	}

	public VehicleInfo getVehicleInfo(int index) {
		try {
			// Any failure, such as an index out of range or a null list, yields null instead of
			// throwing.
			return vehicles.get(index);
		} catch (Exception e) {
			return null;
		}
	}

	public void setCurVehicleInfo(VehicleInfo info) {
		vehicle = info;
	}

	public int size() {
		return vehicles == null ? 0 : vehicles.size();
	}

	/**
	 * Unlike getVehicleInfo, an out-of-range index here throws.
	 */
	public void setCurVehicleInfo(int index) {
		vehicle = vehicles.get(index);
	}
}
