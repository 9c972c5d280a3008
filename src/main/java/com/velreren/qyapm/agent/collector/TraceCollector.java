/*
 * Offers a flow record to the startup, web page and RN page collectors in that order, and the
 * first that returns true consumes it. Otherwise the raw URL and flow time are logged and sent as
 * a plain page trace.
 */
package com.velreren.qyapm.agent.collector;

import com.velreren.qyapm.agent.deliver.PageTraceDeliver;
import com.velreren.qyapm.agent.logger.LogFacade;
import com.velreren.qyapm.agent.model.FlowRecord;

public class TraceCollector {
    public static void collect(FlowRecord record) {
        if (StartupCollector.collect(record)) {
            return;
        }

        if (WebPageCollector.collect(record)) {
            return;
        }

        if (RnPageCollector.collect(record)) {
            return;
        }

        LogFacade.logError(String.format("[trace_collector]: %s, %d ms", record.getUrl(), record.getFlow()));
        PageTraceDeliver.sendPageTrace(record.getUrl(), record.getFlow());
    }
}
