/*
 * Builds Gen2 server URLs and HTTP method types from network action codes. The constructor copies
 * the TMS server base URL from AppConfig once. getUrl appends the action code's relative path to
 * that base, and getHttpMethodType passes the action code's type through unchanged. Both methods
 * pass 1 to the action code's accessors, and the class keeps no other state apart from the last
 * method type it returned.
 */
package com.eltevia.bluelink_c.network.gen2;

import android.text.TextUtils;

import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.custom.log.LOG;
import com.eltevia.bluelink_c.model.INetworkActionCode;
import com.eltevia.bluelink_c.network.UrlManager;
import com.eltevia.bluelink_c.util.LogUtils;

public class Gen2UrlManager implements UrlManager {

    private String SERVER_URL;

    protected int httpType = -1;

    public Gen2UrlManager() {
        LOG.debug("Gen2UrlManager() >> Create URL Manager ");

        SERVER_URL = AppConfig.ServerUrl.TMS_URL;
    }

    @Override
    public int getHttpMethodType(INetworkActionCode actionCode) {
        // Stores the result in httpType before returning it, so the field always holds the type
        // from the most recent call, or -1 if there has been none.
        httpType = actionCode.getHttpMethodType(1);
        LOG.debug("getHttpMethodType() >> type = " + httpType);
        return httpType;
    }


    @Override
    public String getUrl(INetworkActionCode actionCode) {

        String url = null;

        // A null or empty path leaves url null instead of producing the bare base URL. Callers
        // must handle a null return.
        if (!TextUtils.isEmpty(actionCode.getUrl(1))) {
            url = SERVER_URL + actionCode.getUrl(1);
        }

        LOG.debug("getUrl() >> url = " + url);
        LogUtils.logcat(Gen2UrlManager.class.getSimpleName(), "GEN 2 호출 url : " + url);
        return url;
    }


}
