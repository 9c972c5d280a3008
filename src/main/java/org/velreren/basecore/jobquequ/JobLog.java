/*
 * Gates job-queue logging behind a flag that is read once from JobManagerConfig when the class
 * loads. Messages are formatted and written both to Android's log and to a shared LogCache, which
 * JobManager.toString appends to its dump. Formatting failures are caught and passed to
 * ExceptionUtils, so a bad format string or argument never reaches the caller.
 */
package org.velreren.basecore.jobquequ;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import org.velreren.android.corejar.log.LogCache;
import org.velreren.basecore.util.ExceptionUtils;

@SuppressLint(value = "UseLogDirectly")
public class JobLog {
    private static boolean enabled = JobManagerConfig.enableLog;
    /**
     * Shared with JobManager.toString, which prints its contents; built with 300.
     */
    static LogCache logCache = new LogCache(300);

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * A null or empty format is dropped before formatting; the cached entry is marked E.
     */
    public static void logError(String format, Object... args) {
        if (isEnabled()) {
            if (TextUtils.isEmpty(format)) {
                return;
            }
            try {
                String msg = String.format(format, args);
                android.util.Log.d("JobManager_JqLog", msg);
                logCache.add("JobManager_JqLog", "E", msg);
            } catch (Exception e) {
                ExceptionUtils.logException(e);
            }
        }
    }

    public static void logDebug(String format, Object... args) {
        if (isEnabled()) {
            if (TextUtils.isEmpty(format)) {
                return;
            }
            try {
                String msg = String.format(format, args);
                android.util.Log.d("JobManager_JqLog", msg);
                logCache.add("JobManager_JqLog", "D", msg);
            } catch (Exception e) {
                ExceptionUtils.logException(e);
            }
        }
    }

    /**
     * Logs msg unformatted under the caller's tag but caches it under the shared tag; there is no
     * empty check or exception guard here.
     */
    public static void logDebug(String tag, String msg) {
        if (isEnabled()) {
            android.util.Log.d(tag, msg);
            logCache.add("JobManager_JqLog", "D", msg);
        }
    }

    /**
     * The cached entry is the message plus the throwable's stack trace string, so the dump shows
     * where the failure happened.
     */
    public static void logException(Throwable t, String format, Object... args) {
        if (isEnabled()) {
            if (TextUtils.isEmpty(format)) {
                return;
            }
            try {
                String msg = String.format(format, args);
                android.util.Log.d("JobManager_JqLog", msg, t);
                logCache.add("JobManager_JqLog", "E", msg + "\n" + android.util.Log.getStackTraceString(t));
            } catch (Exception e) {
                ExceptionUtils.logException(e);
            }
        }
    }
}
