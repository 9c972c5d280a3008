/*
 * A thin static facade over LogPrinter. applyLogLevel sets the printer to VERBOSE when
 * PayBaseInfoUtils reports debug mode and to WARN otherwise. The log methods pass a key plus
 * varargs message, or a throwable, through unchanged.
 */
package com.iqiyi.basepay.log;

import android.util.Log;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.velreren.financesdk.forpay.log.LogPrinter;

public class LogUtils2 {

    public static void applyLogLevel() {
        if (PayBaseInfoUtils.isDebugMode()) {
            LogPrinter.setLevel(Log.VERBOSE);
        } else {
            LogPrinter.setLevel(Log.WARN);
        }
    }

    public static void logDebug(String key, Object... msg) {
        LogPrinter.debug(key,msg);
    }

    public static void logError(String key, Object... msg) {
        LogPrinter.error(key,msg);
    }

    public static void logInfo(String key, Object... msg) {
        LogPrinter.info(key,msg);
    }

    public static void logException(String s, Throwable throwable) {
        LogPrinter.error(s,throwable);
    }

    /**
     * The throwable-only overload logs under an empty tag.
     */
    public static void logException(Throwable throwable) {
        logException("",throwable);
    }
}
