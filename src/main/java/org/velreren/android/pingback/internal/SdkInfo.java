/*
 * Holds the library version as a constant and returns it from getVersion().
 */
package org.velreren.android.pingback.internal;

public final class SdkInfo {
    private static final String VERSION = "1.0.0";

    private SdkInfo() {
    }

    public static String getVersion() {
        return VERSION;
    }
}
