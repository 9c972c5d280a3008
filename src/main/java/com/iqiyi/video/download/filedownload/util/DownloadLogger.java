/*
 * Static pass-throughs from the download module to DebugLog, forwarding the message or tag and its
 * arguments unchanged at info, debug or plain level.
 */
package com.iqiyi.video.download.filedownload.util;

import org.velreren.android.corejar.debug.DebugLog;

public class DownloadLogger {

    public static void logInfo(String msg, Object... args) {
        DebugLog.logInfo(msg, args);
    }

    public static void logDebug(String msg, Object... args) {
        DebugLog.logDebug(msg, args);
    }

    public static void log(String tag, Object... args) {
        DebugLog.log(tag, args);
    }
}
