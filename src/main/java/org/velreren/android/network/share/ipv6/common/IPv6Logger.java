/*
 * Sends messages to the Android debug log only while the static enabled flag is set, and the flag
 * starts off.
 */
package org.velreren.android.network.share.ipv6.common;

import android.util.Log;

public class IPv6Logger {

    public static boolean enabled = false;

    public static void log(String tag, String message)
    {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
