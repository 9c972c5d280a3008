/*
 * Routes logging to Logger, and setLogLevel lowers its threshold to VERBOSE so debug output
 * prints.
 */
package com.iqiyi.finance.fingerprintpay.log;

import android.util.Log;

public class FingerprintLog {

    public static void setLogLevel() {
        Logger.setLevel(Log.VERBOSE);
    }

    public static void log(String tag, Object... args) {
        Logger.print(tag, args);
    }


}
