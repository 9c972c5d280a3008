/*
 * Computes MD5 digests of UTF-8 text or of a file's bytes. Both go through hex, which renders them
 * as 32 lowercase hex digits. Failures return "" instead of throwing.
 */
package com.velreren.baselib.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hex digests.
 */
public class DigestUtils {

    public static String digest(String text) {
        // Null text yields "", the same result as a failure.
        if (text == null) {
            return "";
        }
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** The MD5 of a file's bytes, "" when it cannot be read. */
    public static String digestFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks so a large file is never held in memory whole. Only the n bytes
            // actually read are fed to the digest.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                md5.update(buffer, 0, n);
            }
            return hex(md5.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Splits each byte into its high and low nibbles. The & 0xf masks drop sign-extension
            // bits, so byte -1 (0xff) gives "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
