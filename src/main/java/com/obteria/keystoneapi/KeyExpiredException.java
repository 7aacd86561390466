package com.obteria.keystoneapi;

/**
 * Carries KEYSTONE_KEY_EXPIRED, code 2517, and is created only through create().
 */
public class KeyExpiredException extends KeystoneException {

    private KeyExpiredException() {
        super(KeystoneErrorType.KEYSTONE_KEY_EXPIRED,
                "Mobile and asset key is expired.");
    }

    /**
     * Factory method
     *
     * @return a new {@link KeyExpiredException}
     */
    static KeyExpiredException create() {
        return new KeyExpiredException();
    }

    @Override
    public String toString() {
        String s = getLocalizedMessage();
        // Prints under the superclass name, as "com.obteria.keystoneapi.KeystoneException: " plus
        // the message.
        String name = KeyExpiredException.class.getSuperclass().getName();
        return (s == null) ? name : (name + ": " + s);
    }

}
