/*
 * Extends the common DKC response with a list of BleKeyMyResponse entries, stored and returned as
 * given and null until set.
 */
package com.eltevia.bluelink_c.network.model;

import java.util.List;

public class MyRequestKeyListResponse extends DkcCommonResponse {
    private List<BleKeyMyResponse> requestSharingList;

    public List<BleKeyMyResponse> getRequestSharingList() {
        return requestSharingList;
    }

    public void setRequestSharingList(List<BleKeyMyResponse> requestSharingList) {
        this.requestSharingList = requestSharingList;
    }
}
