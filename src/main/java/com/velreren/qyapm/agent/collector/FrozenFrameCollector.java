/*
 * Has the tracker report its frozen frames under a fixed tag, then passes the tracker to
 * FrozenFrameDeliver only if it holds any frozen frames.
 */
package com.velreren.qyapm.agent.collector;

import com.velreren.qyapm.agent.deliver.FrozenFrameDeliver;
import com.velreren.qyapm.agent.metrics.FrozenFrameTracker;

public class FrozenFrameCollector {
    public static void collect(FrozenFrameTracker tracker) {
        tracker.reportFrozenFrames("frozenFrame_trace_collector");
        if (tracker.hasFrozenFrames()) {
            FrozenFrameDeliver.deliverFrozenFrame(tracker);
        }
    }
}
