/*
 * Callbacks for a network action: success receives the response text, while error receives only
 * the HTTP code.
 */
package com.eltevia.bluelink_c.network;

import com.eltevia.bluelink_c.model.INetworkActionCode;

public interface GeneralListener {

    void onSuccess(INetworkActionCode nac, int httpResponseCode, String result);
    void onError(INetworkActionCode nac, int httpResponseCode);
}
