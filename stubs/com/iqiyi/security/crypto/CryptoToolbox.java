package com.iqiyi.security.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's security SDK (white-box crypto of the verification center), which no
 * registry serves. Data is carried as Base64 of its UTF-8 bytes under crypto version "b64-<key>", so
 * a stand-in server can read what the app sends and answer in the same form.
 */
public class CryptoToolbox {

    public static String encryptData(String data, int key) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Throws IllegalArgumentException when the text is not Base64.
     */
    public static String decryptData(String data, int key) {
        return new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static String getCryptoVersion(int key) {
        return "b64-" + key;
    }

    /** The finance SDK's request bodies (pay SDK callers): the same form under key 1. */
    public static String encrypt(String data) {
        return encryptData(data, 1);
    }

    /** The crypto version that goes with encrypt, sent as the finance SDK's "w_h". */
    public static String getWhParam() {
        return getCryptoVersion(1);
    }
}
