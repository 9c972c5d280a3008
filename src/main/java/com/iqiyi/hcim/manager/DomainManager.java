package com.iqiyi.hcim.manager;

import com.iqiyi.hcim.constants.Business;
import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;

/**
 * The IM domain of this app: the business named by the SDK config's service name.
 */
public class DomainManager {
    private static final DomainManager INSTANCE = new DomainManager();

    public static DomainManager getInstance() {
        return INSTANCE;
    }

    private Business business() {
        HCConfig config = HCSDK.INSTANCE.getConfig();
        return Business.of(config == null ? null : config.getServiceName());
    }

    public String currentDomain() {
        return business().domain();
    }

    public boolean isHotchat() {
        return business() == Business.hotchat;
    }
}
