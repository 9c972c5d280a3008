/*
 * Holds the pay SDK's setup from the host: an app proxy, an auth config and a plugin observer,
 * each null until its setter is called. AppGlobals.init reads it.
 */
package com.iqiyi.basepay.api;

import com.iqiyi.basepay.api.interfaces.AppProxy;
import com.iqiyi.basepay.api.interfaces.AuthConfig;

/**
 * The configuration the host app hands to AppGlobals.init.
 */
public class PaySdkConfig {

    private AppProxy appProxy;
    private AuthConfig authConfig;
    private PluginObserver pluginObserver;

    public AppProxy getAppProxy() {
        return appProxy;
    }

    public AuthConfig getAuthConfig() {
        return authConfig;
    }

    public PluginObserver getPluginObserver() {
        return pluginObserver;
    }

    public static final class Builder {
        /**
         * Each setter writes into this one instance, and build returns that same object. Setters
         * called after build still change the config that was returned.
         */
        private final PaySdkConfig config = new PaySdkConfig();

        public Builder setAppProxy(AppProxy appProxy) {
            config.appProxy = appProxy;
            return this;
        }

        public Builder setAuthConfig(AuthConfig authConfig) {
            config.authConfig = authConfig;
            return this;
        }

        public Builder setPluginObserver(PluginObserver pluginObserver) {
            config.pluginObserver = pluginObserver;
            return this;
        }

        public PaySdkConfig build() {
            return config;
        }
    }
}
