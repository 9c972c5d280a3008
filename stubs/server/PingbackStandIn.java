package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the pingback servers (can't be had): the event schema server (GET openapi/v2/frontend/listEvent?p1=&bv=&pv=),
 * the pingback contents of the cloud switch (GET fusion/3.0/switch/ext?content=pingback_ctrl,pingback; the passport
 * stand-in, which holds the path, hands these on) and the delivery servers: v5/alt/* (act, evt, qos: the pingback
 * manager's, the pay SDK's), v5/mbd/* (the pay SDK's gpay, the APM's) and qos (the APM's). It keeps each pingback
 * received, in arrival order, with its path and fields (the query and form body; a "msg" field holding a JSON array
 * gives one pingback for each object in it), and answers the schema and the switch from what it holds: the event schema
 * published for a platform (p1), the switch contents set. The app reaches it through api.base.url.
 */
public class PingbackStandIn {

    private final Map<String, JsonObject> schemas = new HashMap<>();
    private final JsonObject switches = new JsonObject();
    private final List<String> paths = new ArrayList<>();
    private final List<Map<String, String>> received = new ArrayList<>();

    /** Registers the schema and delivery paths on the server (the switch's path is the passport stand-in's). */
    public static PingbackStandIn install(HttpServer http) {
        PingbackStandIn standIn = new PingbackStandIn();
        http.createContext("/openapi/v2/frontend/listEvent", standIn::schema);
        http.createContext("/v5/", standIn::deliver);
        http.createContext("/qos", standIn::deliver);
        return standIn;
    }

    /** Publishes the event schema of a platform ({"v": version, "e": [{"t": event, "nf": [{"k": field}...]}...]}). */
    public synchronized void publishSchema(String p1, JsonObject schema) {
        schemas.put(p1, schema.deepCopy());
    }

    /** Sets a content of the cloud switch (pingback_ctrl: the cloud rules, pingback: the sid settings). */
    public synchronized void switchContent(String name, JsonObject content) {
        switches.add(name, content.deepCopy());
    }

    /** The fields of each pingback received at the path so far, in arrival order. */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i).equals(path)) {
                found.add(new LinkedHashMap<>(received.get(i)));
            }
        }
        return found;
    }

    /**
     * The schema of the platform: in full (E0001) unless the app already holds its version (pv), then no events
     * (E0000, a diff of nothing); none held: E9999 (the app keeps no schema).
     */
    private void schema(HttpExchange ex) throws IOException {
        Map<String, String> req = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), req);
        JsonObject answer = new JsonObject();
        synchronized (this) {
            JsonObject held = schemas.get(req.get("p1"));
            if (held == null) {
                answer.addProperty("code", "E9999");
            } else if (held.get("v").getAsString().equals(req.get("pv"))) {
                JsonObject none = new JsonObject();
                none.add("v", held.get("v"));
                none.add("e", new JsonArray());
                answer.addProperty("code", "E0000");
                answer.add("data", none);
            } else {
                answer.addProperty("code", "E0001");
                answer.add("data", held.deepCopy());
            }
        }
        System.out.println("pingback schema p1=" + req.get("p1") + " pv=" + req.get("pv") + " -> " + answer.get("code").getAsString());
        send(ex, answer);
    }

    /** The switch's contents held of those asked for (content=a,b). */
    void cloudSwitch(HttpExchange ex) throws IOException {
        Map<String, String> req = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), req);
        JsonObject content = new JsonObject();
        synchronized (this) {
            for (String name : req.getOrDefault("content", "").split(",")) {
                if (switches.has(name)) {
                    content.add(name, switches.get(name).deepCopy());
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("content", content);
        System.out.println("pingback switch " + req.get("content") + " -> " + content);
        send(ex, answer);
    }

    private void deliver(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("//+", "/");
        Map<String, String> form = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), form);
        try (InputStream in = ex.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), form);
        }
        List<Map<String, String>> pingbacks = new ArrayList<>();
        JsonElement msg = json(form.get("msg"));
        if (msg != null && msg.isJsonArray()) {
            for (JsonElement record : msg.getAsJsonArray()) {
                if (record.isJsonObject()) {
                    Map<String, String> fields = new LinkedHashMap<>();
                    for (Map.Entry<String, JsonElement> f : record.getAsJsonObject().entrySet()) {
                        fields.put(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString());
                    }
                    pingbacks.add(fields);
                }
            }
        } else {
            pingbacks.add(form);
        }
        synchronized (this) {
            for (Map<String, String> fields : pingbacks) {
                paths.add(path);
                received.add(fields);
                System.out.println("pingback " + path + " " + fields);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "A00000");
        send(ex, answer);
    }

    private static JsonElement json(String text) {
        try {
            return text == null ? null : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null; // not JSON (the APM's compressed batches): kept as it came
        }
    }

    /** Adds the pairs of a form (or query); a value that isn't URL-encoded (the APM's "msg=" + JSON) is kept as sent. */
    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                try {
                    value = URLDecoder.decode(value, StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    // kept as sent
                }
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), value);
            }
        }
    }

    /** Answers the exchange with the JSON (200). */
    static void send(HttpExchange ex, JsonObject answer) throws IOException {
        byte[] out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
