// Stand-in for the app's servers: starts one local HTTP server that answers as all of them.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One plain-http server on localhost, at the port of the "bluelink.server" property (default
 * http://localhost:8480), answering as the account/car API, the digital-key API, the legacy
 * telematics API (/tms), the map host's "send to car" (/map/car/send), the web pages (/web) and
 * the key cloud (/cloud, handled by stubserver.KeyCloud when that class is present).
 * Data comes from stubs/server/data.json; changes stay in memory until stop().
 */
public final class StubServer {
    private static HttpServer server;
    private static ExecutorService executor;
    private static Store store;
    private static HttpHandler cloud;

    private StubServer() {
    }

    /** The address the app uses for every server. */
    public static String baseUrl() {
        String s = System.getProperty("bluelink.server", "http://localhost:8480");
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    /** Starts the server once; later calls do nothing while it runs. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            URI uri = URI.create(baseUrl());
            int port = uri.getPort() > 0 ? uri.getPort() : 80;
            Path file = Paths.get(System.getProperty("user.dir"), "stubs", "server", "data.json");
            store = new Store(file);
            cloud = loadCloud(store.data());
            HttpServer s = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            s.createContext("/", StubServer::dispatch);
            executor = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.start();
            server = s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not start: " + e, e);
        }
    }

    /** Stops the server and forgets every change. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
            store = null;
            cloud = null;
        }
    }

    /** The running server's state (data file contents as changed, tokens, SMS codes, commands). */
    public static synchronized Store store() {
        return store;
    }

    private static HttpHandler loadCloud(JsonObject data) {
        try {
            Class<?> c = Class.forName("stubserver.KeyCloud");
            return (HttpHandler) c.getConstructor(JsonObject.class).newInstance(data);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("stubserver.KeyCloud could not be made: " + e, e);
        }
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        Store st = store;
        HttpHandler cl = cloud;
        Http h = new Http(ex);
        try {
            if (st == null) {
                h.empty(503);
                return;
            }
            String p = h.path;
            if (p.startsWith("/cloud")) {
                if (cl == null) {
                    h.send(404, "text/plain", "no key cloud");
                } else {
                    cl.handle(ex);
                }
                return;
            }
            synchronized (st) {
                if (p.startsWith("/tms/")) {
                    new LegacyApi(st, h).handle();
                } else if (p.startsWith(DkcApi.PREFIX)) {
                    new DkcApi(st, h).handle();
                } else if (p.startsWith("/web") || p.startsWith("/map/") || p.startsWith("/api/v1/user/oauth2/")
                        && !p.equals("/api/v1/user/oauth2/token")) {
                    new WebPages(st, h).handle();
                } else {
                    new CcspApi(st, h).handle();
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject err = new JsonObject();
            err.addProperty("errCode", "5000");
            err.addProperty("errMsg", String.valueOf(e));
            h.json(500, err);
        } finally {
            ex.close();
        }
    }

    /** Starts the server and waits; for running it beside the app by hand. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in server at " + baseUrl());
        Thread.currentThread().join();
    }
}
