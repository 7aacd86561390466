/*
 * Holds a time string, stored unparsed, and an int timeSection that reads 0 until set.
 */
package com.eltevia.bluelink_c.network.model;

public class Time extends BaseModel
{
    private String time;
    private int timeSection;

    public String getTime()
    {
        return time;
    }

    public int getTimeSection()
    {
        return timeSection;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public void setTimeSection(int timeSection)
    {
        this.timeSection = timeSection;
    }
}
