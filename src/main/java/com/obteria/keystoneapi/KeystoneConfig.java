package com.obteria.keystoneapi;

/**
 * Each Keystone error code is this offset plus a fixed suffix, e.g. 2400 + 113 = 2513.
 */
final public class KeystoneConfig {
    /**
     * Base value of the Keystone error codes
     */
    public static final int ERROR_OFFSET = 2400;
}
