/*
 * Decodes bytes in the given charset into a JSONObject. It returns null for null input or for text
 * that does not parse.
 */
package net.misarex.adapter;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser2 {

    public static JSONObject parseJson(byte[] data, final String charset) {
        if (data == null) return null;

        String text = null;
        try {
            // If the charset name is rejected, the bytes are decoded with the platform default
            // charset instead.
            text = new String(data, charset);
        } catch (Exception e) {
            text = new String(data);
        } catch (OutOfMemoryError oom) {
            // 内存不足时text保持为null
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(text);
            return jsonObject;
        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
