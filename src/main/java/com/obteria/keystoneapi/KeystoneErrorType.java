/*
 * Lists the Keystone result kinds, each pairing a numeric code with a default message. Success is
 * 0, and every error code is ERROR_OFFSET plus a fixed step. toString renders both parts, and
 * KeystoneException builds its messages from that text, so the code and message travel inside each
 * exception.
 */
package com.obteria.keystoneapi;

public enum KeystoneErrorType {
    // @formatter:off

    KEYSTONE_OK (0, "success"),
    /**
     * Sits exactly at the base, so its code is 2400.
     */
    KEYSTONE_INTERNAL_ERROR                 (KeystoneConfig.ERROR_OFFSET + 0,   "internal error"),
    /**
     * Codes count up from the base, here 2400 + 101 = 2501.
     */
    KEYSTONE_UNABLE_TO_CONNECT              (KeystoneConfig.ERROR_OFFSET + 101, "unable to connect"),
    KEYSTONE_TIMEOUT                        (KeystoneConfig.ERROR_OFFSET + 102, "time out"),
    KEYSTONE_CORRUPTED_DATA                 (KeystoneConfig.ERROR_OFFSET + 103, "corrupted data"),
    KEYSTONE_INVALID_URL                    (KeystoneConfig.ERROR_OFFSET + 104, "invalid URL"),
    KEYSTONE_INVALID_RESPONSE               (KeystoneConfig.ERROR_OFFSET + 105, "invalid response"),
    KEYSTONE_INVALID_HTTP_METHOD            (KeystoneConfig.ERROR_OFFSET + 106, "invalid HTTP method"),
    KEYSTONE_INVALID_REQUEST_BODY           (KeystoneConfig.ERROR_OFFSET + 107, "invalid request body"),
    KEYSTONE_DEVICE_NOT_REGISTERED          (KeystoneConfig.ERROR_OFFSET + 108, "device not registered"),
    KEYSTONE_INVALID_ACTION                 (KeystoneConfig.ERROR_OFFSET + 109, "invalid action"),
    KEYSTONE_OPERATION_CANCELED             (KeystoneConfig.ERROR_OFFSET + 110, "operation canceled"),
    KEYSTONE_SESSION_EXPIRED                (KeystoneConfig.ERROR_OFFSET + 111, "session expired"),
    KEYSTONE_SYNC_WITH_CLOUD                (KeystoneConfig.ERROR_OFFSET + 112, "need sync up with cloud"),
    KEYSTONE_INVALID_PARAMETER              (KeystoneConfig.ERROR_OFFSET + 113, "invalid parameter"),
    KEYSTONE_ASSET_NOT_AUTHENTICATED        (KeystoneConfig.ERROR_OFFSET + 114, "asset not authenticated"),
    KEYSTONE_UNAVAILABLE_BLUETOOTH          (KeystoneConfig.ERROR_OFFSET + 115, "bluetooth is not available"),
    KEYSTONE_KEY_NOT_ACTIVE                 (KeystoneConfig.ERROR_OFFSET + 116, "Mobile and asset key will be active in future"),
    KEYSTONE_KEY_EXPIRED                    (KeystoneConfig.ERROR_OFFSET + 117, "Mobile and asset key is expired"),
    KEYSTONE_KEY_REVOKED                    (KeystoneConfig.ERROR_OFFSET + 118, "Current key is revoked"),
    KEYSTONE_INVALID_TOKEN                  (KeystoneConfig.ERROR_OFFSET + 119, "invalid token"),
    KEYSTONE_BLE_SCAN_FAILED                (KeystoneConfig.ERROR_OFFSET + 120, "bluetooth scan failed"),
    KEYSTONE_OPERATING_ENVIRONMENT_ERROR    (KeystoneConfig.ERROR_OFFSET + 121, "operating environment error"),
    KEYSTONE_DEVICE_NOT_AUTHORIZED          (KeystoneConfig.ERROR_OFFSET + 122, "Current device is not authorized"),
    PASSIVE_ACTION_ERROR                    (KeystoneConfig.ERROR_OFFSET + 123, "Passive action challenge processing failed"),
    KEYSTONE_PASS_STUB_LIMIT                (KeystoneConfig.ERROR_OFFSET + 124, "Pass stub limit has been reached"),

    /**
     * Step 125 is skipped, so no constant has code 2525.
     */
    KEYSTONE_OWNER_AUTH_FAILED              (KeystoneConfig.ERROR_OFFSET + 126, "Owner auth failed"),
    KEYSTONE_OWNER_AUTHCODE_EXPIRED         (KeystoneConfig.ERROR_OFFSET + 127, "Owner auth code expired"),
    KEYSTONE_OWNER_AUTH_NOT_ALLOWED         (KeystoneConfig.ERROR_OFFSET + 128, "Owner auth not allowed"),

    /**
     * Step 129 is skipped as well, so 2529 has no constant.
     */
    KEYSTONE_BLE_REMOVE_PAIRING_DATA        (KeystoneConfig.ERROR_OFFSET + 130, "Remove BLE pairing data"),
    KEYSTONE_BLE_ERROR                      (KeystoneConfig.ERROR_OFFSET + 131, "BLE error");

    // @formatter:on

    private int code;
    /**
     * Not final because withMessage overwrites it.
     */
    private String message;

    private KeystoneErrorType(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * KeystoneException.getErrorCode returns this value for its stored type.
     */
    final public int getValue() {
        return code;
    }

    @Override
    final public String toString() {
        // For KEYSTONE_KEY_EXPIRED this yields "Error: code: 2517, message: Mobile and asset key
        // is expired".
        return String.format("Error: code: %d, message: %s", code, message);
    }

    /**
     * Customize the error message
     */
    @Deprecated
    final public KeystoneErrorType withMessage(String message) {
        // Each constant is a single shared instance, so the new text shows up in every later
        // toString of that constant, including messages of exceptions built afterwards.
        this.message = message;
        return this;
    }
}
