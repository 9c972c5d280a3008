/*
 * Callback that receives the list of addresses resolved for a host name.
 */
package com.velreren.net.adapter.listener;

import java.net.InetAddress;
import java.util.List;

public interface DnsResultListener {
    void onDnsResult(List<InetAddress> ips, String host);
}
