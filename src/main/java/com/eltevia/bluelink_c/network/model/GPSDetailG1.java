package com.eltevia.bluelink_c.network.model;

/**
 * Groups GPS detail values: an AccuracyG2, a CoordG1 position, an integer head, a VelocityG2 speed
 * and two strings. The accessors only store and return references, with no checks.
 */
public class GPSDetailG1 extends BaseModel
{
	private AccuracyG2 accu;
	private CoordG1 coord;
	private int head;
	private String headerDate;
	private String last;
	private VelocityG2 speed;

    /**
     * The accessors for the accu field use the name Accuracy instead of the field name.
     */
    public AccuracyG2 getAccuracy()
    {
        return this.accu;
    }

	public CoordG1 getCoord()
	{
		return this.coord;
	}

	public int getHead()
	{
		return this.head;
	}

	public String getHeaderDate()
	{
		return this.headerDate;
	}

	public String getLast()
	{
		return this.last;
	}

	public VelocityG2 getSpeed()
	{
		return this.speed;
	}

	public void setAccuracy(AccuracyG2 accuracy) { this.accu = accuracy; }

	public void setCoord(CoordG1 coord)
	{
		this.coord = coord;
	}

	public void setHead(int head)
	{
		this.head = head;
	}


	public void setLast(String last)
	{
		this.last = last;
	}

	public void setSpeed(VelocityG2 speed)
	{
		this.speed = speed;
	}
}
