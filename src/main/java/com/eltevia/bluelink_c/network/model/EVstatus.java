package com.eltevia.bluelink_c.network.model;

import java.util.List;

/**
 * Groups battery charge, plug-in and status values with lists of DrvDistance and TimeIntervalG2
 * entries and a separate ChargeTime. The setters store the given references by plain assignment,
 * so later changes the caller makes to those objects show through the getters.
 */
public class EVstatus extends BaseModel
{
	/**
	 * Read through isBatteryCharge, unlike the int fields, which use get accessors.
	 */
	private boolean batteryCharge;
	private int batteryPlugin;
	private int batteryStatus;
	private List<DrvDistance> drvDistance;
	private List<TimeIntervalG2> remainTime;
	/**
	 * Kept apart from the remainTime list; the two are set and read independently.
	 */
	private ChargeTime remainTime2;
	
	
	public int getBatteryPlugin() {
		return batteryPlugin;
	}
	public int getBatteryStatus() {
		return batteryStatus;
	}
	public List<DrvDistance> getDrvDistance() {
		return drvDistance;
	}
	public List<TimeIntervalG2> getRemainTime() {
		return remainTime;
	}
	public boolean isBatteryCharge() {
		return batteryCharge;
	}
	public void setBatteryCharge(boolean batteryCharge) {
		this.batteryCharge = batteryCharge;
	}
	public void setBatteryPlugin(int batteryPlugin) {
		this.batteryPlugin = batteryPlugin;
	}
	public void setBatteryStatus(int batteryStatus) {
		this.batteryStatus = batteryStatus;
	}
	public void setDrvDistance(List<DrvDistance> drvDistance) {
		this.drvDistance = drvDistance;
	}
	public void setRemainTime(List<TimeIntervalG2> remainTime) {
		this.remainTime = remainTime;
	}

	public ChargeTime getRemainTime2() {
		return remainTime2;
	}

	public void setRemainTime2(ChargeTime remainTime2) {
		this.remainTime2 = remainTime2;
	}

    
}
