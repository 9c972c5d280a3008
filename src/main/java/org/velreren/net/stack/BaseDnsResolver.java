/*
 * Base for resolvers that supply a list of IP addresses for a host through lookup(). mapHost
 * returns null unless a subclass overrides it, meaning no single-address mapping.
 */
package org.velreren.net.stack;

import java.net.InetAddress;
import java.util.List;

/**
 * 给出host对应的ip地址列表。
 */
public abstract class BaseDnsResolver implements HostMapper {
    /**
     * 默认不做映射，返回null。
     */
    @Override
    public String mapHost(String host) {
        return null;
    }

    /**
     * 提供外部模块重写获取host对应的IP列表的方法。
     *
     * @param host 需要获取映射结果的host字符串
     * @return 返回host对应的IP地址列表
     */
    public abstract List<InetAddress> lookup(String host);
}
