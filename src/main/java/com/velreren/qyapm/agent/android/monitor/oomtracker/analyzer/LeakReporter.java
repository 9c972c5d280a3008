/*
 * Runs a leak analysis over a heap dump and turns each returned leak trace into a queued event
 * carrying the dump's patch, process and timing details. Each trace is also logged as a warning,
 * and the dump file is deleted once every trace is handled. The analysis time is measured once and
 * shared by every event.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.analyzer;

import android.content.Context;

import com.velreren.qyapm.agent.android.monitor.oomtracker.HprofFileInfo;
import com.velreren.qyapm.agent.android.monitor.oomtracker.LeakCanaryBridge;
import com.velreren.qyapm.agent.logger.LogFacade;
import com.velreren.qyapm.agent.metrics.EventReporter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Leak report
 */
public class LeakReporter {

    private final Context context;
    private final File heapFile;
    private final HprofFileInfo config;

    public LeakReporter(Context context, File heapFile, HprofFileInfo config) {
        this.context = context;
        this.heapFile = heapFile;
        this.config = config;
    }

    public void reportLeaks() {
        long startTime = System.nanoTime();

        final List<String> stackTraces = LeakCanaryBridge.analyzeDump(context, heapFile, config.processName);
        // Nanoseconds divided by one million give milliseconds; for example 2,500,000,000 ns
        // becomes 2500 ms.
        long totalTimeInMills = (System.nanoTime() - startTime) / 1000000;
        for (String stackTrace : stackTraces) {
            reportLeak(stackTrace, totalTimeInMills);
            LogFacade.logWarning("leak:" + stackTrace);
        }

        // Deletion runs after all traces are reported, and also when the analysis returned no
        // traces.
        heapFile.delete();
    }

    private void reportLeak(String leakTrace, long totalTimeInMills) {
        Map<String, Object> params = new HashMap<>();
        params.put("patchId", config.patchId);
        // hSize is always sent as 0, and terror and alog as empty strings; only the dump time,
        // analysis time and heap limit vary between dumps.
        params.put("hSize", 0L);
        params.put("pName", config.processName);
        params.put("terror", "");
        params.put("dtm", config.dumpTime);
        params.put("ttm",totalTimeInMills);
        params.put("maxMem",Runtime.getRuntime().maxMemory());
        params.put("alog","");
        EventReporter.getInstance().queueSimpleEvent(leakTrace,params);
    }
}
