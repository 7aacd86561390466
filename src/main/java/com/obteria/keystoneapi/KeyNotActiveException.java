package com.obteria.keystoneapi;

/**
 * Carries KEYSTONE_KEY_NOT_ACTIVE, code 2516, and is created only through create().
 */
public class KeyNotActiveException extends KeystoneException {

    private KeyNotActiveException() {
        super(KeystoneErrorType.KEYSTONE_KEY_NOT_ACTIVE,
                "Mobile and asset key will be active in future.");
    }

    /**
     * Factory method
     *
     * @return a new {@link KeyNotActiveException}
     */
    static KeyNotActiveException create() {
        return new KeyNotActiveException();
    }

    @Override
    public String toString() {
        String s = getLocalizedMessage();
        // Prints under the superclass name, as "com.obteria.keystoneapi.KeystoneException: " plus
        // the message.
        String name = KeyNotActiveException.class.getSuperclass().getName();
        return (s == null) ? name : (name + ": " + s);
    }

}
