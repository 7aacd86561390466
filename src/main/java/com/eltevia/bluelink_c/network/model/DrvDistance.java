package com.eltevia.bluelink_c.network.model;

/**
 * Pairs an integer type with a RangeByFuel object, both stored and returned exactly as set, so
 * they start as 0 and null.
 */
public class DrvDistance extends BaseModel
{
	private RangeByFuel rangeByFuel;
	private int type;
	
	public RangeByFuel getRangeByFuel() {
		return rangeByFuel;
	}
	public int getType() {
		return type;
	}
	public void setRangeByFuel(RangeByFuel rangeByFuel) {
		this.rangeByFuel = rangeByFuel;
	}
	public void setType(int type) {
		this.type = type;
	}

}
