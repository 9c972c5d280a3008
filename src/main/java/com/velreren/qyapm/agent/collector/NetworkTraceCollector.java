/*
 * Forwards a non-null RequestInfo to MemLeakDeliver.sendMemLeak; a null payload is silently
 * dropped.
 */
package com.velreren.qyapm.agent.collector;

import com.velreren.qyapm.agent.deliver.MemLeakDeliver;
import com.velreren.qyapm.agent.metrics.RequestInfo;

public class NetworkTraceCollector {
    public static void collect(RequestInfo payload) {
        if (payload != null) {
            MemLeakDeliver.sendMemLeak(payload);
        }
    }
}
