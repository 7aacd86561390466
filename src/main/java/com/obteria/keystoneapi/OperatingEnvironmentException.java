/*
 * Package-private exception tagged KEYSTONE_OPERATING_ENVIRONMENT_ERROR. It can only be built
 * through the static create factory, because the constructor is private.
 */
package com.obteria.keystoneapi;

class OperatingEnvironmentException extends KeystoneException {

	private OperatingEnvironmentException(){
		super(KeystoneErrorType.KEYSTONE_OPERATING_ENVIRONMENT_ERROR, "Operating environment error");
	}

	static OperatingEnvironmentException create(){
		return new OperatingEnvironmentException();
	}

	@Override
	public String toString(){
		final String msg = getLocalizedMessage();
		// Takes the superclass name, so the text names KeystoneException rather than this
		// subclass, followed by a colon and the message.
		final String detailMessage = OperatingEnvironmentException.class.getSuperclass().getName();
		return (msg == null) ? detailMessage : (detailMessage + ": " + msg);
	}
}
