package com.iqiyi.video.download.filedownload.strategy;

import com.iqiyi.video.download.filedownload.config.TaskLimitConfig;

import org.velreren.video.module.download.exbean.DownloadBean;

public class AdaptiveStrategy<B extends DownloadBean> extends AbstractTaskStrategy {

    private int maxQueue;
    private int maxRunning;
    private int speedFactor;

    /**
     * Limits are copied once into fields, so later changes to the config object do not reach this
     * instance.
     */
    public AdaptiveStrategy(TaskLimitConfig config) {
        maxQueue = config.getQueueLimit();
        maxRunning = config.getRunningLimit();
        speedFactor = config.getSpeedFactor();
    }

    /**
     * Get the speed factor which used in judging whether a task can be executed
     * immediately.
     */
    private int getSpeedFactor() {
        return speedFactor;
    }

    /**
     * Get the minimum limit of running task.
     */
    private int getMinRunning() {
        // Capped at four, and lowered to the queue limit when that is smaller: a queue limit of 2
        // gives 2.
        return Math.min(4, getMaxQueue());
    }

    /**
     * Get the maximum limit of running task.
     */
    private int getMaxRunning() {
        return maxRunning;
    }

    /**
     * Get the maximum limit of waiting task.
     */
    private int getMaxQueue() {
        return maxQueue;
    }

    /**
     * Return true if current task count is below the minimum limit. <br>
     * Return true if current task count times the speed factor is below the
     * total task count and current task count is below the maximum limit.<br>
     * Otherwise return false;
     */
    private boolean isOverloaded() {
        int current = runningTasks.size();
        // Example: speed factor 2, 3 running, 5 waiting, max running 5: 3 is below the minimum of
        // 4, so this is true. With 4 running and 4 waiting, 8 < 8 fails, so it is false.
        return current < getMinRunning()
                || ((getSpeedFactor() * current < runningTasks.size() + waitingTasks.size())
                && current < getMaxRunning());
    }

    @Override
    public boolean isReadyToStart() {
        return runningTasks != null && runningTasks.size() >= getMaxRunning() && enabled;
    }

    @Override
    public boolean isIdle() {
        return runningTasks.size() == 0;
    }

    @Override
    public boolean isBusy() {
        // Busy only when neither the minimum-running rule nor the speed-factor rule in
        // isOverloaded allows another running task.
        return !isOverloaded();
    }
}
