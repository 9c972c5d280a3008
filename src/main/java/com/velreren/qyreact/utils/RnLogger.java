/*
 * Sends React Native log messages, under the "QYReact" tag, both to an optional Logger delegate
 * and always to DebugLog. The deprecated single-String overloads fall back to android.util.Log
 * when no delegate is set. The varargs overloads have no such fallback.
 */
package com.velreren.qyreact.utils;

import android.util.Log;

import org.velreren.android.corejar.debug.DebugLog;

public class RnLogger {
    private static final String TAG = "QYReact";

    /**
     * When null, only the String overloads write to Logcat.
     */
    private static Logger delegate;

    @Deprecated
    public static void debug(String msg) {
        if (delegate != null) {
            delegate.debug(msg);
        } else {
            Log.d(TAG, msg);
        }
        DebugLog.debug("ReactNative", TAG, msg);
    }

    @Deprecated
    public static void error(String msg) {
        if (delegate != null) {
            delegate.error(msg);
        } else {
            Log.e(TAG, msg);
        }
        DebugLog.error("ReactNative", TAG, msg);
    }

    @Deprecated
    public static void info(String msg) {
        if (delegate != null) {
            delegate.info(msg);
        } else {
            Log.i(TAG, msg);
        }
        DebugLog.info("ReactNative", TAG, msg);
    }

    /**
     * With no delegate set, varargs messages reach only DebugLog and are never written to Logcat.
     */
    public static void debug(Object... msg) {
        if (delegate != null) {
            delegate.debug(msg);
        }
        DebugLog.debug("ReactNative", TAG, msg);
    }

    public static void error(Object... msg) {
        if (delegate != null) {
            delegate.error(msg);
        }
        DebugLog.error("ReactNative", TAG, msg);
    }

    public static void info(Object... msg) {
        if (delegate != null) {
            delegate.info(msg);
        }
        DebugLog.info("ReactNative", TAG, msg);
    }



}
