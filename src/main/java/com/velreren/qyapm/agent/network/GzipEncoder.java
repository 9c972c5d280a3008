/*
 * Compresses a string with gzip and returns the compressed bytes as URL-encoded text, so binary
 * output can travel in a URL or form body; null or empty input comes back unchanged.
 */
package com.velreren.qyapm.agent.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

public class GzipEncoder {
    public static String gzipEncode(String str, String encoding) {
        if (null == str || str.length() == 0) {
            return str;
        }
        String result = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes(encoding));
            gzip.close();
            // ISO-8859-1 maps each byte to exactly one char, so the gzip bytes survive as a
            // String; an unknown encoding name throws UnsupportedEncodingException, an
            // IOException, and null is returned.
            result = out.toString("ISO-8859-1");
            result = URLEncoder.encode(result, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }
}
