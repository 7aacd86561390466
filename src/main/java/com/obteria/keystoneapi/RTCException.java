/*
 * Exception tagged KEYSTONE_SYNC_WITH_CLOUD that carries a caller-supplied object, which create
 * attaches through setObject.
 */
package com.obteria.keystoneapi;

public class RTCException extends KeystoneException {

	private RTCException(Object object) {
		super(KeystoneErrorType.KEYSTONE_SYNC_WITH_CLOUD, "Please connect to server");
		setObject(object);
	}

	static RTCException create(Object object) {
		return new RTCException(object);
	}

	@Override
	public String toString() {
		final String msg = getLocalizedMessage();
		final String detailMessage = RTCException.class.getSuperclass().getName();
		// Reports the superclass name, not RTCException, ahead of the message.
		return (msg == null) ? detailMessage : (detailMessage + ": " + msg);
	}
}
