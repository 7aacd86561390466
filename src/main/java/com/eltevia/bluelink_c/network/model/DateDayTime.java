package com.eltevia.bluelink_c.network.model;

/**
 * One end of a DayTimePeriod. No field of it is read in the app.
 */
public class DateDayTime extends BaseModel {
}
