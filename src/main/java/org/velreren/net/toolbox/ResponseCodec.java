package org.velreren.net.toolbox;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns response bytes into text or JSON.
 */
public class ResponseCodec {

    /** The bytes decoded in the charset, or UTF-8 when the charset is unknown. */
    public static String decodeString(byte[] data, String charset) {
        if (data == null) {
            return null;
        }
        try {
            return new String(data, charset == null ? "UTF-8" : charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    public static JSONObject parseJsonObject(byte[] data, String charset) {
        return parseJson(decodeString(data, charset));
    }

    /** The JSON object in the text, null when the text is not one. */
    public static JSONObject parseJson(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
