/*
 * Declares no members of its own; its data comes from DkcCommonResponse.
 */
package com.eltevia.bluelink_c.network.model;

public class SendSmsResponse extends DkcCommonResponse {
}
