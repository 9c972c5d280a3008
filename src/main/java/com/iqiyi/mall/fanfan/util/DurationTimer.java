/*
 * Process-wide stopwatch shared through one singleton instance, used in the order start, stop,
 * then stopAndReset to read and clear.
 */
package com.iqiyi.mall.fanfan.util;

/**
 * duration timer
 */
public class DurationTimer {
    private long startTime = 0;
    private long stopTime = 0;

    private DurationTimer() {}

    private static class InstanceHolder {
        private static final DurationTimer INSTANCE = new DurationTimer();
    }

    public static DurationTimer getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public void stop() {
        stopTime = System.currentTimeMillis();
    }

    public void start() {
        // Repeated starts keep the first time: start at 1000, start at 1500 and stop at 4000 gives
        // 3000.
        if (startTime != 0) {
            return;
        }
        startTime = System.currentTimeMillis();
    }

    public long stopAndReset() {
        long elapsed = stopTime - startTime;
        startTime = 0;
        stopTime = 0;
        return elapsed;
    }

    public long getElapsed() {
        // Before any start, startTime is 0, so this returns the current epoch time.
        return System.currentTimeMillis() - startTime;
    }
}
