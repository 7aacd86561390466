/*
 * Records the headlamp state of a vehicle as an overall flag plus low, high and bifunction flags
 * for each side.
 */
package com.eltevia.bluelink_c.network.model;

public class HeadLampStatus extends BaseModel {

    /**
     * Seven independent flags, all false until set. No setter changes any other flag, so a caller
     * must set each one it needs.
     */
    private boolean headLampStatus, leftLowLamp, leftHighLamp, leftBifuncLamp, rightLowLamp, rightHighLamp, rightBifuncLamp;

    public boolean isHeadLampStatus() {
        return headLampStatus;
    }

    public boolean isLeftBifuncLamp() {
        return leftBifuncLamp;
    }

    public boolean isLeftHighLamp() {
        return leftHighLamp;
    }

    public boolean isLeftLowLamp() {
        return leftLowLamp;
    }

    public boolean isRightBifuncLamp() {
        return rightBifuncLamp;
    }

    public boolean isRightHighLamp() {
        return rightHighLamp;
    }

    public boolean isRightLowLamp() {
        return rightLowLamp;
    }

    public void setHeadLampStatus(boolean headLampStatus) {
        this.headLampStatus = headLampStatus;
    }

    public void setLeftBifuncLamp(boolean leftBifuncLamp) {
        this.leftBifuncLamp = leftBifuncLamp;
    }

    public void setLeftHighLamp(boolean leftHighLamp) {
        this.leftHighLamp = leftHighLamp;
    }

    public void setLeftLowLamp(boolean leftLowLamp) {
        this.leftLowLamp = leftLowLamp;
    }

    public void setRightBifuncLamp(boolean rightBifuncLamp) {
        this.rightBifuncLamp = rightBifuncLamp;
    }

    public void setRightHighLamp(boolean rightHighLamp) {
        this.rightHighLamp = rightHighLamp;
    }

    public void setRightLowLamp(boolean rightLowLamp) {
        this.rightLowLamp = rightLowLamp;
    }

}
