package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the RN hot-fix and report servers (can't be had): the hot-fix list the RN container
 * asks for (GET fusion/3.0/hotfix/common, answered as {"patches":[{"id","download","version","sig"}]}),
 * the bundle archives it then downloads (rn/bundles/ID.zip, sig = the archive's MD5) and the error/QoS
 * reports it sends (report), kept in arrival order. The app reaches it through api.base.url.
 */
public class RnStandIn {

    private final Map<String, JsonObject> patches = new LinkedHashMap<>();
    private final Map<String, byte[]> archives = new HashMap<>();
    private final List<String> reports = new ArrayList<>();

    /** Registers the hot-fix, bundle and report paths on the server. */
    public static RnStandIn install(HttpServer http) {
        RnStandIn standIn = new RnStandIn();
        http.createContext("/fusion/3.0/hotfix/common", standIn::patchList);
        http.createContext("/rn/bundles/", standIn::archive);
        http.createContext("/report", standIn::report);
        return standIn;
    }

    /** Publishes a bundle archive as the patch for biz id: later patch lists name it. */
    public synchronized void publish(String id, long version, byte[] zip) {
        JsonObject patch = new JsonObject();
        patch.addProperty("id", id);
        patch.addProperty("download", "/rn/bundles/" + id + ".zip");
        patch.addProperty("version", String.valueOf(version));
        patch.addProperty("sig", md5(zip));
        patches.put(id, patch);
        archives.put(id, zip);
    }

    /** The reports received so far, each its query string and body. */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    private void patchList(HttpExchange ex) throws IOException {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        JsonArray list = new JsonArray();
        synchronized (this) {
            for (JsonObject patch : patches.values()) {
                JsonObject copy = patch.deepCopy();
                copy.addProperty("download", base + patch.get("download").getAsString());
                list.add(copy);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("patches", list);
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void archive(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/rn/bundles/".length());
        byte[] zip;
        synchronized (this) {
            zip = archives.get(name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name);
        }
        if (zip == null) {
            send(ex, 404, "text/plain", "no such bundle".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/zip", zip);
        }
    }

    private void report(HttpExchange ex) throws IOException {
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String query = ex.getRequestURI().getRawQuery();
        synchronized (this) {
            reports.add((query == null ? "" : query) + (body.isEmpty() ? "" : "\n" + body));
        }
        send(ex, 200, "application/json; charset=utf-8", "{\"code\":\"A00000\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
