package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the text-recognition job server (an outside service, which can't be had) that the super-topic
 * proof posts its cropped screenshot to: POST /job, multipart, the picture in part "file" (FFAINetApiManager's
 * host, pointed here by api.base.url). A plain stand-in: it reads each picture sent and answers one result a
 * picture in the shape the app reads ({"code","msg","data":{"result":[{"rec_info":[{"text_char_info"}]}]}});
 * it has no character recognizer, so a picture's rec_info holds no text line. A request with no picture, or
 * with one that is not an image, is answered with an error.
 */
public class RecognitionStandIn {
    private static final Pattern FILE = Pattern.compile("name=\"file\"; filename=\"[^\"]*\"\r\n(?:[^\r]+\r\n)*\r\n");

    /** Registers /job on the server. */
    public static void install(HttpServer http) {
        http.createContext("/job", RecognitionStandIn::job);
    }

    private static void job(HttpExchange ex) throws IOException {
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        JsonArray results = new JsonArray();
        String error = null;
        for (Matcher file = FILE.matcher(body); error == null && file.find(); ) {
            int end = body.indexOf("\r\n--", file.end());
            byte[] picture = body.substring(file.end(), end < 0 ? body.length() : end).getBytes(StandardCharsets.ISO_8859_1);
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
            if (image == null) {
                error = "not a picture";
            } else {
                JsonObject result = new JsonObject();
                result.add("rec_info", new JsonArray());
                results.add(result);
            }
        }
        JsonObject answer = new JsonObject();
        if (error == null && results.size() == 0) {
            error = "no picture";
        }
        answer.addProperty("code", error == null ? "A00000" : "E00001");
        answer.addProperty("msg", error == null ? "" : error);
        if (error == null) {
            JsonObject data = new JsonObject();
            data.add("result", results);
            answer.add("data", data);
        }
        PingbackStandIn.send(ex, answer);
    }
}
