/*
 * Holds a concurrent map of per-page frame records and offers a log dump of the map and a check
 * over it. The class reads the records and the tag and session fields but never writes them.
 */
package com.velreren.qyapm.agent.metrics;

import com.velreren.qyapm.agent.logger.LogFacade;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FrozenFrameTracker {

    /**
     * A non-static inner class, so each record is tied to a tracker instance.
     */
    public class PageFrameRecord {

        private String pageName;
        private long frameCount;
        private long frozenFrameCount;
        private long frozenFrameTime;

        public String getPageName(){
            return pageName;
        }

        public boolean hasFrames() {
            return frameCount > 0;
        }

        public long getFrameCount() {
            return frameCount;
        }

        public long getFrozenFrameCount() {
            return frozenFrameCount;
        }

        public long getFrozenFrameTime() {
            return frozenFrameTime;
        }
    }

    private String reportTag = null;
    private String sessionId = null;
    private ConcurrentHashMap<String, PageFrameRecord> frameRecords = new ConcurrentHashMap<>();

    /**
     * Package-private, so trackers can be created only from the metrics package.
     */
    FrozenFrameTracker() {

    }

    public void reportFrozenFrames(String microscope) {
        // Iteration over a ConcurrentHashMap is weakly consistent. Records added or removed during
        // the loop may or may not appear, and no exception is thrown.
        for (Map.Entry<String, PageFrameRecord> entry : frameRecords.entrySet()) {
            PageFrameRecord record = entry.getValue();
            if (record != null) {
                // Each record is logged at error level through LogFacade, prefixed with the
                // caller's label.
                LogFacade.logError(String.format("[%s]: page(%s), frozen frame count: %d, frozen frame time: %d, frame count: %d.",
                        microscope,
                        record.getPageName(),
                        record.frozenFrameCount,
                        record.frozenFrameTime,
                        record.frameCount));
            }
        }
    }

    public String getSessionId(){
        return sessionId;
    }

    /**
     * Returns the live map, so changes made by callers show up in this tracker.
     */
    public ConcurrentHashMap<String, PageFrameRecord> getFrameRecords(){
        return frameRecords;
    }

    public boolean hasFrozenFrames() {
        // Returns true as soon as any record has counted more than zero frames. An empty map gives
        // false.
        for (Map.Entry<String, PageFrameRecord> next : frameRecords.entrySet()) {
            PageFrameRecord record = next.getValue();
            if (record != null && record.hasFrames()) {
                return true;
            }
        }
        return false;
    }

    public String getReportTag(){
        return reportTag;
    }
}
