package com.eltevia.bluelink_c.network.model;

/**
 * One entry of the user's own key requests as the DKC server returns it. It carries the same
 * fields as BleKeyMyRequest, so the list adapter reads it as one.
 */
public class BleKeyMyResponse extends BleKeyMyRequest {
}
