/*
 * Extends the common DKC response with the key-sharing requests an owner has received, as a list
 * of BleKeyRequest, null until set.
 */
package com.eltevia.bluelink_c.network.model;

import java.util.List;

public class OwnerReceivedRequestKeyResponse extends DkcCommonResponse
{
    private List<BleKeyRequest> requestSharingList;

    public List<BleKeyRequest> getRequestSharingList()
    {
        return requestSharingList;
    }

    public void setRequestSharingList(List<BleKeyRequest> requestSharingList)
    {
        this.requestSharingList = requestSharingList;
    }
}
