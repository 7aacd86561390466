/*
 * Holds a position as latitude, longitude and altitude doubles, plus a type code and a
 * last-updated string. Each coordinate can be set directly as a double or decoded from an int
 * array. The array overloads join the per-byte strings from Util.getBinaryToString in array order
 * and pass the result to Util.binaryStringToDouble.
 */
package com.eltevia.bluelink_c.network.model;

import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Util;

public class CoordG2 extends BaseModel
{
	/**
	 * Number of leading array entries each decoder reads; entries past index 7 are ignored.
	 */
	private static final int GPS_PAYLOAD_LENGTH = 8;
	private double alt;
	private String lastUpdated;
	private double lat;
	private double lon;
	private int type;

	public double getAlt()
	{
		return this.alt;
	}

	public String getLastUpdated()
	{
		return this.lastUpdated;
	}

	public double getLat()
	{
		return this.lat;
	}

	public double getLon()
	{
		return this.lon;
	}

	public int getType()
	{
		return this.type;
	}

	public void setAlt(double alt)
	{
		this.alt = alt;
	}

	public void setLastUpdated(String lastUpdated)
	{
		this.lastUpdated = lastUpdated;
	}

	public void setLat(double lat)
	{
		this.lat = lat;
	}

	public void setLon(double lon)
	{
		this.lon = lon;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	// Each value is built from the first 8 BLE bytes as one 64-bit binary string.
	public void setAlt(int[] bytes)
	{
		String altString = "";
		// Arrays shorter than eight entries are logged and leave alt at its previous value.
		if (bytes.length < GPS_PAYLOAD_LENGTH) {
			LogUtils.logcat(CoordG2.class.getSimpleName(), "ble 데이터 파싱중 에러");
			return;
		}
		for (int i=0; i<GPS_PAYLOAD_LENGTH; i++)
		{
			altString += Util.getBinaryToString(bytes[i]);
		}
		this.alt = Util.binaryStringToDouble(altString);

	}

	
	/**
	 * Same decoding as setAlt(int[]), with bytes[0] supplying the first part of the string.
	 */
	public void setLat(int[] bytes)
	{
		if (bytes.length < GPS_PAYLOAD_LENGTH) {
			LogUtils.logcat(CoordG2.class.getSimpleName(), "ble 데이터 파싱중 에러");
			return;
		}
		String latString = "";
		for (int i=0; i<GPS_PAYLOAD_LENGTH; i++)
		{
			latString += Util.getBinaryToString(bytes[i]);
			
		}		
		this.lat = Util.binaryStringToDouble(latString);
	}

	public void setLon(int[] bytes)
	{
		if (bytes.length < GPS_PAYLOAD_LENGTH) {
			LogUtils.logcat(CoordG2.class.getSimpleName(), "ble 데이터 파싱중 에러");
			return;
		}
		
		String lonString = "";
		for (int i=0; i<GPS_PAYLOAD_LENGTH; i++)
		{
			lonString += Util.getBinaryToString(bytes[i]);
			
		}		
		this.lon = Util.binaryStringToDouble(lonString);
	}

}
