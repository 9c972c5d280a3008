package org.velreren.android.network.share.ipv6.common;

/**
 * 错误上报器
 */
public interface ErrorReporter {

    /**
     * 上报某个错误
     * @param message 附加消息
     * @param exception 异常
     * @param kd 上报的二级域，用于纬度查询
     * @param v 上报的三级域，用于某一类特定异常的查询和统计
     *            如: IPV6_connectFailed IPV6_connectV6FallbackV4
    */
    void report(String message, Throwable exception, String kd, String v);

}
