package com.eltevia.bluelink_c.network.model;

/**
 * One entry of BleKeyDeviceResponse's list. No field of it is read in the app.
 */
public class BleKeyDevice {
}
