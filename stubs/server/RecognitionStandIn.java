package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the text-recognition job server (an outside service, which can't be had) that the super-topic
 * proof posts its cropped screenshot to: POST /job, multipart, the picture in part "file" (FFAINetApiManager's
 * host, pointed here by api.base.url). A plain stand-in: it reads each picture sent and answers one result a
 * picture in the shape the app reads ({"code","msg","data":{"result":[{"rec_info":[{"text_char_info"}]}]}}).
 * Having no character recognizer, it reads the text the picture carries, a text line each: a PNG's tEXt and
 * (uncompressed) iTXt chunks, a JPEG's comments (COM), as a phone's screenshot may hold them. A request with no
 * picture, or with one that is not an image, is answered with an error.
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
                JsonArray lines = new JsonArray();
                for (String line : textOf(picture)) {
                    JsonObject text = new JsonObject();
                    text.addProperty("text_char_info", line);
                    lines.add(text);
                }
                JsonObject result = new JsonObject();
                result.add("rec_info", lines);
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

    /** The text lines a picture carries: a PNG's chunks (length, type, data, CRC) up to its end, a JPEG's segments
     *  (marker, length, data) up to its scan. */
    public static List<String> textOf(byte[] p) {
        List<String> text = new ArrayList<>();
        ByteBuffer b = ByteBuffer.wrap(p);
        boolean png = p.length > 8 && (p[0] & 0xff) == 0x89;
        for (int at = png ? 8 : 2; at + 8 <= p.length && (png || (p[at] & 0xff) == 0xff && (p[at + 1] & 0xff) != 0xda); ) {
            int data = at + (png ? 8 : 4);
            int end = png ? data + b.getInt(at) : at + 2 + b.getChar(at + 2);
            String type = png ? new String(p, at + 4, 4, StandardCharsets.ISO_8859_1) : "";
            int key = type.endsWith("Xt") ? zero(p, data) : 0; // a text chunk's keyword ends
            if (type.equals("tEXt")) {
                text.add(new String(p, key + 1, end - key - 1, StandardCharsets.ISO_8859_1));
            } else if (type.equals("iTXt") && p[key + 1] == 0) { // not compressed: language and translated keyword, then the text
                int start = zero(p, zero(p, key + 3) + 1) + 1;
                text.add(new String(p, start, end - start, StandardCharsets.UTF_8));
            } else if (!png && (p[at + 1] & 0xff) == 0xfe) {
                text.add(new String(p, data, end - data, StandardCharsets.UTF_8));
            }
            at = end + (png ? 4 : 0);
        }
        List<String> lines = new ArrayList<>();
        for (String line : String.join("\n", text).split("\n")) {
            if (!line.isBlank()) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static int zero(byte[] p, int from) {
        while (p[from] != 0) {
            from++;
        }
        return from;
    }
}
