/*
 * Holds five independent turn signal bulb flags, each defaulting to false until its setter runs.
 */
package com.eltevia.bluelink_c.network.model;

/**
 * 방향지시등 전구상태 정보
 */
public class TurnSignalLampStatus extends BaseModel {
    /**
     * This overall flag is stored separately. Nothing in this class derives it from, or checks it
     * against, the four per-lamp flags below, so callers must set it themselves.
     */
    private boolean turnSignalLampStatus;
    private boolean leftFrontLamp;
    private boolean leftRearLamp;
    private boolean rightFrontLamp;
    private boolean rightRearLamp;

    /**
     * 좌전방전구 정보
     */
    public boolean isLeftFrontLamp() {
        return leftFrontLamp;
    }

    /**
     * 좌후방전구 정보
     */
    public boolean isLeftRearLamp() {
        return leftRearLamp;
    }

    public boolean isRightFrontLamp() {
        return rightFrontLamp;
    }

    public boolean isRightRearLamp() {
        return rightRearLamp;
    }

    public boolean isTurnSignalLampStatus() {
        return turnSignalLampStatus;
    }

    public void setLeftFrontLamp(boolean leftFrontLamp) {
        this.leftFrontLamp = leftFrontLamp;
    }

    public void setLeftRearLamp(boolean leftRearLamp) {
        this.leftRearLamp = leftRearLamp;
    }

    public void setRightFrontLamp(boolean rightFrontLamp) {
        this.rightFrontLamp = rightFrontLamp;
    }

    public void setRightRearLamp(boolean rightRearLamp) {
        this.rightRearLamp = rightRearLamp;
    }

    public void setTurnSignalLampStatus(boolean turnSignalLampStatus) {
        this.turnSignalLampStatus = turnSignalLampStatus;
    }
}
