package app.deviceid.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The storage form of the device-id records: UTF-8 text as Base64.
 */
public class StringCodec {

    public static String encode(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The text of a stored record, "" if it isn't one. */
    public static String decode(String stored) {
        if (stored == null || stored.isEmpty()) {
            return "";
        }
        try {
            return new String(Base64.decode(stored, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
