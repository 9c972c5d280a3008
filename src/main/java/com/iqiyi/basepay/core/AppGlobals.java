/*
 * Keeps the pay SDK's process-wide state in one instance. init stores the application context and
 * the config, starts a new session id, and builds the info providers from the host's app proxy.
 * Until init has run, the contexts, config and providers are null and the session id is empty.
 */
package com.iqiyi.basepay.core;

import android.content.Context;

import com.iqiyi.basepay.api.PaySdkConfig;
import com.iqiyi.basepay.vip.VipInfoProvider;

import java.util.UUID;

/**
 * The pay SDK's one global state: the application context and the host's info providers, set by
 * init from the configuration the host app hands in.
 */
public class AppGlobals {

    private static final AppGlobals INSTANCE = new AppGlobals();

    public Context appContext;
    public Context context;
    public String sessionId = "";
    private PaySdkConfig config;
    private BaseInfoProvider baseInfoProvider;
    private PingbackInfoProvider pingbackInfoProvider;
    private VipInfoProvider vipInfoProvider;

    public static AppGlobals getInstance() {
        return INSTANCE;
    }

    public void init(Context context, PaySdkConfig config) {
        // Falls back to the given context when it has no application context.
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.context = appContext;
        this.config = config;
        // Each init call gives a new random session id.
        this.sessionId = UUID.randomUUID().toString();
        // With no app proxy, the providers keep their earlier values: null on the first init. One
        // HostInfoProvider serves as all three providers.
        if (config.getAppProxy() != null) {
            HostInfoProvider provider = new HostInfoProvider(config.getAppProxy());
            baseInfoProvider = provider;
            pingbackInfoProvider = provider;
            vipInfoProvider = provider;
        }
        // The observer is told after the providers are set, and it gets the application context.
        if (config.getPluginObserver() != null) {
            config.getPluginObserver().init(appContext);
        }
    }

    public PaySdkConfig getConfig() {
        return config;
    }

    public BaseInfoProvider getBaseInfoProvider() {
        return baseInfoProvider;
    }

    public PingbackInfoProvider getPingbackInfoProvider() {
        return pingbackInfoProvider;
    }

    public VipInfoProvider getVipInfoProvider() {
        return vipInfoProvider;
    }
}
