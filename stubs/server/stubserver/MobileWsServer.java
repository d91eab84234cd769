// Stands in for the bank's mobile web service (<endpoint>/mobilews/): push targets per device and two-factor answers, kept in memory.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes, all JSON:
 * GET/POST(create)/PUT(update)/DELETE pushTargets/{deviceId}, PUT pushTargets/{deviceId}/undelete
 * (404 for an unknown device; each change stamps a new serverSyncTime; the user id is the
 * request's q2token, the signed-in user's session, when numeric, else 0), and
 * POST sacViaPush/response, recorded for twoFactorAnswers().
 */
public class MobileWsServer {
    private static final String BASE = "/mobilews/";
    private static final String PUSH_TARGETS = BASE + "pushTargets/";
    private static final String TWO_FACTOR_RESPONSE = BASE + "sacViaPush/response";
    private static final DateTimeFormatter SYNC_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final Map<String, JsonObject> pushTargets = new ConcurrentHashMap<>();
    private final List<JsonObject> twoFactorAnswers = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private volatile Headers lastRequestHeaders;
    private long lastSyncTime;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        MobileWsServer server = new MobileWsServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Mobile web service stub on http://127.0.0.1:" + server.port() + BASE);
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public MobileWsServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JsonObject> twoFactorAnswers() {
        return new ArrayList<>(twoFactorAnswers);
    }

    /** A copy of the device's push target, or null. */
    public JsonObject pushTarget(String deviceId) {
        JsonObject target = pushTargets.get(deviceId);
        return target == null ? null : target.deepCopy();
    }

    /** Every request so far as "METHOD path", oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public Headers lastRequestHeaders() {
        return lastRequestHeaders;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        lastRequestHeaders = exchange.getRequestHeaders();
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        requests.add(method + " " + path);
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();

        if (path.equals(TWO_FACTOR_RESPONSE) && method.equals("POST")) {
            twoFactorAnswers.add(body);
            reply(exchange, 200, new JsonObject());
            return;
        }
        if (!path.startsWith(PUSH_TARGETS)) {
            reply(exchange, 404, new JsonObject());
            return;
        }
        String[] parts = path.substring(PUSH_TARGETS.length()).split("/");
        String deviceId = parts[0];
        boolean undelete = parts.length == 2 && parts[1].equals("undelete");
        JsonObject target = pushTargets.get(deviceId);

        if (method.equals("POST") && parts.length == 1) {
            target = new JsonObject();
            target.addProperty("deviceId", deviceId);
            target.addProperty("deleted", false);
            pushTargets.put(deviceId, target);
            change(target, body, exchange);
        } else if (target == null) {
            reply(exchange, 404, new JsonObject());
            return;
        } else if (method.equals("PUT") && (parts.length == 1 || undelete)) {
            if (undelete) {
                target.addProperty("deleted", false);
            }
            change(target, body, exchange);
        } else if (method.equals("DELETE") && parts.length == 1) {
            target.addProperty("deleted", true);
            target.addProperty("enabled", false);
            stamp(target);
        } else if (!method.equals("GET") || parts.length != 1) {
            reply(exchange, 404, new JsonObject());
            return;
        }
        reply(exchange, 200, target);
    }

    /** Takes the request's token, nickname, enabled flag and categories, and the signed-in user. */
    private void change(JsonObject target, JsonObject body, HttpExchange exchange) {
        for (String key : new String[]{"gcmToken", "nickName"}) {
            target.add(key, body.get(key));
        }
        for (String key : new String[]{"enabled", "useForAlerts", "useForSecAlerts", "useForSAC"}) {
            JsonElement value = body.get(key);
            target.addProperty(key, value != null && value.getAsBoolean());
        }
        String q2token = exchange.getRequestHeaders().getFirst("q2token");
        target.addProperty("userId", q2token != null && q2token.matches("\\d+") ? Integer.parseInt(q2token) : 0);
        stamp(target);
    }

    private void stamp(JsonObject target) {
        lastSyncTime = Math.max(System.currentTimeMillis(), lastSyncTime + 1);
        target.addProperty("serverSyncTime", SYNC_TIME.format(Instant.ofEpochMilli(lastSyncTime)));
    }

    private static void reply(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
