package org.velreren.android.corejar.debug;

/**
 * Whether the app runs as a debug build: the switch of DebugLog.
 */
public class DebugConfig {

    public static boolean isDebug() {
        return DebugLog.isDebug();
    }
}
