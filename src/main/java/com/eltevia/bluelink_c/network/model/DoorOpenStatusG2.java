package com.eltevia.bluelink_c.network.model;

import com.eltevia.bluelink_c.util.Util;

/**
 * Holds one integer status per door, decoded from a single status value. setValues splits the
 * eight entries of Util.getBinaryToStringArray into four adjacent pairs and converts each pair,
 * higher index first, with Util.binaryToInteger. The plain setters can override any door
 * afterwards.
 */
public class DoorOpenStatusG2 extends BaseModel {
	private int backLeft;
	private int backRight;
	private int frontLeft;
	private int frontRight;

	public int getBackLeft() {
		return this.backLeft;
	}

	public int getBackRight() {
		return this.backRight;
	}

	public int getFrontLeft() {
		return this.frontLeft;
	}

	public int getFrontRight() {
		return this.frontRight;
	}

	public void setBackLeft(int backLeft) {
		this.backLeft = backLeft;
	}

	public void setBackRight(int backRight) {
		this.backRight = backRight;
	}

	public void setFrontLeft(int frontLeft) {
		this.frontLeft = frontLeft;
	}

	public void setFrontRight(int frontRight) {
		this.frontRight = frontRight;
	}

	// Two bits per door in one status byte
	public void setValues(int value) {
		// Assumes the array has at least eight entries, since indices 0 to 7 are all read.
		String[] bits = Util.getBinaryToStringArray(value);
		this.backRight = Util.binaryToInteger(bits[7] + bits[6]);
		this.backLeft = Util.binaryToInteger(bits[5] + bits[4]);
		this.frontRight = Util.binaryToInteger(bits[3] + bits[2]);
		this.frontLeft = Util.binaryToInteger(bits[1] + bits[0]);
	}
}
