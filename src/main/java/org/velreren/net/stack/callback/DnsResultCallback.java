package org.velreren.net.stack.callback;

import java.net.InetAddress;
import java.util.List;

/**
 * Told the addresses each DNS lookup of the stack resolved for a domain.
 */
public interface DnsResultCallback {

    void onDnsResolved(List<InetAddress> addresses, String domain);
}
