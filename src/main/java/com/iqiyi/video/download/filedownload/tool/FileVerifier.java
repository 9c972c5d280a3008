/*
 * Picks a digest algorithm from the way code, streams the whole file through it, and compares the
 * lowercase hex result with the sign.
 */
package com.iqiyi.video.download.filedownload.tool;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks a downloaded file against the sign its task carries: way 1 is an MD5, way 2 a SHA-1 and
 * way 3 a SHA-256 hex digest (any case); way 0 (none) always passes.
 */
public class FileVerifier {

    public static boolean verify(int verifyWay, String path, String sign) {
        String algorithm;
        switch (verifyWay) {
            case 0:
                return true;
            case 1:
                algorithm = "MD5";
                break;
            case 2:
                algorithm = "SHA-1";
                break;
            case 3:
                algorithm = "SHA-256";
                break;
            // An unknown way fails rather than passing.
            default:
                return false;
        }
        // Checked after the switch, so way 0 passes even with an empty path or sign.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(sign)) {
            return false;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two hex digits, high nibble first; the masks clear the sign bits,
            // e.g. byte -1 gives f and f, so "ff".
            for (byte b : digest.digest()) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sign.equalsIgnoreCase(hex.toString());
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        }
    }
}
