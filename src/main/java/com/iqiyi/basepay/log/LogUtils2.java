package com.iqiyi.basepay.log;

import android.util.Log;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.velreren.financesdk.forpay.log.LogPrinter;

public class LogUtils2 {

    /**
     * Debug mode opens LogPrinter to VERBOSE; otherwise the level is raised to WARN.
     */
    public static void applyLogLevel() {
        if (PayBaseInfoUtils.isDebugMode()) {
            LogPrinter.setLevel(Log.VERBOSE);
        } else {
            LogPrinter.setLevel(Log.WARN);
        }
    }

    public static void logDebug(String part1, Object... part2) {
        LogPrinter.debug(part1,part2);
    }

    public static void logError(String part1, Object... part2) {
        LogPrinter.error(part1,part2);
    }

    public static void logInfo(String part1, Object... part2) {
        LogPrinter.info(part1,part2);
    }

    public static void logException(String s, Throwable throwable) {
        LogPrinter.error(s,throwable);
    }

    /**
     * Passes an empty message, so only the throwable carries detail.
     */
    public static void logException(Throwable throwable) {
        logException("",throwable);
    }
}
