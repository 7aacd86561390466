/*
 * Builds a GET URL for one of three cloud queries, sends it through one shared async HTTP client,
 * and turns the JSON reply into a listener callback. Each public search method sets searchType and
 * tokenEnabled, then buildRequestUrl appends the token, the phone info and a signature.
 * sendRequest hands searchType to a new HttpResultCallback, which later calls handleResponse or
 * notifyResult with that saved kind. Every listener call runs while holding lock, the same lock
 * that setCloudListener takes to swap the listener.
 */
package com.baidu.platform.comjni.map.cloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.http.AsyncHttpClient;
import com.baidu.mapapi.http.HttpClient;
import com.baidu.mapsdkplatform.comjni.util.AppMD5;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one of three cloud queries over HTTP and hands the parsed result to the listener on the
 * main thread. Each request's callback carries the kind it was sent as.
 */
public class CloudSearchClient implements ICloudCenter {

    // 10001 = cloud search, 10002 = detail search, 10003 = reverse geocoding
    private int searchType;
    /**
     * Read under lock on each delivery and replaced under the same lock by setCloudListener.
     */
    private CloudListener listener;
    /**
     * True only for reverse geocoding, the one query that gets a token parameter.
     */
    private boolean tokenEnabled = true;
    /**
     * Nothing in this class changes it, so each built URL gets a sign parameter.
     */
    private boolean signEnabled = true;
    /**
     * One client instance serves every request this object sends.
     */
    private AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Raw body of the latest successful reply, written by the callback before the reply is
     * dispatched.
     */
    String lastResponse;
    /**
     * Lets a callback on another thread move response handling onto the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A reentrant lock, so a listener that calls setCloudListener from inside a callback on the
     * same thread does not deadlock.
     */
    protected final Lock lock = new ReentrantLock();

    @Override
    public void setCloudListener(CloudListener cloudListener) {
        lock.lock();
        listener = cloudListener;
        lock.unlock();
    }

    @Override
    public boolean searchCloud(String searchParams) {
        // searchType and tokenEnabled must be set before buildRequestUrl. It reads tokenEnabled,
        // and it reports a token failure to notifyResult with searchType.
        searchType = 10001;
        tokenEnabled = false;
        return sendRequest(buildRequestUrl(searchParams));
    }

    @Override
    public boolean searchDetail(String uid) {
        // The uid goes to buildRequestUrl unchanged, so it has to be the whole request URL with
        // its query, just like the other queries' parameters.
        searchType = 10002;
        tokenEnabled = false;
        return sendRequest(buildRequestUrl(uid));
    }

    @Override
    public boolean reverseGeocode(String searchParams) {
        searchType = 10003;
        tokenEnabled = true;
        return sendRequest(buildRequestUrl(searchParams));
    }

    private boolean sendRequest(String url) {
        // Null comes from empty or null input, which reports nothing, or from a missing token,
        // where the listener has already received code -4 before this false is returned.
        if (url == null) {
            return false;
        }
        // The kind is saved into the callback now, so the reply is dispatched as this request's
        // kind even if a later search overwrites searchType.
        httpClient.get(url, new HttpResultCallback(this, searchType));
        return true;
    }

    private String buildRequestUrl(String serviceUrl) {
        // Returns null without calling the listener, so the caller sees only the false return.
        if (serviceUrl == null || serviceUrl.equals(""))
            return null;

        // 获取授权token
        String token = HttpClient.getAuthToken();
        // The -4 result is delivered at once on the calling thread, with an empty result object.
        if (token == null) {
            notifyResult(searchType, -4);
            return null;
        }

        // 在URL中添加授权token
        String fullUrl = tokenEnabled
                ? serviceUrl +"&token="+ AppMD5.encodeUrlParamsValue(token)
                : serviceUrl;

        // 在URL中添加手机信息
        fullUrl += HttpClient.getPhoneInfo();

        // The signature covers the encoded query of the URL that already holds the token and the
        // phone info, and is appended last so it is not part of its own input; for "u?q=a&token=t"
        // the signed text starts "q=a&token=t".
        return signEnabled
                ? fullUrl +"&sign="+ AppMD5.getSignMD5String(
                Uri.parse(fullUrl).buildUpon().build().getEncodedQuery())
                : fullUrl;
    }

    /**
     * Dispatches on the kind of the request that the response answers. Unparseable JSON is
     * printed and reported as an empty result with code 1. A result whose own parse fails is still delivered, with
     * whatever status was read.
     */
    final void handleResponse(int requestType, String response) {
        JSONObject container;
        try {
            container = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(requestType, 1);
            return;
        }
        switch (requestType) {
            case 10001:
                CloudSearchResult searchResult = new CloudSearchResult();
                try {
                    searchResult.parseFromJSON(container);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                lock.lock();
                try {
                    // The status passed is the one parseFromJSON stored, so a failed parse can
                    // leave it at the result's default.
                    listener.onGetSearchResult(searchResult, searchResult.status);
                } finally {
                    lock.unlock();
                }
                break;
            case 10003:
                CloudRgcResult rgcResult = new CloudRgcResult();
                try {
                    rgcResult.parseFromJSON(container);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                lock.lock();
                try {
                    listener.onGetCloudRgcResult(rgcResult, rgcResult.status);
                } finally {
                    lock.unlock();
                }
                break;
            case 10002:
                DetailSearchResult detailResult = new DetailSearchResult();
                try {
                    detailResult.parseFromJSON(container);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                lock.lock();
                try {
                    listener.onGetDetailSearchResult(detailResult, detailResult.status);
                } finally {
                    lock.unlock();
                }
                break;
            // Kinds other than the three search codes produce no callback.
            default:
                break;
        }
    }

    /**
     * Delivers an empty result of the given request kind carrying the given code. Before any
     * search, the kind is 0 and nothing is delivered.
     */
    void notifyResult(int requestType, int statusCode) {
        // No thread switch happens here, so onFailed results reach the listener on whatever thread
        // the HTTP client calls back on.
        switch (requestType) {
            case 10001:
                lock.lock();
                try {
                    listener.onGetSearchResult(
                            new CloudSearchResult(),
                            statusCode);
                } finally {
                    lock.unlock();
                }
                break;
            case 10003:
                lock.lock();
                try {
                    listener.onGetCloudRgcResult(
                            new CloudRgcResult(),
                            statusCode);
                } finally {
                    lock.unlock();
                }
                break;
            case 10002:
                lock.lock();
                try {
                    listener.onGetDetailSearchResult(
                            new DetailSearchResult(),
                            statusCode);
                } finally {
                    lock.unlock();
                }
                break;
            default:
                break;
        }
    }

    final boolean isMainThread() {
        // A thread without a looper gets null here, so it is not treated as the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
