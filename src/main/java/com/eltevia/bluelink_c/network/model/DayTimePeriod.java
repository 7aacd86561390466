package com.eltevia.bluelink_c.network.model;

/**
 * Pairs a start and an end DateDayTime; the setters store them as given, without checking that
 * start comes before end.
 */
public class DayTimePeriod extends BaseModel
{
	private DateDayTime end;
	private DateDayTime start;
	
	public DateDayTime getEnd() {
		return end;
	}
	public DateDayTime getStart() {
		return start;
	}
	public void setEnd(DateDayTime end) {
		this.end = end;
	}
	public void setStart(DateDayTime start) {
		this.start = start;
	}

}
