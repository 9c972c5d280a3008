/*
 * Thin wrappers that hand Runnables to JobManagerUtils, at once or after a delay, always passing
 * the label "Passport".
 */
package com.iqiyi.psdk.base.job;

import org.velreren.basecore.jobquequ.JobManagerUtils;

/**
 * 开启异步后台任务
 */
public class JobUtils {
    public static void execute(final Runnable task) {
        JobManagerUtils.runAsync(task, "Passport");
    }

    /**
     * 延时执行后台任务
     * @param task 要执行的任务
     * @param delay 延时时间
     */
    public static void executeDelayed(final Runnable task, long delay) {
        JobManagerUtils.runDelayed(task, delay, "Passport");
    }
}
