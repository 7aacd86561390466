/*
 * Callback whose single method reports a request's result code, payload and message.
 */
package com.eltevia.bluelink_c.model;

public interface IProtocolRequestListener
{
	public void onComplete(int resultCode, Object param, String message);
}
