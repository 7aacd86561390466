package com.eltevia.bluelink_c.ble;

/**
 * Adapter type of BaseActivity's unused policyAdapter field; nothing in the app builds or calls
 * it, so it has no members.
 */
public class ActionListAdapter {
}
