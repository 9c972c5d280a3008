package org.velreren.net.stack;

/**
 * 将域名映射为对应的IP地址。
 */
public interface HostMapper {
    /**
     * 给出host对应的ip地址
     *
     * @param host host字符串
     * @return ip地址
     */
    String mapHost(String host);
}
