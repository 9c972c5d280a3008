/*
 * Contract for custom host-name lookup that returns the addresses for a host.
 */
package com.velreren.net.adapter;

import java.net.InetAddress;
import java.util.List;

/**
 * DNS 解析接口，返回域名对应的地址列表
 */
public interface DnsResolver {

    List<InetAddress> lookup(String host);

}
