// Stand-in for the phone's HTTP stack on the JVM host: plain-http connections that also accept PATCH.
package keystonenative;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Android's HttpURLConnection sends PATCH (the key SDK patches /sessions/{id}); the JDK's refuses
 * it. install() makes every plain-http URL open a connection that sends its request through
 * java.net.http.HttpClient, any method included. Call it once per JVM before the SDK's first
 * request; https keeps the JDK's own handler.
 */
public final class HttpPatchSupport {
    private static boolean installed;

    private HttpPatchSupport() {
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) {
                return new Connection(u);
            }
        } : null);
        installed = true;
    }

    static final class Connection extends HttpURLConnection {
        private static final java.util.Set<String> RESTRICTED = java.util.Set.of("connection", "content-length", "expect", "host", "upgrade");
        private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private HttpResponse<byte[]> response;

        Connection(URL u) {
            super(u);
        }

        @Override
        public void setRequestMethod(String method) {
            this.method = method;
        }

        @Override
        public OutputStream getOutputStream() {
            return body;
        }

        @Override
        public void connect() {
            // the request goes out on the first read (send); until then its headers stay readable,
            // which URLConnection refuses once connected is set
        }

        private HttpResponse<byte[]> send() throws IOException {
            if (response == null) {
                try {
                    HttpRequest.Builder b = HttpRequest.newBuilder(url.toURI());
                    if (getConnectTimeout() > 0) {
                        b.timeout(Duration.ofMillis(Math.max(getConnectTimeout(), 30000)));
                    }
                    for (Map.Entry<String, List<String>> h : getRequestProperties().entrySet()) {
                        if (h.getKey() == null || RESTRICTED.contains(h.getKey().toLowerCase(java.util.Locale.ROOT))) {
                            continue; // HttpClient sets these itself and refuses them (the legacy API sends "connection: close")
                        }
                        for (String v : h.getValue()) {
                            b.header(h.getKey(), v);
                        }
                    }
                    byte[] data = body.toByteArray();
                    b.method(method, data.length > 0 || doOutput
                            ? HttpRequest.BodyPublishers.ofByteArray(data) : HttpRequest.BodyPublishers.noBody());
                    response = CLIENT.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
                    connected = true;
                    responseCode = response.statusCode();
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException(e);
                }
            }
            return response;
        }

        @Override
        public int getResponseCode() throws IOException {
            return send().statusCode();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            HttpResponse<byte[]> r = send();
            if (r.statusCode() >= 400) {
                throw new IOException("HTTP " + r.statusCode() + " for " + url);
            }
            return new ByteArrayInputStream(r.body());
        }

        @Override
        public InputStream getErrorStream() {
            return response != null && response.statusCode() >= 400 ? new ByteArrayInputStream(response.body()) : null;
        }

        @Override
        public String getHeaderField(String name) {
            try {
                return send().headers().firstValue(name).orElse(null);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            try {
                return send().headers().map();
            } catch (IOException e) {
                return Map.of();
            }
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
