/*
 * Static logging layer for the fingerprint SDK. It forwards to a replaceable IFingerPrintDebugLog,
 * which starts as DefaultDebugLog, and copies each message into DfpDebugHelper. setFpLog swaps
 * that backend and ignores null, and the debug-flag accessors read and write the backend.
 */
package com.velreren.security.fingerprint.wrapper.log;

import androidx.annotation.Keep;

import com.velreren.security.fingerprint.utils.DfpDebugHelper;

import fingerprint.sdk.core.internal.wrapper.log.DefaultDebugLog;

/**
 * <p>@Description :日志
 */
@Keep
public class FpDebugLog {

    public static IFingerPrintDebugLog fpLog = new DefaultDebugLog();
    /**
     * 是否是debug模式
     */
    public static boolean isDebug = false;

    public static void setIsDebug(boolean isDebug) {
        fpLog.setDebug(isDebug);
    }

    public static boolean isDebug() {
        return fpLog.isDebug();
    }

    public static void log(String msg, Object... obj) {

        // A null varargs array, as in log(msg, (Object[]) null), is dropped without logging.
        if (obj == null) {
            return;
        }
        String msgTag = "";
        // With no arguments, the backend gets an empty tag and msg as the payload; otherwise msg
        // becomes the tag. The helper records the first argument as text, so log("b", "id : ", 5)
        // records "id : ".
        if (obj.length == 0) {
            msgTag = "";
            fpLog.log(msgTag, msg);
        } else {
            fpLog.log(msg, obj);
        }
        DfpDebugHelper.addMsg(obj.length != 0 ? String.valueOf(obj[0]) : msg);
    }

    /**
     * 设置debug日志记录对象
     *
     * @param logImp 日志打印
     */
    public static void setFpLog(IFingerPrintDebugLog logImp) {
        if (logImp != null) {
            fpLog = logImp;
        }

    }

    public static void e(String msg, Object... obj) {
        log(msg, obj);
    }


}
