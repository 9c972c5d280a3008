package com.iqiyi.psdk.base;

import com.iqiyi.passportsdk.config.ApiKeys;

/**
 * Holds the passport SDK's app-level settings; getApiKeys never returns null (keys start
 * disabled until the app sets them).
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private ApiKeys apiKeys = new ApiKeys();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public ApiKeys getApiKeys() {
        return apiKeys;
    }
}
