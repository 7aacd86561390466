/*
 * Lists the two device filter values, own and all.
 */
package com.obteria.keystoneapi.util;

public enum DeviceFilter { own, all }
