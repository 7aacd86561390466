package com.obteria.keystoneapi;

import android.util.Log;

/**
 * KeystoneException is thrown when an error is encountered, passing an error
 * code.
 * It is unchecked: the native library and the SDK internals throw it (and its subclasses) from
 * calls that do not declare it, and callers catch it wherever it may arrive.
 */
public class KeystoneException extends RuntimeException {
    private static final String TAG = KeystoneException.class.getSimpleName();
    /**
     * error type. Defined as private and cannot be set by user, but still have
     * getter for it.
     */
    private KeystoneErrorType errorType;
    /**
     * Customized object returned to the user
     */
    private Object obj;

    /**
     * The constructor
     *
     * @param errorType the error type which is defined in {@link KeystoneErrorType}
     */
    public KeystoneException(KeystoneErrorType errorType) {
        // For KEYSTONE_INVALID_PARAMETER the message reads "Error: code: 2513, message: invalid
        // parameter."
        super(String.format("%s.", errorType));
        this.errorType = errorType;
        log();
    }

    /**
     * The constructor
     *
     * @param errorType {@link KeystoneErrorType}
     * @param detail    a customized message
     */
    public KeystoneException(KeystoneErrorType errorType, String detail) {
        // The message starts with a space, and a period is added after the detail.
        super(String.format(" %s, Detail: %s.", errorType, detail));
        this.errorType = errorType;
        log();
    }

    /**
     * The constructor
     *
     * @param e an Exception
     */
    public KeystoneException(Exception e) {
        // The cause's message is appended with no separator, and the cause itself is not kept. e
        // must not be null.
        super(KeystoneErrorType.KEYSTONE_INTERNAL_ERROR.toString() + e.getMessage());
        this.errorType = KeystoneErrorType.KEYSTONE_INTERNAL_ERROR;
        log();
    }

    /**
     * The constructor
     *
     * @param detail customized error message
     */
    public KeystoneException(String detail) {
        super(String.format(" %s, Detail: %s.", KeystoneErrorType.KEYSTONE_INTERNAL_ERROR, detail));
        this.errorType = KeystoneErrorType.KEYSTONE_INTERNAL_ERROR;
        log();
    }

    /**
     * The log error
     */
    private void log() {
        // Every constructor calls this, so each instance is logged with its stack trace as soon as
        // it is created, whether or not it is thrown. Subclass toString overrides already apply
        // here.
        Log.e(TAG, this.toString());
        this.printStackTrace();
    }

    /**
     * return the error code
     *
     * @return int
     */
    public int getErrorCode() {
        return errorType.getValue();
    }

    /**
     * return the error type
     *
     * @return errorType
     */
    public KeystoneErrorType getErrorType() {
        return errorType;
    }

    /**
     * Get the object
     */
    public Object getObject() {
        return obj;
    }

    /**
     * Set the object.
     */
    public void setObject(Object obj) {
        this.obj = obj;
    }
}
