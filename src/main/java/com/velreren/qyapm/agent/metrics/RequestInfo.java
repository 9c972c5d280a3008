/*
 * Read-only record of one request: two tags, a start time, a duration and a success flag that
 * getStatus turns into a string code.
 */
package com.velreren.qyapm.agent.metrics;

public class RequestInfo {

    private String primaryTag;
    private String secondaryTag;
    private long startTime;
    private long durationMs;
    private boolean success;

    /**
     * @return 次要标签
     */
    public String getSecondaryTag() {
        return secondaryTag;
    }

    /**
     * @return 请求状态，1=成功，2=失败
     */
    public String getStatus() {
        return success ? "1" : "2";
    }

    /**
     * @return 开始时间
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * @return 耗时
     */
    public long getDurationMs() {
        return durationMs;
    }

    /**
     * @return 主要标签
     */
    public String getPrimaryTag() {
        return primaryTag;
    }
}
