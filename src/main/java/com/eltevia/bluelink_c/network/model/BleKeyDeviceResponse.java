/*
 * Holds the list of BLE key devices from a sharing request response. The list is null until set,
 * and the setter stores the given reference without copying it.
 */
package com.eltevia.bluelink_c.network.model;

import java.util.List;

public class BleKeyDeviceResponse extends DkcCommonResponse {

    private List<BleKeyDevice> requestSharingList;


    public List<BleKeyDevice> getRequestSharingList() {
        return requestSharingList;
    }


    public void setRequestSharingList(List<BleKeyDevice> deviceInfos) {
        this.requestSharingList = deviceInfos;
    }

}
