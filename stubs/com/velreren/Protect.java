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

    /** Signature of one value (qd_sc); the first argument is the caller's context. */
    public static String getQdsc(Object context, String data) {
        return digest("sign:", data);
    }

    /** Signature of one value bound to its timestamp (qd_sf). */
    public static String getQdsf(Context context, long seed, String data, long timestamp) {
        return digest("qdsf:" + seed + ":" + timestamp + ":", data);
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
