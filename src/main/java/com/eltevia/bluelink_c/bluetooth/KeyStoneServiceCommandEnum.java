package com.eltevia.bluelink_c.bluetooth;

/**
 * Key services that KeystoneManager sends as actions to the car.
 */
public enum KeyStoneServiceCommandEnum {
    COMMAND_ACTIVE_PSD_OPEN,
    COMMAND_ACTIVE_PSD_CLOSE
}
