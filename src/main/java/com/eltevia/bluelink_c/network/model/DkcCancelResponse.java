package com.eltevia.bluelink_c.network.model;

/**
 * Adds nothing to DkcCommonResponse; it serves as a distinct response type.
 */
public class DkcCancelResponse extends DkcCommonResponse {

}
