package org.velreren.android.pingback.internal;

/**
 * Timing and size settings of the pingback pipeline. The session values can be changed by the
 * cloud config ("sid_hot_interval", "sid_total", in seconds).
 */
public final class PingbackConfig {
    private static volatile long sessionTimeoutMillis = 30 * 60 * 1000L;
    private static volatile long sessionMaxDurationMillis = 24 * 60 * 60 * 1000L;

    private PingbackConfig() {
    }

    /** Delay from PingbackManager.start() to the first flush of stored pingbacks. */
    public static long getStartDelay() {
        return 5000L;
    }

    /** Delay of the scheduler's periodic sends. */
    public static long getScheduleDelay() {
        return 30 * 1000L;
    }

    public static long getDbSweepIntervalMillis() {
        return 60 * 60 * 1000L;
    }

    /** Stored pingbacks older than this are dropped. */
    public static long getPingbackLifetimeMillis() {
        return 7 * 24 * 60 * 60 * 1000L;
    }

    public static int getBatchSize() {
        return 20;
    }

    public static int getMaxQueryCount() {
        return 50;
    }

    public static long getSessionTimeout() {
        return sessionTimeoutMillis;
    }

    public static long getSessionMaxDuration() {
        return sessionMaxDurationMillis;
    }

    public static void setSidHotInterval(int seconds) {
        sessionTimeoutMillis = seconds * 1000L;
    }

    public static void setSidTotal(int seconds) {
        sessionMaxDurationMillis = seconds * 1000L;
    }
}
