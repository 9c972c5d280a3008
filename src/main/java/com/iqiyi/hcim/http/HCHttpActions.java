package com.iqiyi.hcim.http;

import android.os.Bundle;

import com.iqiyi.hcim.entity.VerifiedHost;
import com.iqiyi.hcim.manager.DomainManager;
import com.iqiyi.hcim.utils.http.ImHttpIpv6Utils;

/**
 * The IM SDK's HTTP calls to its own servers.
 */
public class HCHttpActions {

    /** Asks the IM domain's server whether ip serves host. */
    public static VerifiedHost verifyIp(String host, String ip) {
        Bundle params = new Bundle();
        params.putString("host", host);
        params.putString("ip", ip);
        String url = "https://" + DomainManager.getInstance().currentDomain() + "/apis/host/verify";
        return VerifiedHost.parse(ImHttpIpv6Utils.performGetRequest(url, params, false));
    }
}
