/*
 * Passes a string to DeviceInfo.encodeValue, which hands it to SessionManager.appendSessionSeq.
 */
package org.velreren.android.pingback.util;

public class StringEncoder {

    public static String encode(String s) {
        return DeviceInfo.encodeValue(s);
    }
}
