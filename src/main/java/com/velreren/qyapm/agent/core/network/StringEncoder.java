package com.velreren.qyapm.agent.core.network;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a label for a report: Base64 of its UTF-8 bytes, on one line.
 */
public class StringEncoder {
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
