/*
 * Adds a public list of NewCarInfo entries, also reachable through a getter and setter, to what
 * DkcCommonResponse holds.
 */
package com.eltevia.bluelink_c.network.model;

import java.util.List;

public class CarInfoResponse extends DkcCommonResponse {
    public List<NewCarInfo> carList;

    public List<NewCarInfo> getCarList() {
        return this.carList;
    }

    public void setCarList(List<NewCarInfo> carList) {
        this.carList = carList;
    }
}
