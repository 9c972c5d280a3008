/*
 * Decodes bytes with the named charset, falling back to the platform default charset if that
 * fails; null input gives null.
 */
package com.velreren.financesdk.forpay.base.convert;

public class CharsetUtils {
    public static String decodeBytes(byte[] data, String charset) {
        String result = null;
        if (data == null) {
            return null;
        }
        try {
            result = new String(data, charset);
        } catch (Exception e) {
            result = new String(data);
        } catch (OutOfMemoryError e) {
        }
        // Still null if decoding ran out of memory.
        return result;
    }
}
