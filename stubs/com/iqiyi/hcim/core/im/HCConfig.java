package com.iqiyi.hcim.core.im;

/**
 * Stand-in for the IM SDK's config (not in this project): the device's unique id for the IM server.
 */
public class HCConfig {
    private String uniqueId;

    public String getUniqueId() {
        return uniqueId;
    }

    public HCConfig setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
        return this;
    }
}
