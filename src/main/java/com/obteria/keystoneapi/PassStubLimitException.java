/*
 * Public exception tagged KEYSTONE_PASS_STUB_LIMIT. Because the constructor is private, only code
 * in this package can obtain one, through create.
 */
package com.obteria.keystoneapi;

public class PassStubLimitException extends KeystoneException {

	private PassStubLimitException() {
		super(
				KeystoneErrorType.KEYSTONE_PASS_STUB_LIMIT,
				"The Pass Stub Limit has been reached. Warning: Do not use this for release");
	}

	static PassStubLimitException create() {
		return new PassStubLimitException();
	}

	@Override
	public String toString() {
		// With no message the result is the bare superclass name; otherwise it is that name, a
		// colon and the message.
		final String msg = getLocalizedMessage();
		final String detailMessage = PassStubLimitException.class.getSuperclass().getName();
		return (msg == null) ? detailMessage : (detailMessage + ": " + msg);
	}
}
