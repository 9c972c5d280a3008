/*
 * Routes passport log lines to the DebugLogger installed on AppContext when there is one,
 * otherwise to DebugLog, and always also writes them to LogWriter under the PASSPORT tag;
 * isDebugEnabled follows the same precedence.
 */
package com.iqiyi.psdk.base.prefs;

import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.passportsdk.bridge.DebugLogger;
import org.velreren.android.corejar.log.LogWriter;
import org.velreren.android.corejar.debug.DebugLog;

public class PassportLog {
    private static final String TAG = "[Passport_SDK] : ";
    private static final String PASSPORT_SDK = "PASSPORT";

    public static void log(String tag, String msg) {
        DebugLogger debugLogger = AppContext.getDebugLogger();
        if (debugLogger != null) {
            debugLogger.log(tag, msg);
        } else {
            DebugLog.print(TAG, tag, msg);
        }
        LogWriter.write(PASSPORT_SDK, tag, msg);
    }

    public static void logFormat(String tag, String format, Object... args) {
        // String.format throws when the format and args do not match, before anything is logged.
        log(tag, String.format(format, args));
    }

    public static boolean isDebugEnabled() {
        DebugLogger debugLogger = AppContext.getDebugLogger();
        if (debugLogger != null) {
            return debugLogger.isDebug();
        }
        return DebugLog.isEnabled();
    }
}
