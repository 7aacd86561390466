/*
 * Groups the head, stop and turn-signal lamp states of a vehicle as three nested objects with
 * plain getters and setters; each field stays null until its setter is called, and VehicleStatusG2
 * holds one as its lamp wire status.
 */
package com.eltevia.bluelink_c.network.model;

/**
 * 내용: 차량의 램프 상태 모델
 */
public class VehicleLampStatus extends BaseModel {
    private HeadLampStatus headLamp;
    private StopLampStatus stopLamp;
    private TurnSignalLampStatus turnSignalLamp;


    public HeadLampStatus getHeadLamp() {
        return headLamp;
    }

    public StopLampStatus getStopLamp() {
        return stopLamp;
    }

    public TurnSignalLampStatus getTurnSignalLamp() {
        return turnSignalLamp;
    }

    public void setHeadLamp(HeadLampStatus headLamp) {
        this.headLamp = headLamp;
    }

    public void setStopLamp(StopLampStatus stopLamp) {
        this.stopLamp = stopLamp;
    }

    public void setTurnSignalLamp(TurnSignalLampStatus turnSignalLamp) {
        this.turnSignalLamp = turnSignalLamp;
    }
}
