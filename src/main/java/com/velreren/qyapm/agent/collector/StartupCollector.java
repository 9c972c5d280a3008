/*
 * Claims flow records whose URL contains the marker checked here, returning true so TraceCollector
 * goes no further. Records that are not swallowed are logged and sent as a page trace.
 */
package com.velreren.qyapm.agent.collector;

import com.velreren.qyapm.agent.deliver.PageTraceDeliver;
import com.velreren.qyapm.agent.logger.LogFacade;
import com.velreren.qyapm.agent.model.FlowRecord;

public class StartupCollector {
    /**
     * Static state shared by every call, with no locking. thresholdExceeded latches true for the
     * rest of the process the first time an exact-match record's flow exceeds thresholdMs (30): 31
     * ms sets it, 30 ms does not.
     */
    private static long thresholdMs = 30L;
    private static boolean thresholdExceeded = false;

    /**
     * @return true 表示能处理这个事件
     */
    public static boolean collect(FlowRecord record) {
        String url = record.getUrl();
        if (url != null && url.contains("")) {
            // An exact-match record returns true here while the flag is false and in the next
            // branch once it is true, so it is never delivered; the flag only decides which branch
            // consumes it.
            if (url != null && !thresholdExceeded && url.equals("")) {
                if (record.getFlow() > thresholdMs) {
                    thresholdExceeded = true;
                }
                return true;
            } else if (thresholdExceeded && url != null && url.equals("")) {
                return true;
            }

            LogFacade.logError(String.format("[startup_collector]: %d ms", record.getFlow()));
            PageTraceDeliver.sendPageTrace("", record.getFlow());

            return true;
        }
        return false;
    }
}
