/*
 * Reports a host prefetch outcome: a result on success, only the host on failure.
 */
package org.velreren.net.dns;

import qiyi.extension.DnsResult;

public interface DnsCallback {
    public void onPrefetchSuccess(String host, DnsResult result);

    public void onPrefetchFailure(String host);
}
