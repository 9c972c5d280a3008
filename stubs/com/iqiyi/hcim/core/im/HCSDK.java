package com.iqiyi.hcim.core.im;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the IM SDK (hcim) core, which is not in this project and no registry serves: it holds
 * the app context, the IM config and the SDK's single worker thread. No IM connection is made.
 */
public enum HCSDK {
    INSTANCE;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile Context sdkContext;
    private volatile HCConfig config;

    public static HCSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, HCConfig config) {
        this.sdkContext = context == null ? null : context.getApplicationContext();
        this.config = config;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public HCConfig getConfig() {
        return config;
    }

    public Context getSDKContext() {
        return sdkContext;
    }
}
