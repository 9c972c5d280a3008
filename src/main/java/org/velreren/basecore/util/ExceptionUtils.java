/*
 * Logs throwables through DebugLog, prints their stack traces in debug mode and forwards each one
 * to ExceptionReporter with fixed class and method names and error code 3. It also detects network
 * failures by searching the cause chain for an UnknownHostException, and that check decides how
 * stack traces are formatted.
 */
package org.velreren.basecore.util;

import android.text.TextUtils;
import android.util.Log;

import org.velreren.android.corejar.debug.DebugLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class ExceptionUtils {

    public static void logException(Exception e) {
        if (e != null && e.getMessage() != null) {
            DebugLog.log("ExceptionUtils", e.getMessage());
        }
        if (e != null && DebugLog.isDebug()) {
            e.printStackTrace();
        }
        // Reports even when e is null, so the reporting callback can receive a null throwable.
        ExceptionReporter.report(e, "ExceptionUtils", "ExceptionUtils", "3", null);
    }

    public static void logException(String tag, Throwable e) {
        if (e != null && e.getMessage() != null) {
            // A null or empty tag falls back to ExceptionUtils for logging, while the reported
            // class and method names stay fixed.
            if (!TextUtils.isEmpty(tag)) {
                DebugLog.log(tag, e.getMessage());
            } else {
                DebugLog.log("ExceptionUtils", e.getMessage());
            }
        }
        if (e != null && DebugLog.isDebug()) {
            e.printStackTrace();
        }
        ExceptionReporter.report(e, "ExceptionUtils", "ExceptionUtils", "3", null);
    }

    public static void logThrowable(Throwable e) {
        if (e != null && e.getMessage() != null) {
            DebugLog.log("ExceptionUtils", e.getMessage());
        }
        if (e != null && DebugLog.isDebug()) {
            e.printStackTrace();
        }
        ExceptionReporter.report(e, "ExceptionUtils", "ExceptionUtils", "3", null);
    }

    public static void logError(Error e) {
        if (e != null && e.getMessage() != null) {
            DebugLog.log("ExceptionUtils", e.getMessage());
        }
        if (e != null && DebugLog.isDebug()) {
            e.printStackTrace();
        }
        ExceptionReporter.report(e, "ExceptionUtils", "ExceptionUtils", "3", null);
    }

    public static boolean isNetworkError(Throwable result) {
    	boolean isNetworkErr = false;
        // Walks from result through each getCause. For example, an IOException caused by an
        // UnknownHostException yields true, and a null input yields false.
        while (result != null) {
            if (result instanceof UnknownHostException) {
            	isNetworkErr = true;
                break;
            }
            result = result.getCause();
        }
        return isNetworkErr;
    }
    
    /**
     * For network errors the stack trace is written out manually
     * instead of using {@link Log#getStackTraceString(Throwable)}.
     */
    public static String getStackTraceString(Throwable tr) {
    	// Log.getStackTraceString returns an empty string when the cause chain holds an
    	// UnknownHostException, so that case prints the trace into a StringWriter.
    	if (isNetworkError(tr)) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            tr.printStackTrace(pw);
            // Flushing before toString makes sure the StringWriter holds the whole trace.
            pw.flush();
            return sw.toString();
    	}
        return Log.getStackTraceString(tr);
    }
}
