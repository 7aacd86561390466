/*
 * Contract for a network backend: build the headers for an action, run it with a listener for the
 * outcome, then read the result, cancel or release.
 */
package com.eltevia.bluelink_c.network;

import android.content.Context;

import com.eltevia.bluelink_c.model.INetworkActionCode;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface NetworkManager {

    /**
     * Codes for the HTTP method; only these three values are defined.
     */
    public final static int HTTP_POST = 0;
    public final static int HTTP_GET = 1;
    public final static int HTTP_DELETE = 2;

    public Map<String, String> makeHttpHeader(Context context, INetworkActionCode nac, JSONObject data) throws JSONException;

    public void request(Context context, INetworkActionCode networkActionCode, JSONObject data, GeneralListener listener);

    public void cancel();

    public void release();

    public String getResult();
}
