/*
 * Holds the tire pressure warning lamp values for the four wheels and for an overall lamp. Each
 * value can be set on its own, or all five can be unpacked together from one int by setValues.
 */
package com.eltevia.bluelink_c.network.model;

import com.eltevia.bluelink_c.util.Util;

public class TirePressures extends BaseModel {
	private int	tirePressureLampAll;
	private int	tirePressureLampFL;
	private int	tirePressureLampFR;
	private int	tirePressureLampRL;
	private int	tirePressureLampRR;
	
	public int getTirePressureLampAll() {
		return tirePressureLampAll;
	}
	public int getTirePressureLampFL() {
		return tirePressureLampFL;
	}
	public int getTirePressureLampFR() {
		return tirePressureLampFR;
	}
	public int getTirePressureLampRL() {
		return tirePressureLampRL;
	}
	public int getTirePressureLampRR() {
		return tirePressureLampRR;
	}
	public void setTirePressureLampAll(int tirePressureLampAll) {
		this.tirePressureLampAll = tirePressureLampAll;
	}
	public void setTirePressureLampFL(int tirePressureLampFL) {
		this.tirePressureLampFL = tirePressureLampFL;
	}
	public void setTirePressureLampFR(int tirePressureLampFR) {
		this.tirePressureLampFR = tirePressureLampFR;
	}
	public void setTirePressureLampRL(int tirePressureLampRL) {
		this.tirePressureLampRL = tirePressureLampRL;
	}
	public void setTirePressureLampRR(int tirePressureLampRR) {
		this.tirePressureLampRR = tirePressureLampRR;
	}
	
	/**
	 * 타이어공기압경고 정보
	 *   String[5] : RR, String[4] : RL, String[3] : FR, String[2] : FL
	 *   String[1] + String[0] : 전체
	 * @param binarySet
	 */
	public void setValues(int binarySet) {

		// The array from Util.getBinaryToStringArray must have at least six entries, or reading
		// index 5 throws ArrayIndexOutOfBoundsException. Entries above 5 are never read.
		String[] values = Util.getBinaryToStringArray(binarySet);

		tirePressureLampRR = Util.binaryToInteger(values[5]);
		tirePressureLampRL = Util.binaryToInteger(values[4]);
		tirePressureLampFR = Util.binaryToInteger(values[3]);
		tirePressureLampFL = Util.binaryToInteger(values[2]);
		// Each wheel reads one entry. The overall lamp instead joins entry 1 ahead of entry 0 into
		// a single string before Util.binaryToInteger.
		tirePressureLampAll = Util.binaryToInteger(values[1] + values[0]);
	}
}
