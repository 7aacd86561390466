/*
 * Plain holder pairing a list of car ids with device and user identifiers.
 */
package com.eltevia.bluelink_c.network.model;

import java.util.List;

public class SendCarIdIDsRequest
{
    public List<String> carIds;
    public String deviceId;
    public String userId;
    public String userUid;
}
