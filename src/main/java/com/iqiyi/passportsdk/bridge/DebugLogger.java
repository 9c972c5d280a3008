package com.iqiyi.passportsdk.bridge;

/**
 * An app-side logger for the passport SDK's logs; without one the SDK logs through DebugLog.
 */
public interface DebugLogger {

    void log(String tag, String msg);

    boolean isDebug();
}
