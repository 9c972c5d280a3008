/*
 * Contract for fetching configuration from a URL and reporting through ConfigCallback.
 */
package org.velreren.android.network.share.ipv6.common;

/**
 * 远程配置下载器的接口定义
 */
public interface ConfigRequester {

    void requestConfig(String url, ConfigCallback callback);

}
