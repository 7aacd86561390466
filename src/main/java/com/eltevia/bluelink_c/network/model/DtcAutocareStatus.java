package com.eltevia.bluelink_c.network.model;

import com.eltevia.bluelink_c.util.Util;

import java.io.Serializable;

/**
 * Records sixteen per-unit flags as integers decoded from two status values. setValues1 and
 * setValues2 each turn one value into eight bit strings through Util.getBinaryToStringArray and
 * store Util.binaryToInteger of one entry per field. Each call touches only its own eight fields,
 * so the two can run in either order, and all fields read 0 until the matching setter runs.
 */
public class DtcAutocareStatus implements Serializable
{
	private int dtcAAF;
	private int dtcABSESC;
	private int dtcACU;
	private int dtcAT;
	private int dtcBMS;
	private int dtcECS;
	private int dtcECU;
	private int dtcEPB;
	private int dtcEPS;
	private int dtcHCU;
	private int dtcLDC;
	private int dtcLDWS;
	private int dtcMCU;
	private int dtcMOTOR;
	private int dtcSCC;
	private int dtcTPMS;
	
	public int getDtcAAF() {
		return dtcAAF;
	}
	public int getDtcABSESC() {
		return dtcABSESC;
	}
	public int getDtcACU() {
		return dtcACU;
	}
	public int getDtcAT() {
		return dtcAT;
	}
	public int getDtcBMS() {
		return dtcBMS;
	}
	public int getDtcECS() {
		return dtcECS;
	}
	public int getDtcECU() {
		return dtcECU;
	}
	public int getDtcEPB() {
		return dtcEPB;
	}
	public int getDtcEPS() {
		return dtcEPS;
	}
	public int getDtcHCU() {
		return dtcHCU;
	}
	public int getDtcLDC() {
		return dtcLDC;
	}
	public int getDtcLDWS() {
		return dtcLDWS;
	}
	public int getDtcMCU() {
		return dtcMCU;
	}
	public int getDtcMOTOR() {
		return dtcMOTOR;
	}
	public int getDtcSCC() {
		return dtcSCC;
	}
	public int getDtcTPMS() {
		return dtcTPMS;
	}
	
	
	// One flag bit per control unit
	public void setValues1(int value) {
		// Needs at least eight entries; index 7 maps to dtcEPS and index 0 to dtcBMS.
		String[] bits = Util.getBinaryToStringArray(value);
		this.dtcEPS = Util.binaryToInteger(bits[7]);
		this.dtcSCC = Util.binaryToInteger(bits[6]);
		this.dtcECS = Util.binaryToInteger(bits[5]);
		this.dtcLDC = Util.binaryToInteger(bits[4]);
		this.dtcLDWS = Util.binaryToInteger(bits[3]);
		this.dtcHCU = Util.binaryToInteger(bits[2]);
		this.dtcMOTOR = Util.binaryToInteger(bits[1]);
		this.dtcBMS = Util.binaryToInteger(bits[0]);
	}

	public void setValues2(int value) {
		// Same layout as setValues1, applied to the second value: index 7 goes to dtcACU and index
		// 0 to dtcAT.
		String[] bits = Util.getBinaryToStringArray(value);
		this.dtcACU = Util.binaryToInteger(bits[7]);
		this.dtcMCU = Util.binaryToInteger(bits[6]);
		this.dtcAAF = Util.binaryToInteger(bits[5]);
		this.dtcTPMS = Util.binaryToInteger(bits[4]);
		this.dtcABSESC = Util.binaryToInteger(bits[3]);
		this.dtcECU = Util.binaryToInteger(bits[2]);
		this.dtcEPB = Util.binaryToInteger(bits[1]);
		this.dtcAT = Util.binaryToInteger(bits[0]);
	}
}
