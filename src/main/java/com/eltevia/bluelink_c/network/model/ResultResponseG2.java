package com.eltevia.bluelink_c.network.model;

/**
 * Generic response type of the gen2 user-info update. ProtocolManager replaces it with the parsed
 * update result, so no field of it is read.
 */
public class ResultResponseG2 extends BaseModel {
}
