/*
 * Climate-control state: an air-control code, a temperature object, a defrost flag and a nullable
 * heating value, each with a plain getter and setter.
 */
package com.eltevia.bluelink_c.network.model;

public class HvacInfo extends BaseModel {
    private int airCtrl;
    private AirTempG2 airTemp;
    private boolean defrost;
    /**
     * Declared as Integer rather than int, so getHeating1 returns null until set, while airCtrl
     * reads 0 when unset.
     */
    private Integer heating1;

    public int getAirCtrl() {
        return airCtrl;
    }

    public AirTempG2 getAirTemp() {
        return airTemp;
    }

    public Integer getHeating1() {
        return heating1;
    }

    public boolean isDefrost() {
        return defrost;
    }

    public void setAirCtrl(int airCtrl) {
        this.airCtrl = airCtrl;
    }

    public void setAirTemp(AirTempG2 airTemp) {
        this.airTemp = airTemp;
    }

    public void setDefrost(boolean defrost) {
        this.defrost = defrost;
    }

    public void setHeating1(Integer heating1) {
        this.heating1 = heating1;
    }
}
