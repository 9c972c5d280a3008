package com.iqiyi.passportsdk.interflowclient.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a token handed between this app and the authorizing app with the request's key, so
 * only the requester that made the key can read it. Both sides run this class.
 */
public class TokenCodec {

    public static final String TOKEN_FAILED = "TOKEN_FAILED";

    public static String encode(String token, long requestKey) {
        if (token == null) {
            return TOKEN_FAILED;
        }
        byte[] data = mask(token.getBytes(StandardCharsets.UTF_8), requestKey);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decode(String encoded, long requestKey) {
        if (encoded == null || encoded.isEmpty() || TOKEN_FAILED.equals(encoded)) {
            return TOKEN_FAILED;
        }
        try {
            byte[] data = Base64.decode(encoded, Base64.NO_WRAP);
            return new String(mask(data, requestKey), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return TOKEN_FAILED;
        }
    }

    private static byte[] mask(byte[] data, long key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ (key >>> ((i % 8) * 8)));
        }
        return out;
    }
}
