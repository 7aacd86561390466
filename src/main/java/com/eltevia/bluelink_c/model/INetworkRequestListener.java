/*
 * Declares a listener type with no methods, so implementing it requires nothing.
 */
package com.eltevia.bluelink_c.model;

public interface INetworkRequestListener
{
}
