/*
 * Four asset connection states, listed from disconnected through connecting and connected to
 * authenticated.
 */
package com.obteria.keystoneapi.models;

public enum ConnectionState {
	ASSET_DISCONNECTED, ASSET_CONNECTING, ASSET_CONNECTED, ASSET_AUTHENTICATED
}
