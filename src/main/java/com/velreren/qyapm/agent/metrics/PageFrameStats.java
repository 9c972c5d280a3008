/*
 * Read-only frame statistics for one page over one measured period, from which frame rate and
 * frozen-frame ratio are derived.
 */
package com.velreren.qyapm.agent.metrics;

/**
 * 囧帧统计对象
 */
public class PageFrameStats {

    private String pageName;
    private String pageType;
    private String traceId;
    private long durationMs;
    private long frameCount;
    private long frozenFrameCount;
    private long frozenFrameTime;

    /**
     * @return 帧总数
     */
    public long getFrameCount() {
        return frameCount;
    }

    /**
     * @return 平均帧率(帧总数/统计时间 * 1000)
     */
    public int getFps() {
        // Integer arithmetic truncates: 118 frames over 2000 ms gives 118000 / 2000 = 59. A zero
        // or negative duration gives 0.
        return (int) (durationMs > 0 ? frameCount * 1000 / durationMs : 0);
    }

    /**
     * @return 统计周期耗时
     */
    public long getDurationMs() {
        return durationMs;
    }

    /**
     * @return 页面名
     */
    public String getPageName() {
        return pageName;
    }

    public String getPageType() {
        return pageType;
    }

    /**
     * @return 卡顿的次数
     */
    public long getFrozenFrameCount() {
        return frozenFrameTime;
    }

    /**
     * @return 卡顿的总耗时
     */
    public long getFrozenFrameTime() {
        return frozenFrameCount;
    }

    /**
     * @return 卡顿帧占比
     */
    public double getFrozenRatio() {
        // Uses floating-point division, so 6 frozen frames out of 120 gives 0.05. With no frames
        // the result is 0.
        return frameCount > 0 ? (double) frozenFrameCount / frameCount : 0d;
    }

    public String getTraceId() {
        return traceId;
    }
}
