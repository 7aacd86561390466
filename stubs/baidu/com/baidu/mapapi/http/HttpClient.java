// Stand-in for the Baidu map SDK: the HTTP helpers' shared parts (session token, phone info for URLs, result callback and error kinds).
package com.baidu.mapapi.http;

import android.os.Build;

import com.baidu.mapsdkplatform.comjni.util.AppMD5;

import java.util.UUID;

public class HttpClient {

    public enum HttpStateError {
        NETWORK_ERROR,
        REQUEST_ERROR,
        SERVER_ERROR
    }

    /** Receives the body of a successful answer, or why there was none. */
    public abstract static class ProtoResultCallback {

        public ProtoResultCallback() {
        }

        public abstract void onSuccess(String response);

        public abstract void onFailed(HttpStateError error);
    }

    /** The stand-in has no key server: it makes one session token per process. */
    private static final String AUTH_TOKEN = UUID.randomUUID().toString();

    public static String getAuthToken() {
        return AUTH_TOKEN;
    }

    /** Query parameters that describe the phone, each starting with '&'. */
    public static String getPhoneInfo() {
        return "&os=android&sv=" + Build.VERSION.SDK_INT
                + "&mb=" + AppMD5.encodeUrlParamsValue(String.valueOf(Build.MODEL));
    }
}
