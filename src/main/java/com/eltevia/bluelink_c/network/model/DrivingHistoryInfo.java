package com.eltevia.bluelink_c.network.model;

/**
 * Holds one driving-history record of integer power and distance figures and derives percentage
 * shares and an efficiency figure from them. getPowerConsumption picks the base: totalPwrCsp when
 * motorPwrCsp is positive, otherwise the sum of the climate, edpwr and battery figures. The share
 * methods divide by that base and round up, and getBatteryRadio takes what the other three shares
 * leave of 100.
 */
public class DrivingHistoryInfo extends BaseModel {
    private int batteryMgPwrCsp;
    private int calculativeOdo;
    private int climatePwrCsp;
    private int drivingPeriod;
    private String drivingdate;
    private int edpwrCsp;
    private int motorPwrCsp;
    private int regenPwr;
    private int totalPwrCsp;

    public int getBatteryMgPwrCsp() {
        return this.batteryMgPwrCsp;
    }

    /**
     * Example: motor 6000, total 10000, climate 1000 and edpwr 500 give 100 - 60 - 10 - 5 = 25;
     * because each share is rounded up, the remainder absorbs that rounding.
     */
    public int getBatteryRadio() {
        return 100 - getDrivingEnergyRatio() - getClimateRadio() - getElectricRadio();
    }

    public int getCalculativeOdo() {
        return this.calculativeOdo;
    }

    public int getClimatePwrCsp() {
        return this.climatePwrCsp;
    }

    public int getClimateRadio() {
        float powerConsumption = getPowerConsumption();
        // A zero base returns 0 instead of dividing by zero.
        if (powerConsumption == 0.0F) {
            return 0;
        }
        return (int) Math.ceil(this.climatePwrCsp * 100.0F / powerConsumption);
    }

    public int getDrivingEnergyRatio() {
        // Divides by totalPwrCsp directly, not by getPowerConsumption; without a positive motor
        // figure the share is 0.
        if (motorPwrCsp > 0) {
            return (int) Math.ceil(motorPwrCsp * 100.0F / totalPwrCsp);
        }
        return 0;
    }

    public int getDrivingPeriod() {
        return this.drivingPeriod;
    }

    public String getDrivingdate() {
        return this.drivingdate;
    }

    public int getEdpwrCsp() {
        return this.edpwrCsp;
    }

    public int getElectricRadio() {
        float powerConsumption = getPowerConsumption();
        if (powerConsumption == 0.0F) {
            return 0;
        }
        return (int) Math.ceil(this.edpwrCsp * 100.0F / powerConsumption);
    }

    public int getMotorPwrCsp() {
        return this.motorPwrCsp;
    }

   
    public float getPowerConsumption() {

        if (this.motorPwrCsp > 0) {
            return this.totalPwrCsp;
        }

        return this.climatePwrCsp + this.edpwrCsp + this.batteryMgPwrCsp;
    }

    public float getRatioValue() {
        if (this.getPowerConsumption() == 0.0F) {
            return 0.0F;
        }
        // Distance per thousand power units: calculativeOdo 50 over 10000 / 1000 gives 5.0.
        return calculativeOdo / (getPowerConsumption() / 1000.0F);
    }

    public int getRegenPwr() {
        if (this.regenPwr == 0) {
            return 0;
        }
        // Integer division truncates toward zero, so 2500 gives 2 and 999 gives 0.
        return this.regenPwr / 1000;
    }

    public int getTotalPwrCsp() {
        return this.totalPwrCsp;
    }
    
    public void setBatteryMgPwrCsp(int batteryMgPwrCsp) {
        this.batteryMgPwrCsp = batteryMgPwrCsp;
    }

    public void setCalculativeOdo(int calculativeOdo) {
        this.calculativeOdo = calculativeOdo;
    }

    public void setClimatePwrCsp(int climatePwrCsp) {
        this.climatePwrCsp = climatePwrCsp;
    }

    public void setDrivingPeriod(int drivingPeriod) {
        this.drivingPeriod = drivingPeriod;
    }


    public void setDrivingdate(String drivingDate) {
        this.drivingdate = drivingDate;
    }
    public void setEdpwrCsp(int edpwrCsp) {
        this.edpwrCsp = edpwrCsp;
    }
    public void setMotorPwrCsp(int motorPwrCsp) {
        this.motorPwrCsp = motorPwrCsp;
    }

    public void setRegenPwr(int regenPwr) {
        this.regenPwr = regenPwr;
    }

    public void setTotalPwrCsp(int totalPwrCsp) {
        this.totalPwrCsp = totalPwrCsp;
    }
}
