// Stand-in for the Baidu map SDK: sends an HTTP GET on a worker thread and reports the body or the failure to the callback on that thread.
package com.baidu.mapapi.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncHttpClient {

    private static final int TIMEOUT_MS = 30000;

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "map-http");
        t.setDaemon(true);
        return t;
    });

    public AsyncHttpClient() {
    }

    /** HTTP 200 gives onSuccess(body); another status SERVER_ERROR, a bad URL REQUEST_ERROR, I/O failure NETWORK_ERROR. */
    public void get(final String url, final HttpClient.ProtoResultCallback callback) {
        WORKERS.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    callback.onFailed(HttpClient.HttpStateError.SERVER_ERROR);
                    return;
                }
                String body;
                try (InputStream in = connection.getInputStream()) {
                    body = readAll(in);
                }
                callback.onSuccess(body);
            } catch (MalformedURLException | IllegalArgumentException e) {
                callback.onFailed(HttpClient.HttpStateError.REQUEST_ERROR);
            } catch (IOException e) {
                callback.onFailed(HttpClient.HttpStateError.NETWORK_ERROR);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
