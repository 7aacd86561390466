/*
 * Holds one snapshot of vehicle state: on/off flags, heater levels, and nested sub-statuses for
 * lamps, battery, windows, doors, tires, temperature, range and odometer. Besides the plain
 * setters, setStatusBasic1, setStatusBasic2, setStatusAdd1, setStatusAdd2 and setDoorLock(int)
 * each take one packed integer. Each one splits that integer with Util.getBinaryToStringArray into
 * indexed digit strings and decodes fields from one or two adjacent elements. Each packed setter
 * overwrites only the fields it decodes, so the packed setters fill separate groups and can run in
 * any order. The odometer accessors read the nested Odometer directly, so it must be set before
 * they are used.
 */
package com.eltevia.bluelink_c.network.model;

import com.eltevia.bluelink_c.util.Util;

public class VehicleStatusG2 extends BaseModel {
    private boolean airCtrlOn; // false - 공조장치 Off , true - 공조장치 On
    private boolean defrost; // false - 성에제거기능 Off , true - 성에제거기능 On
    private boolean engine; // false - Engine Off , true - Engine On
    private boolean acc; // false - ACC 전원 OFF , true - ACC 전원 ON
    private boolean hoodOpen; // false - 후드 닫힘 , true - 후드 열림
    private boolean trunkOpen; // false - 트렁크 닫힘 , true - 트렁크 열림
    private boolean transCond; // false - 트랜스미션 기어 비활성화 상태 , true - 트랜스미션 기어 활성화 상태
    private boolean sunroofOpen; // false - 썬루프(천장선루프) 닫힘 , true -
    // 썬루프(천장선루프) 열림
    private boolean smartKeyBatteryWarning; // false - 정상 , true - 배터리 부족 경고
    // 등
    private boolean engineOilStatus; // false - 정상 , true - 오일부족 경고등
    private boolean washerFluidStatus; // false - 정상 , true - 와셔 엑체가 부족한
    // 상태
    private boolean breakOilStatus; // false - 파킹 브레이크가 해제된 상태 , true -
    // 파킹 브레이크가
    // 체결된 상태
    private VehicleLampStatus lampWireStatus;
    private BatStatus battery;
    private EVstatus evStatus;
    private int fuelLevel;
    private int sideBackWindowHeat; // 0 - Side/BackWindow Heat Off , 1 - Side/BackWindow
    // Heat On ,
    private boolean lowFuelLight; // false - 정상 , true - 연료 부족 경고등
    private boolean ign3; // false - IGN3 OFF상태 , true - IGN3 ON상태
    private int steerWheelHeat; // 0 - Steering Wheel Heat Off , 1 - Low On , 2 -High On
    private SeatHeaterVentInfo seatHeaterVentInfo;
    private WindowOpenStatus windowOpen;
    private DoorOpenStatusG2 doorOpen;
    private TirePressures tirePressureLamp;
    private AirTempG2 airTemp;
    private DtcAutocareStatus dtcAutocare;
    private DistanceTypeG2 dte;
    /**
     * Must be set before getOdometer or getOdometerTypeString is called, because both read its
     * members without a null check.
     */
    private Odometer odometer;
    private boolean sleepModeCheck; // false - No Event , true - Sleep Mode
    /**
     * Written either directly by setDoorLock(boolean) or decoded by setDoorLock(int); whichever
     * call runs last decides the value.
     */
    private boolean doorLock;
    private boolean deicer;


    public AirTempG2 getAirTemp() {
        return airTemp;
    }

    public BatStatus getBattery() {
        return battery;
    }

    public DoorOpenStatusG2 getDoorOpen() {
        return doorOpen;
    }

    public DtcAutocareStatus getDtcAutocare() {
        return dtcAutocare;
    }

    public DistanceTypeG2 getDte() {
        return dte;
    }

    public EVstatus getEvStatus() {
        return evStatus;
    }

    public int getFuelLevel() {
        return fuelLevel;
    }

    public VehicleLampStatus getLampWireStatus() {
        return lampWireStatus;
    }

    /**
     * Returns the raw reading with no unit conversion; pair it with getOdometerTypeString to know
     * whether the number is in feet, km or meters.
     */
    public long getOdometer() {
        return odometer.value;
    }

    public String getOdometerTypeString() {
        // Unit codes 0, 1 and 2 map to feet, km and meter; any other code, such as 3 or -1, yields
        // "unknown" rather than throwing.
        switch (odometer.unit) {
            case 0:
                return "feet";
            case 1:
                return "km";
            case 2:
                return "meter";
            default:
                return "unknown";
        }
    }

    public SeatHeaterVentInfo getSeatHeaterVentInfo() {
        return seatHeaterVentInfo;
    }

    public int getSideBackWindowHeat() {
        return sideBackWindowHeat;
    }

    public int getSteerWheelHeat() {
        return steerWheelHeat;
    }

    public TirePressures getTirePressureLamp() {
        return tirePressureLamp;
    }

    public WindowOpenStatus getWindowOpen() {
        return windowOpen;
    }

    public boolean isAcc() {
        return acc;
    }

    public boolean isAirCtrlOn() {
        return airCtrlOn;
    }

    public boolean isBreakOilStatus() {
        return breakOilStatus;
    }

    public boolean isDefrost() {
        return defrost;
    }

    public boolean isDeicer() {
        return deicer;
    }

    public boolean isDoorLock() {
        return doorLock;
    }

    public boolean isEngine() {
        return engine;
    }

    public boolean isEngineOilStatus() {
        return engineOilStatus;
    }

    public boolean isHoodOpen() {
        return hoodOpen;
    }

    public boolean isIgn3() {
        return ign3;
    }

    public boolean isLowFuelLight() {
        return lowFuelLight;
    }

    public boolean isSleepModeCheck() {
        return sleepModeCheck;
    }

    public boolean isSmartKeyBatteryWarning() {
        return smartKeyBatteryWarning;
    }

    public boolean isSunroofOpen() {
        return sunroofOpen;
    }

    public boolean isTransCond() {
        return transCond;
    }

    public boolean isTrunkOpen() {
        return trunkOpen;
    }

    public boolean isWasherFluidStatus() {
        return washerFluidStatus;
    }

    public void setAcc(boolean acc) {
        this.acc = acc;
    }

    public void setAirCtrlOn(boolean airCtrlOn) {
        this.airCtrlOn = airCtrlOn;
    }

    public void setAirTemp(AirTempG2 airTemp) {
        this.airTemp = airTemp;
    }

    public void setBattery(BatStatus battery) {
        this.battery = battery;
    }

    public void setBreakOilStatus(boolean breakOilStatus) {
        this.breakOilStatus = breakOilStatus;
    }

    public void setDefrost(boolean defrost) {
        this.defrost = defrost;
    }

    public void setDeicer(boolean deicer) {
        this.deicer = deicer;
    }

    public void setDoorLock(boolean doorLock) {
        this.doorLock = doorLock;
    }

    public void setDoorOpen(DoorOpenStatusG2 doorOpen) {
        this.doorOpen = doorOpen;
    }

    public void setDtcAutocare(DtcAutocareStatus dtcAutocare) {
        this.dtcAutocare = dtcAutocare;
    }

    public void setDte(DistanceTypeG2 dte) {
        this.dte = dte;
    }

    public void setEngine(boolean engine) {
        this.engine = engine;
    }

    public void setEngineOilStatus(boolean engineOilStatus) {
        this.engineOilStatus = engineOilStatus;
    }

    public void setEvStatus(EVstatus evStatus) {
        this.evStatus = evStatus;
    }

    public void setFuelLevel(int fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    public void setHoodOpen(boolean hoodOpen) {
        this.hoodOpen = hoodOpen;
    }

    public void setIgn3(boolean ign3) {
        this.ign3 = ign3;
    }

    public void setLampWireStatus(VehicleLampStatus lampWireStatus) {
        this.lampWireStatus = lampWireStatus;
    }

    public void setLowFuelLight(boolean lowFuelLight) {
        this.lowFuelLight = lowFuelLight;
    }

    public void setOdometer(Odometer odometer) {
        this.odometer = odometer;
    }

    public void setSeatHeaterVentInfo(SeatHeaterVentInfo seatHeaterVentInfo) {
        this.seatHeaterVentInfo = seatHeaterVentInfo;
    }

    public void setSideBackWindowHeat(int sideBackWindowHeat) {
        this.sideBackWindowHeat = sideBackWindowHeat;
    }

    public void setSleepModeCheck(boolean sleepModeCheck) {
        this.sleepModeCheck = sleepModeCheck;
    }

    public void setSmartKeyBatteryWarning(boolean smartKeyBatteryWarning) {
        this.smartKeyBatteryWarning = smartKeyBatteryWarning;
    }

    /**
     * Decodes the window heater, low-fuel and steering heater fields from an additional status
     * value, leaving every other field as it was.
     */
    public void setStatusAdd1(int statAdd1) {
        String[] arrayBasicStatus = Util.getBinaryToStringArray(statAdd1);
        // Elements 5 and 4 are joined with the higher index as the leading digit, and the decoded
        // number is stored as is, not compared to 1.
        sideBackWindowHeat = Util.binaryToInteger(arrayBasicStatus[5] + arrayBasicStatus[4]);
        // Only a field that decodes to exactly 1 turns the warning on; a pair decoding to 2 or 3
        // reads as false.
        lowFuelLight = Util.binaryToInteger(arrayBasicStatus[3] + arrayBasicStatus[2]) == 1;
        // Stored as the decoded number, so 0, 1 and 2 keep the off, low and high meaning given on
        // the field, and no range check is applied.
        steerWheelHeat = Util.binaryToInteger(arrayBasicStatus[1] + arrayBasicStatus[0]);
    }

    public void setStatusAdd2(int statAdd2) {
        // Unlike the other packed setters, elements 4, 3 and 2 are each decoded alone as
        // single-digit flags, and only the brake field is built from a pair.
        String[] arrayBasicStatus = Util.getBinaryToStringArray(statAdd2);
        smartKeyBatteryWarning = Util.binaryToInteger(arrayBasicStatus[4]) == 1;
        engineOilStatus = Util.binaryToInteger(arrayBasicStatus[3]) == 1;
        washerFluidStatus = Util.binaryToInteger(arrayBasicStatus[2]) == 1;
        // The brake flag is true only for a pair decoding to exactly 1; a pair decoding to 3 gives
        // false.
        breakOilStatus = Util.binaryToInteger(arrayBasicStatus[1] + arrayBasicStatus[0]) == 1;
    }

    public void setStatusBasic1(int statBasic1) {
        // Four two-element fields run from highest to lowest index: 7-6 air control, 5-4 defrost,
        // 3-2 engine and 1-0 ACC. Each flag is true only when its field decodes to exactly 1.
        String[] arrayBasicStatus = Util.getBinaryToStringArray(statBasic1);
        airCtrlOn = Util.binaryToInteger(arrayBasicStatus[7] + arrayBasicStatus[6]) == 1;
        defrost = Util.binaryToInteger(arrayBasicStatus[5] + arrayBasicStatus[4]) == 1;
        engine = Util.binaryToInteger(arrayBasicStatus[3] + arrayBasicStatus[2]) == 1;
        acc = Util.binaryToInteger(arrayBasicStatus[1] + arrayBasicStatus[0]) == 1;
    }

    public void setStatusBasic2(int statBasic2) {
        // Uses the same layout as setStatusBasic1: 7-6 hood, 5-4 trunk, 3-2 transmission and 1-0
        // sunroof, each true only for a field value of 1.
        String[] arrayBasicStatus = Util.getBinaryToStringArray(statBasic2);
        hoodOpen = Util.binaryToInteger(arrayBasicStatus[7] + arrayBasicStatus[6]) == 1;
        trunkOpen = Util.binaryToInteger(arrayBasicStatus[5] + arrayBasicStatus[4]) == 1;
        transCond = Util.binaryToInteger(arrayBasicStatus[3] + arrayBasicStatus[2]) == 1;
        sunroofOpen = Util.binaryToInteger(arrayBasicStatus[1] + arrayBasicStatus[0]) == 1;
    }

    public void setSteerWheelHeat(int steerWheelHeat) {
        this.steerWheelHeat = steerWheelHeat;
    }

    public void setSunroofOpen(boolean sunroofOpen) {
        this.sunroofOpen = sunroofOpen;
    }

    public void setTirePressureLamp(TirePressures tirePressureLamp) {
        this.tirePressureLamp = tirePressureLamp;
    }

    public void setTransCond(boolean transCond) {
        this.transCond = transCond;
    }

    public void setTrunkOpen(boolean trunkOpen) {
        this.trunkOpen = trunkOpen;
    }

    public void setWasherFluidStatus(boolean washerFluidStatus) {
        this.washerFluidStatus = washerFluidStatus;
    }

    public void setWindowOpen(WindowOpenStatus windowOpen) {
        this.windowOpen = windowOpen;
    }

    /***
     * 차량의 문 잠금 여부 를 확인한다
     *
     * @param doorLock
     */
    public void setDoorLock(int doorLock) {
        // Splits the value into four two-element fields, with the higher index as the leading
        // digit, in the same way as the packed status setters.
        String[] arrView = Util.getBinaryToStringArray(doorLock);
        // The field at elements 7-6 still counts toward the lock result even though it is named
        // reserved.
        int reserved = Util.binaryToInteger(arrView[7] + arrView[6]);
        int driverUnlocked = Util.binaryToInteger(arrView[5] + arrView[4]);
        int rearRightUnlocked = Util.binaryToInteger(arrView[3] + arrView[2]);
        int rearLeftUnlocked = Util.binaryToInteger(arrView[1] + arrView[0]);

        // The car counts as locked only when all four fields decode to 0; any nonzero field, for
        // example driverUnlocked being 1, makes doorLock false.
        if (rearLeftUnlocked == 0 && rearRightUnlocked == 0 && driverUnlocked == 0 && reserved == 0) {
            this.doorLock = true;
        } else {
            this.doorLock = false;
        }
    }
}
