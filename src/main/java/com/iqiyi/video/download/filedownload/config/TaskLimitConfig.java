package com.iqiyi.video.download.filedownload.config;

/**
 * The limits of the universal downloader's queue (AdaptiveStrategy): how many tasks may wait, how
 * many may run, and the speed factor that lets more run while many wait.
 */
public class TaskLimitConfig {
    private final int queueLimit;
    private final int runningLimit;
    private final int speedFactor;

    public TaskLimitConfig(int queueLimit, int runningLimit, int speedFactor) {
        this.queueLimit = queueLimit;
        this.runningLimit = runningLimit;
        this.speedFactor = speedFactor;
    }

    public int getQueueLimit() {
        return queueLimit;
    }

    public int getRunningLimit() {
        return runningLimit;
    }

    public int getSpeedFactor() {
        return speedFactor;
    }
}
