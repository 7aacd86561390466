/*
 * Contract that turns a network action code into its request URL and HTTP method type.
 */
package com.eltevia.bluelink_c.network;

import com.eltevia.bluelink_c.model.INetworkActionCode;

public interface UrlManager {

    public String getUrl(INetworkActionCode action);

    public int getHttpMethodType(INetworkActionCode action);

}
