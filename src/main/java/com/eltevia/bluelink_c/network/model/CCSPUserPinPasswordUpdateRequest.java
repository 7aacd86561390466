/*
 * Bundles a password object and a PIN object with two language strings, dialect and lang. Each
 * value is kept as given and has a plain getter and setter.
 */
package com.eltevia.bluelink_c.network.model;

public class CCSPUserPinPasswordUpdateRequest {
    private String dialect;
    private String lang;
    private CCSPPassword password;
    private CCSPPin pin;

    public String getDialect() {
        return this.dialect;
    }

    public String getLang() {
        return this.lang;
    }

    public CCSPPassword getPassword() {
        return this.password;
    }

    public CCSPPin getPin() {
        return this.pin;
    }

    public void setDialect(String dialect) {
        this.dialect = dialect;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * The password and pin objects are stored by reference, so later changes to them show up in
     * this request.
     */
    public void setPassword(CCSPPassword password) {
        this.password = password;
    }

    public void setPin(CCSPPin pin) {
        this.pin = pin;
    }
}
