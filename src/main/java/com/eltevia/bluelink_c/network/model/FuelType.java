package com.eltevia.bluelink_c.network.model;

/**
 * Lists six fuel kinds with NONE first, so NONE has ordinal zero.
 */
public enum FuelType
{
	NONE,
	GASOLINE,
	DIESEL,
	LPG,
	PLUGIN_HIBRID,
	EV,
 ;
}
