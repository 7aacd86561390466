/*
 * Per-request HTTP callback that keeps its owning client and the request kind. It runs each
 * successful body through handleResponse on the main thread, and turns each failure into an empty
 * result with a numeric code.
 */
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.http.HttpClient;

class HttpResultCallback extends HttpClient.ProtoResultCallback {

    final CloudSearchClient owner;
    final int requestType;

    HttpResultCallback(CloudSearchClient client, int searchType) {
        owner = client;
        requestType = searchType;
    }

    @Override
    public void onSuccess(String response) {
        // Stored on the callback's thread, before any posting, so lastResponse may change before a
        // posted handleResponse runs.
        owner.lastResponse = response;
        if (owner.isMainThread()) {
            owner.handleResponse(requestType, response);
        } else {
            owner.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    owner.handleResponse(requestType, response);
                }
            });
        }
    }

    @Override
    public void onFailed(HttpClient.HttpStateError error) {
        // NETWORK_ERROR maps to -3 and every other error to 1, the same code handleResponse uses
        // for unparseable JSON.
        owner.notifyResult(requestType,
                error == HttpClient.HttpStateError.NETWORK_ERROR
                        ? -3
                        : 1);
    }
}
