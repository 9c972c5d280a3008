/*
 * Builds the update check's signature. sign joins the entries of a TreeMap in its key order and
 * returns the lower-case MD5 hex of that string's UTF-8 bytes.
 */
package com.iqiyi.appupdater.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the update check's parameters: the MD5 hex of "k1=v1&k2=v2..." in key order.
 */
public class SignUtil {

    public static String sign(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values are not encoded, and a null value is written empty. For example,
            // {b=2, a=null} joins to "a=&b=2".
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // The result is empty only when the runtime has no MD5.
            return "";
        }
    }
}
