// Stand-in for the app's servers: HTTP helpers shared by the stand-in's dispatchers.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/** Reads requests and writes answers; one instance per exchange. */
final class Http {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final HttpExchange ex;
    final String method;
    final String path;
    final Map<String, String> query;
    private String body;

    Http(HttpExchange ex) {
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase();
        this.path = ex.getRequestURI().getPath();
        this.query = form(ex.getRequestURI().getRawQuery());
    }

    /** A request header, or "" when absent. */
    String header(String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    /** The request body as text, inflated when the client sent it deflate- or gzip-encoded. */
    String body() throws IOException {
        if (body == null) {
            InputStream in = ex.getRequestBody();
            String enc = header("Content-Encoding").toLowerCase();
            if (enc.contains("deflate")) {
                in = new InflaterInputStream(in);
            } else if (enc.contains("gzip")) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toString(StandardCharsets.UTF_8);
        }
        return body;
    }

    /** The body parsed as a JSON object; an empty or non-object body gives an empty object. */
    JsonObject json() throws IOException {
        String b = body().trim();
        if (b.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(b);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** The body parsed as an urlencoded form. */
    Map<String, String> formBody() throws IOException {
        return form(body());
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    void setHeader(String name, String value) {
        if (value != null) {
            ex.getResponseHeaders().set(name, value);
        }
    }

    void send(int code, String contentType, String text) throws IOException {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(code, code == 204 || bytes.length == 0 ? -1 : bytes.length);
        if (code != 204 && bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
    }

    void json(int code, Object body) throws IOException {
        send(code, "application/json;charset=UTF-8", body instanceof String ? (String) body : GSON.toJson(body));
    }

    void empty(int code) throws IOException {
        send(code, null, null);
    }

    void html(int code, String title, String bodyHtml) throws IOException {
        send(code, "text/html;charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>"
                + "<h1>" + esc(title) + "</h1>" + bodyHtml + "</body></html>");
    }

    void redirect(String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(302, "text/html;charset=UTF-8", "<a href=\"" + esc(location) + "\">continue</a>");
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Bearer value of a header ("Bearer x" or "bearer x" gives x; anything else gives ""). */
    String bearer(String headerName) {
        String v = header(headerName).trim();
        if (v.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return v.substring(7).trim();
        }
        return "";
    }
}
