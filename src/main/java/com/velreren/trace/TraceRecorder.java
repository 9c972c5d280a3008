package com.velreren.trace;

import android.os.SystemClock;

import org.velreren.android.corejar.debug.DebugLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Times named sections (pages entered and left): enter notes the time, leave logs how long the
 * section lasted.
 */
public class TraceRecorder {
    private static final ConcurrentHashMap<String, Long> ENTERED = new ConcurrentHashMap<>();

    public static void traceEnter(String name) {
        ENTERED.put(name, SystemClock.elapsedRealtime());
    }

    /**
     * @return the section's duration in ms, or -1 when it was not entered
     */
    public static long traceLeave(String name) {
        Long start = ENTERED.remove(name);
        long duration = start == null ? -1 : SystemClock.elapsedRealtime() - start;
        DebugLog.d("TraceRecorder", name, " took ", duration, " ms");
        return duration;
    }
}
