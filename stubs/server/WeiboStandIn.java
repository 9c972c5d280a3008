package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Weibo (a sign-in service and its open API, which can't be had), on StandInServer's HTTP server
 * (api.base.url). Seeded from seed.json's "weibo": the Weibo accounts it holds ({"id", "screen_name", "follows":
 * the ids followed}) and "signedIn", the account the Weibo app of this device is signed in to. GET /oauth2/authorize
 * (the Weibo SDK stand-in's authorization, for an app key) hands that account a fresh token; GET /2/users/show.json
 * (access_token, uid) answers the token's account, and GET /2/friendships/show.json (access_token, source_id,
 * target_screen_name) whether it follows that screen name, in Weibo's shapes; a bad token or an unknown user is
 * Weibo's error answer ({"error", "error_code", "request"}, HTTP 400).
 */
public class WeiboStandIn {
    private final JsonObject weibo;
    /** token → the account's id */
    private final Map<String, String> tokens = new HashMap<>();

    private WeiboStandIn(JsonObject weibo) {
        this.weibo = weibo;
    }

    public static WeiboStandIn install(HttpServer http, JsonObject seed) {
        WeiboStandIn stand = new WeiboStandIn(seed == null ? new JsonObject() : seed);
        http.createContext("/oauth2/authorize", stand::handle);
        http.createContext("/2/users/show.json", stand::handle);
        http.createContext("/2/friendships/show.json", stand::handle);
        return stand;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject answer;
        try {
            if (path.endsWith("/authorize")) {
                answer = authorize(q.getOrDefault("client_id", ""));
            } else {
                if (account(tokens.get(q.getOrDefault("access_token", ""))) == null) {
                    throw new IllegalStateException("21332 invalid_access_token");
                }
                answer = path.endsWith("/users/show.json") ? user(q.getOrDefault("uid", ""))
                        : friendship(q.getOrDefault("source_id", ""), q.getOrDefault("target_screen_name", ""));
            }
            send(ex, 200, answer);
        } catch (IllegalStateException e) {
            String[] codeAndText = e.getMessage().split(" ", 2);
            answer = new JsonObject();
            answer.addProperty("error", codeAndText[1]);
            answer.addProperty("error_code", codeAndText[0]);
            answer.addProperty("request", path);
            send(ex, 400, answer);
        }
    }

    /** The signed-in account's new token, for an app that gives its key. */
    private JsonObject authorize(String appKey) {
        String uid = weibo.has("signedIn") ? weibo.get("signedIn").getAsString() : "";
        if (appKey.isEmpty()) {
            throw new IllegalStateException("21323 invalid_client");
        }
        if (account(uid) == null) {
            throw new IllegalStateException("21327 no user signed in");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        answer.addProperty("expires_in", 30 * 24 * 3600);
        answer.addProperty("uid", uid);
        return answer;
    }

    private JsonObject user(String uid) {
        JsonObject user = account(uid);
        if (user == null) {
            throw new IllegalStateException("20003 User does not exists!");
        }
        JsonObject answer = new JsonObject();
        answer.add("id", user.get("id"));
        answer.add("screen_name", user.get("screen_name"));
        return answer;
    }

    /** Whether source follows the account of that screen name, and the other way round. */
    private JsonObject friendship(String sourceId, String targetName) {
        JsonObject source = account(sourceId);
        JsonObject target = null;
        for (JsonElement e : accounts()) {
            if (e.getAsJsonObject().get("screen_name").getAsString().equals(targetName)) {
                target = e.getAsJsonObject();
            }
        }
        if (source == null || target == null) {
            throw new IllegalStateException("20003 User does not exists!");
        }
        JsonObject answer = new JsonObject();
        answer.add("source", side(source, target));
        answer.add("target", side(target, source));
        return answer;
    }

    private static JsonObject side(JsonObject one, JsonObject other) {
        JsonObject side = new JsonObject();
        side.add("id", one.get("id"));
        side.add("screen_name", one.get("screen_name"));
        side.addProperty("following", follows(one, other));
        side.addProperty("followed_by", follows(other, one));
        return side;
    }

    private static boolean follows(JsonObject one, JsonObject other) {
        return one.has("follows") && one.getAsJsonArray("follows").contains(other.get("id"));
    }

    private JsonArray accounts() {
        return weibo.has("accounts") ? weibo.getAsJsonArray("accounts") : new JsonArray();
    }

    private JsonObject account(String id) {
        for (JsonElement e : accounts()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, JsonObject answer) throws IOException {
        System.out.println("weibo " + ex.getRequestURI().getPath() + " -> " + status);
        byte[] out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
