/*
 * Holds an app store's name and URL as plain strings. It declares Serializable itself even though
 * BaseModel already implements it.
 */
package com.eltevia.bluelink_c.network.model;

import java.io.Serializable;

public class AppStoreInfo extends BaseModel implements Serializable {
    private String appStoreNm;
    private String appStoreURL;

    public String getAppStoreNm() {
        return appStoreNm;
    }

    public String getAppStoreURL() {
        return appStoreURL;
    }

    public void setAppStoreNm(String appStoreNm) {
        this.appStoreNm = appStoreNm;
    }

    public void setAppStoreURL(String appStoreURL) {
        this.appStoreURL = appStoreURL;
    }
	
	
}
