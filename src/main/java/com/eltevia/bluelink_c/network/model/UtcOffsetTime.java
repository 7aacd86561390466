/*
 * Holds a UTC time string and a whole-number offset, stored exactly as set with no parsing or
 * conversion.
 */
package com.eltevia.bluelink_c.network.model;

/**
 * "utcTimeInfo": {
            ; "utc": "2013112320183846",
            ; "offset": "+09"
            ; } 
 */

//서버의 시간 정보 클래스

public class UtcOffsetTime extends BaseModel {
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
