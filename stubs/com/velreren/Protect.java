package com.velreren;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the maker's native request-signing library (not served by any registry).
 * It signs the sorted parameter string with a SHA-256 digest under two fixed purposes, so that
 * a signed request carries a stable, checkable signature.
 */
public class Protect {

    /** Request signature (qd_sc). */
    public static String a(Context context, String data) {
        return digest("sign:", data);
    }

    /** Second signature form (qdec / new sign). */
    public static String b(Context context, String data) {
        return digest("qdec:", data);
    }

    /** The qd_sc signature of a key; the default when there is no key. */
    public static String getQdsc(Object key, String defaultValue) {
        return key == null ? defaultValue : digest("sign:", String.valueOf(key));
    }

    /** The qd_sf signature of a value at a time; the default (as text) when there is no value. */
    public static String getQdsf(Context context, long timestamp, String value, long defaultValue) {
        return value == null ? String.valueOf(defaultValue) : digest("qdsf:", timestamp + ":" + value);
    }

    private static String digest(String purpose, String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest((purpose + data).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
