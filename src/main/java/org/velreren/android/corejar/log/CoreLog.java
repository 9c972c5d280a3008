package org.velreren.android.corejar.log;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * The core library's log (through DebugLog).
 */
public class CoreLog {

    public static void log(String tag, Object msg) {
        DebugLog.log(tag, msg);
    }
}
