package com.iqiyi.hcim.service;

/**
 * Stand-in for the IM SDK's service (not in this project): one binder per process.
 */
public class IMService {
    private static final IMBinder BINDER = new IMBinder();

    public static IMBinder getImBinder() {
        return BINDER;
    }
}
