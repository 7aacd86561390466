/*
 * Keeps three independent booleans: left, right and an overall stopLampStatus flag, all false
 * until set. Nothing here derives the overall flag from the two sides, so each must be set on its
 * own.
 */
package com.eltevia.bluelink_c.network.model;

public class StopLampStatus extends BaseModel
{
    private boolean leftLamp;
    private boolean rightLamp;
    private boolean stopLampStatus;

    public boolean isLeftLamp()
    {
        return leftLamp;
    }

    public boolean isRightLamp()
    {
        return rightLamp;
    }

    public boolean isStopLampStatus()
    {
        return stopLampStatus;
    }

    public void setLeftLamp(boolean leftLamp)
    {
        this.leftLamp = leftLamp;
    }

    public void setRightLamp(boolean rightLamp)
    {
        this.rightLamp = rightLamp;
    }

    public void setStopLampStatus(boolean stopLampStatus)
    {
        this.stopLampStatus = stopLampStatus;
    }
}
