/*
 * Pairs one vehicle status snapshot with its GPS location; both are plain references that stay
 * null until set, and unlike its sibling models the class does not extend BaseModel.
 */
package com.eltevia.bluelink_c.network.model;

public class VehicleStatusInfo {
    private VehicleStatusG2 vehicleStatus;
    private GPSDetailG2 vehicleLocation;

    public GPSDetailG2 getVehicleLocation() {
        return vehicleLocation;
    }

    public VehicleStatusG2 getVehicleStatus() {
        return vehicleStatus;
    }

    public void setVehicleLocation(GPSDetailG2 vehicleLocation) {
        this.vehicleLocation = vehicleLocation;
    }

    public void setVehicleStatus(VehicleStatusG2 vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }
}
