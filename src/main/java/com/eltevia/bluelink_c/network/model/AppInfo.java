/*
 * Holds application details sent with requests: a firm code, an OS type and a software version,
 * with plain accessors.
 */
package com.eltevia.bluelink_c.network.model;

public class AppInfo {

    private String firmCode;
    /**
     * osType starts at 2 unless setOsType replaces it. Both string fields start null.
     */
    private int osType = 2;
    private String swVer;

    public String getFirmCode() {
        return firmCode;
    }

    public int getOsType() {
        return osType;
    }

    public String getSwVer() {
        return swVer;
    }

    public void setFirmCode(String firmCode) {
        this.firmCode = firmCode;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public void setSwVer(String swVer) {
        this.swVer = swVer;
    }

}
