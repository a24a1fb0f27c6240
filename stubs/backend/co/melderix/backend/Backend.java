/*
 * Stand-in for the app's backend, which cannot be had here. A small HTTP server (the JDK's
 * com.sun.net.httpserver) on the loopback address at a free port answers the ".php" paths the app
 * calls from an in-memory Store, in the shapes the app's callers read. Nothing is canned: every
 * answer is computed from the request and the store.
 *
 * Endpoints come in groups, one class each (Accounts, ...), with a static register(Backend) that
 * calls open(...) or secured(...) per endpoint name; add a new group's register call to the
 * constructor below.
 */
package co.melderix.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Backend {

    /** The path of the app's given server address; every endpoint is PATH + name + ".php". */
    public static final String PATH = "/meldeRixAppNew/";

    /** Answers one request: a JsonElement is sent as JSON, a String as an HTML page. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    static final class Route {
        final boolean secured;
        final Handler handler;

        Route(boolean secured, Handler handler) {
            this.secured = secured;
            this.handler = handler;
        }
    }

    public final Store store = new Store();
    final Map<String, Route> routes = new HashMap<>();
    private HttpServer server;

    public Backend() {
        Accounts.register(this);
        Leads.register(this);
        Followups.register(this);
        Tasks.register(this);
    }

    /** Registers an endpoint that answers without an apiKey. */
    public void open(String name, Handler handler) {
        routes.put(name, new Route(false, handler));
    }

    /** Registers an endpoint that needs a valid apiKey with its username; request.user is then set. */
    public void secured(String name, Handler handler) {
        routes.put(name, new Route(true, handler));
    }

    /** Binds the loopback address at a free port and starts serving; returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return port();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Base URL for the system property "melderix.serverURL", ending in PATH. */
    public String url() {
        InetAddress host = server.getAddress().getAddress();
        String h = host instanceof Inet6Address ? "[" + host.getHostAddress() + "]" : host.getHostAddress();
        return "http://" + h + ":" + port() + PATH;
    }

    public static JsonObject ok(String message) {
        return envelope("1", message);
    }

    public static JsonObject fail(String message) {
        return envelope("0", message);
    }

    public static JsonObject envelope(String statusCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", statusCode);
        o.addProperty("statusMessage", message);
        return o;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        Object out;
        try {
            Request request = Request.parse(exchange);
            Route route = routes.get(request.name);
            if (route == null) {
                code = 404;
                out = fail("Unknown endpoint " + request.name);
            } else {
                synchronized (store) {
                    if (route.secured
                            && (request.user = store.userForKey(request.get("apiKey"), request.get("username"))) == null) {
                        out = fail("Your session is not valid. Please sign in again.");
                    } else {
                        out = route.handler.handle(request);
                    }
                }
            }
        } catch (Exception e) {
            code = 500;
            out = fail("Server error: " + e);
        }
        boolean json = out instanceof JsonElement;
        byte[] body = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (json ? "application/json" : "text/html") + "; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
