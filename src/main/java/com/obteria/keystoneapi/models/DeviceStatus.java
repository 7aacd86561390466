/*
 * Status values that Device and DeviceInfo carry: Registered, Authorized and Deregistered.
 */
package com.obteria.keystoneapi.models;

public enum DeviceStatus {
	Registered, Authorized, Deregistered
}
