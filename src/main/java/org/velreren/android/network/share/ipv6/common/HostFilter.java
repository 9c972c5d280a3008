/*
 * Decides, per host name, whether IPv6 may be preferred.
 */
package org.velreren.android.network.share.ipv6.common;

/**
 * 判断某个域名是否允许ipv6
 */
public interface HostFilter {

    boolean allowIpv6(String host);

}
