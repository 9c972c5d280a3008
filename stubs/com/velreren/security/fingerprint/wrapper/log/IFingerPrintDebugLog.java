package com.velreren.security.fingerprint.wrapper.log;

/**
 * Stand-in for the maker's device-fingerprint SDK (served by no registry): logger the host app supplies.
 */
public interface IFingerPrintDebugLog {
    boolean isDebug();

    void log(String msgTag, Object... obj);

    void setDebug(boolean isDebug);
}
