/*
 * Builds full gen-1 request URLs by prefixing a server base, read once in the constructor, to the
 * action code's relative path. The method code is passed through from the action code unchanged.
 */
package com.eltevia.bluelink_c.network.gen1;

import android.text.TextUtils;

import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.custom.log.LOG;
import com.eltevia.bluelink_c.model.INetworkActionCode;
import com.eltevia.bluelink_c.network.UrlManager;
import com.eltevia.bluelink_c.util.LogUtils;

public class Gen1UrlManager implements UrlManager {

	private String SERVER_URL = null;
	
	public Gen1UrlManager ()
	{
		LOG.debug("Gen1UrlManager() >> Create URL Manager ");
		this.SERVER_URL = AppConfig.ServerUrl.TMS_URL;
	}

	@Override
	public int getHttpMethodType(INetworkActionCode actionCode) {
		// Both methods read the action code with argument 0.
		return actionCode.getHttpMethodType(0);
	}

	@Override
	public String getUrl(INetworkActionCode actionCode) {
		String url = null;

		// If the path is null or empty, the result stays null rather than becoming the bare base.
		// Otherwise the path is appended as is, for example base + "sps/login".
		if (!TextUtils.isEmpty(actionCode.getUrl(0)))
			url = SERVER_URL + actionCode.getUrl(0);
		
		LOG.debug("getUrl() >> url = " + url);
		LogUtils.logcat(Gen1UrlManager.class.getSimpleName(), "GEN 1 호출 url : "+ url);

		return url;
	}
}
