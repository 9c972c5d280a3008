package com.iqiyi.appupdater.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers of the updater for the app: the file name a downloaded URL is kept under.
 */
public class AppProxy {

    private static final AppProxy sInstance = new AppProxy();

    public static AppProxy getInstance() {
        return sInstance;
    }

    /** The MD5 hex of the key (a URL), used as a file name. */
    public String hashKey(String key) {
        if (key == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
