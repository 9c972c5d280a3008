package com.velreren.baselib.security;

/**
 * The default request signature: the MD5 hex digest of the signed text (which carries its salt).
 */
public class DefaultEncrypt {

    public static String encrypt(String text) {
        return DigestUtils.digest(text);
    }
}
