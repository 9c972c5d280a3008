/*
 * Logs the frame statistics of one page trace, then delivers them to FpsTraceDeliver only when
 * they pass a plausibility check.
 */
package com.velreren.qyapm.agent.collector;

import com.velreren.qyapm.agent.deliver.FpsTraceDeliver;
import com.velreren.qyapm.agent.logger.LogFacade;
import com.velreren.qyapm.agent.metrics.PageFrameStats;

public class FpsTraceCollector {

    public static void collect(PageFrameStats stats) {
        int fps = stats.getFps();
        // Logged at error level before filtering, so rejected traces still appear in the log.
        LogFacade.logError(String.format("[fps_trace_collector]: %s, %d fps (%d/%d), %f skip(%d), refresh %d",
                stats.getTraceId(), fps, stats.getFrameCount(), stats.getDurationMs(),
                stats.getFrozenRatio(), stats.getFrozenFrameTime(), stats.getFrozenFrameCount()));

        // Delivery needs fps from 1 to 62 and a positive duration and frame count; for example fps
        // 0 or fps 75 is logged but not delivered.
        if (fps > 0 && fps <= 62
                && stats.getDurationMs() > 0 && stats.getFrameCount() > 0) {
            FpsTraceDeliver.deliverFps(stats.getTraceId(),
                    stats.getDurationMs(),
                    stats.getFrameCount(),
                    stats.getFrozenFrameTime(),
                    fps,
                    stats.getPageName(),
                    stats.getPageType());

        }
    }
}
