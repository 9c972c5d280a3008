package org.velreren.android.corejar.log;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Writes a module's log line (through DebugLog, under "module_tag").
 */
public class LogWriter {

    public static void write(String module, String tag, String msg) {
        DebugLog.log(module + "_" + tag, msg);
    }
}
