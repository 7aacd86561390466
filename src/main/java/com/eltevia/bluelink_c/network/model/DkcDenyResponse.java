package com.eltevia.bluelink_c.network.model;

/**
 * An empty subclass, so every field it carries comes from DkcCommonResponse.
 */
public class DkcDenyResponse extends DkcCommonResponse {

}
