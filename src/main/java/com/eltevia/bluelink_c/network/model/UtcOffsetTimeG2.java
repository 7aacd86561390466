/*
 * Has the same shape as UtcOffsetTime, a UTC string and an int offset stored as set, but it is a
 * separate BaseModel subclass.
 */
package com.eltevia.bluelink_c.network.model;

/** 
 * 서버의 UTC 시간 및 offset 정보
 */
public class UtcOffsetTimeG2 extends BaseModel {
	private String	utc;
	private int		offset;

	public String getUtc() {
		return utc;
	}

	public int getOffset() {
		return offset;
	}

	public void setUtc(String utc) {
		this.utc = utc;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

}
