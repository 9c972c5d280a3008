package org.velreren.net.dns;

import org.velreren.net.toolbox.NetworkUtils;

/**
 * Receives connectivity changes; DnsManager registers itself at the end of init.
 */
public interface NetworkStatusListener {
    public void onNetworkChanged(NetworkUtils.NetworkStatus networkStatus);
}
