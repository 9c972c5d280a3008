/*
 * Holds one request's queue and parse timings as elapsedRealtime stamps, plus thread-pool figures,
 * in public fields written by the mark and set methods.
 */
package org.velreren.net.stat;

import android.os.SystemClock;

/**
 * Timings and queue figures of one request, as the dispatchers record them.
 */
public class RequestStatistics {
    /**
     * Each stamp stays 0 until its mark method runs, so 0 is not a real time.
     */
    public long addToQueueTime;
    public long networkStartTime;
    public long parseStartTime;
    public long parseEndTime;
    /**
     * Pool figures are copied in by the caller when it sets them; they are not read live
     * afterwards.
     */
    public int maxThreads;
    public int queueSize;
    public int activeThreadCount;
    public int poolSize;
    public boolean duplicated;
    public boolean fromCache;

    /**
     * Each mark overwrites its stamp, so a step marked twice keeps only its latest time. Intervals
     * come from subtracting stamps: parseEndTime 1250 minus parseStartTime 1200 gives a 50 ms
     * parse.
     */
    public void markAddToQueue() {
        addToQueueTime = SystemClock.elapsedRealtime();
    }

    public void markNetworkStart() {
        networkStartTime = SystemClock.elapsedRealtime();
    }

    public void markParseStart() {
        parseStartTime = SystemClock.elapsedRealtime();
    }

    public void markParseEnd() {
        parseEndTime = SystemClock.elapsedRealtime();
    }

    public void setMaxThreads(int maxThreads) {
        this.maxThreads = maxThreads;
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }

    public void setActiveThreadCount(int activeThreadCount) {
        this.activeThreadCount = activeThreadCount;
    }

    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }

    public void setDuplicated(boolean duplicated) {
        this.duplicated = duplicated;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }
}
