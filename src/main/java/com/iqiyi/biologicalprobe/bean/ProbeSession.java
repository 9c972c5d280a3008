package com.iqiyi.biologicalprobe.bean;

/**
 * The collection session: when it began, so that recorded samples carry times relative to it.
 */
public class ProbeSession {
    private static final ProbeSession instance = new ProbeSession();
    private long startTime;

    public static ProbeSession getInstance() {
        return instance;
    }

    public void init() {
        startTime = System.currentTimeMillis();
    }

    public long elapsed() {
        if (startTime == 0) {
            init();
        }
        return System.currentTimeMillis() - startTime;
    }
}
