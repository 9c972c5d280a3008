package org.velreren.basecore.taskmanager.utils;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Task manager logging; on in debug builds.
 */
public class Logger {
    public static boolean isEnabled() {
        return DebugLog.isDebug();
    }

    public static void log(String tag, String msg) {
        DebugLog.log(tag, msg);
    }
}
