package org.velreren.net.stack;

import org.velreren.net.httpdns.RequestInfo;

/**
 * 根据请求信息生成最终访问的url。
 */
public interface RequestUrlBuilder {
    /**
     * 根据请求信息生成最终访问的url。
     *
     * @param requestInfo 请求相关的信息
     * @return 最终访问的url。
     */
    String buildUrl(RequestInfo requestInfo);
}
