/*
 * Runs the SDK's background work on the host job queue under the "FingerPrint" tag. It implements
 * the async poster interface that FingerPrintDelegate.setFpConfig stores.
 */
package com.velreren.security.fp.impl;

import com.velreren.security.fingerprint.wrapper.schedule.IFingerPrintAsyncPost;

import org.velreren.basecore.jobquequ.JobManagerUtils;

public class AsyncPostImpl implements IFingerPrintAsyncPost {
    @Override
    public void asyncPostRunnable(Runnable action) {
        JobManagerUtils.runAsync(action, "FingerPrint");
    }
}
