package com.iqiyi.hcim.core.im;

/**
 * Stand-in for the IM SDK's config (not in this project): the device's unique id for the IM server
 * and the IM service (business) name.
 */
public class HCConfig {
    private String uniqueId;
    private String serviceName = "";

    public String getServiceName() {
        return serviceName;
    }

    public HCConfig setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public HCConfig setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
        return this;
    }
}
