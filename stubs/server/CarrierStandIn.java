package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the carrier's one-key login gateway (a sign-in service, which can't be had), on StandInServer's HTTP
 * server (api.base.url): the carrier SDK stand-in asks it for the SIM's number (number=): GET /carrier/prelogin answers
 * it masked ({"phone": "139****0001"}), GET /carrier/token a token issued for it ({"token"}), which the sign-in
 * stand-in's carrier login redeems once for the number (redeem). A number that is no phone number is refused (400).
 */
public class CarrierStandIn {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, String> numberByToken = new HashMap<>();

    public static CarrierStandIn install(HttpServer http) {
        CarrierStandIn carrier = new CarrierStandIn();
        http.createContext("/carrier/", carrier::handle);
        return carrier;
    }

    /** The number a token was issued for, once; null for a token not issued or used already. */
    public synchronized String redeem(String token) {
        return numberByToken.remove(token);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String number = query != null && query.startsWith("number=") ? URLDecoder.decode(query.substring(7), StandardCharsets.UTF_8) : "";
        JsonObject answer = new JsonObject();
        int status = number.matches("\\d{11}") ? 200 : 400;
        if (status == 200 && ex.getRequestURI().getPath().endsWith("/token")) {
            String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
            numberByToken.put(token, number);
            answer.addProperty("token", token);
        } else if (status == 200) {
            answer.addProperty("phone", number.substring(0, 3) + "****" + number.substring(7));
        }
        System.out.println("carrier " + ex.getRequestURI().getPath() + " " + number + " -> " + status);
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
