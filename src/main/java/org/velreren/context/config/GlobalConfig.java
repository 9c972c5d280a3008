/*
 * Holds static settings shared across the app; sslEnabled is private and never assigned here, so
 * its getter always returns false.
 */
package org.velreren.context.config;

public final class GlobalConfig {
    private static boolean sslEnabled = false;


    @Deprecated
    public static String huiduVersion = "";

    @Deprecated
    public static String exportKey = null;

    public static void setHuiduVersion(String version) {
        huiduVersion = version;
    }

    public static boolean getSslEnabled() {
        return sslEnabled;
    }
}
