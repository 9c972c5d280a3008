package com.velreren.security.fingerprint.wrapper.schedule;

/**
 * Stand-in for the maker's device-fingerprint SDK (served by no registry): background runner the host app supplies.
 */
public interface IFingerPrintAsyncPost {
    void asyncPostRunnable(Runnable action);
}
