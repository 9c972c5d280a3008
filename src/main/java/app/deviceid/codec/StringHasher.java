/*
 * Turns text into hex strings: hash gives the MD5 of the text's UTF-8 bytes as 32 lowercase hex
 * digits, and toHex writes an int in hex.
 */
package app.deviceid.codec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The hashes of the device id: MD5 as 32 hex digits, and a number in hex.
 */
public class StringHasher {

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte gives two digits, high nibble first; masking with 0xf drops the sign
                // bits the shift carries in, so byte -1 (0xff) gives 15 and 15, i.e. "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // An empty string stands for "no hash" if the runtime has no MD5.
            return "";
        }
    }

    public static String toHex(int value) {
        // A negative value prints as its unsigned two's-complement form: 255 gives "ff", -1 gives
        // "ffffffff".
        return Integer.toHexString(value);
    }
}
