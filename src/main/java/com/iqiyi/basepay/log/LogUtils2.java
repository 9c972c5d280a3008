package com.iqiyi.basepay.log;

import android.util.Log;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.imageloader.LogPrinter;

public class LogUtils2 {

    /**
     * Debug mode opens LogPrinter to VERBOSE; otherwise the level is raised to WARN.
     */
    public static void applyLogLevel() {
        if (PayBaseInfoUtils.isDebugMode()) {
            LogPrinter.setLogLevel(Log.VERBOSE);
        } else {
            LogPrinter.setLogLevel(Log.WARN);
        }
    }

    public static void logDebug(String part1, Object... part2) {
        LogPrinter.logDebug(part1,part2);
    }

    public static void logError(String part1, Object... part2) {
        LogPrinter.logError(part1,part2);
    }

    public static void logInfo(String part1, Object... part2) {
        LogPrinter.logInfo(part1,part2);
    }

    public static void logException(String s, Throwable throwable) {
        LogPrinter.logException(s,throwable);
    }

    /**
     * Passes an empty message, so only the throwable carries detail.
     */
    public static void logException(Throwable throwable) {
        logException("",throwable);
    }
}
