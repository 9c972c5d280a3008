/*
 * Backs the SDK's debug-log interface with the host DebugLog, so the debug flag and the log output
 * are shared with the rest of the app.
 */
package com.velreren.security.fp.impl;

import com.velreren.security.fingerprint.wrapper.log.IFingerPrintDebugLog;

import org.velreren.android.corejar.debug.DebugLog;

public class DebugLogImpl implements IFingerPrintDebugLog {
    @Override
    public boolean isDebug() {
        return DebugLog.isDebug();
    }

    @Override
    public void log(String msgTag, Object... obj) {
        // FpDebugLog.log passes either an empty tag or its own msg as msgTag.
        DebugLog.d(msgTag, obj);
    }

    @Override
    public void setDebug(boolean isDebug) {
        DebugLog.setIsDebug(isDebug);
    }
}
