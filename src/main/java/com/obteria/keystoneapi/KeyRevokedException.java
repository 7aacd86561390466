package com.obteria.keystoneapi;

/**
 * Carries KEYSTONE_KEY_REVOKED, code 2518, and is created only through create().
 */
public class KeyRevokedException extends KeystoneException {

    private KeyRevokedException() {
        super(KeystoneErrorType.KEYSTONE_KEY_REVOKED,
                "Mobile and asset key is revoked.");
    }

    /**
     * Factory method
     *
     * @return a new {@link KeyRevokedException}
     */
    static KeyRevokedException create() {
        return new KeyRevokedException();
    }

    @Override
    public String toString() {
        String s = getLocalizedMessage();
        // Prints under the superclass name, as "com.obteria.keystoneapi.KeystoneException: " plus
        // the message.
        String name = KeyRevokedException.class.getSuperclass().getName();
        return (s == null) ? name : (name + ": " + s);
    }

}
