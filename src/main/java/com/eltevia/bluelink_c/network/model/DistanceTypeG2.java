/*
 * Decodes and formats a distance made of an integer unit code and a numeric value. setValues fills
 * both from two data bytes. getDistanceUnit maps the code to a label, and getDistanceString rounds
 * the value and appends that label.
 */
package com.eltevia.bluelink_c.network.model;

import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Util;

import java.text.DecimalFormat;

public class DistanceTypeG2 extends BaseModel
{
	private int unit;
	private double value;

	/**
	 * Example: unit 1 and value 1234.567 round to 1234.57, truncate to 1234 and format as
	 * "1,234Km"; unit codes outside 0 to 3 get no suffix.
	 */
	public String getDistanceString()
	{
		String distanceUnit ="";
		switch (unit)
		{
			case 0:
				distanceUnit ="Feet";
				break;
			case 1:
				distanceUnit = "Km";
				break;
			case 2:
				distanceUnit = "M";
						break;
			case 3:
				distanceUnit = "Miles";
				break;
			default:
				distanceUnit = "";
		}
		
		DecimalFormat df = new DecimalFormat("#,##0");
		String distStr = df.format((int)getDistance_Rounded());
		return distStr + distanceUnit;	

	}
	
	public String getDistanceUnit()
	{
		String distanceUnit ="";
		switch (unit)
		{
			case 0:
				distanceUnit ="Feet";
				break;
			case 1:
				distanceUnit = "Km";
				break;
			case 2:
				distanceUnit = "M";
						break;
			case 3:
				distanceUnit = "Miles";
				break;
			default:
				distanceUnit = "";
		}
		return distanceUnit;	
	}
	/**
	 * Rounds to two decimals: 12.345 becomes Math.round(1234.5) = 1235, then 12.35.
	 */
	public double getDistance_Rounded()
	{
		return (Math.round(value * 100) / 100.0d);
	}

	public int getUnit()
	{
		return this.unit;
	}

	public double getValue()
	{
		return this.value;
	}

	public void setUnit(int unit)
	{
		this.unit = unit;
	}

	public void setValue(double value)
	{
		this.value = value;
	}

	public void setValues(int[] bytes)
	{
		// Fewer than two bytes are logged and leave unit and value unchanged.
		if (bytes.length < 2) {
			LogUtils.logcat(DistanceTypeG2.class.getSimpleName(), "ble 데이터 파싱중 에러");
			return;
		}
		// Assumes each byte's array has at least eight entries, since indices 0 to 7 of both are
		// read.
		String[] tmpL = new String[16];
		String[] b1 = Util.getBinaryToStringArray(bytes[0]);
		String[] b2 = Util.getBinaryToStringArray(bytes[1]);
		
		String distStr = Util.getBinaryString(bytes[0]) + Util.getBinaryString(bytes[1]);
		
		LogUtils.logcat(DistanceTypeG2.class.getSimpleName(), "Distance string : " + distStr);
		
		// Combine both bytes into 16 bits: second byte in 0-7, first byte in 8-15
		for(int i=7; i>=0; i--)
		{
			tmpL[i] = b2[i];
		}
		for(int i=15; i>=8; i--)
		{
			tmpL[i] = b1[i-8];
		}
		
		// Bits 13-12 hold the unit, bits 11-0 the value
		this.unit = Util.binaryToInteger(tmpL[13]+tmpL[12]);		
		String var = "";
		for(int i=11; i>=0; i--)
		{
			var += tmpL[i];
		}
		
		this.value = Util.binaryToInteger(var);
		
	}
}
