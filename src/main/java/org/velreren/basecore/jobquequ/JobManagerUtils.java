/*
 * Static access point to one lazily created, process-wide JobManager. init or initWithThreads
 * builds it once under double-checked locking, and addJob creates it on demand before naming and
 * queueing a job. runAsync, runDelayed and runAsyncWith wrap a Runnable in an AsyncJob, apply
 * delay, group, tag and priority, and execute it. cancelJob does nothing until a manager exists.
 */
package org.velreren.basecore.jobquequ;

import android.text.TextUtils;

import org.velreren.android.corejar.debug.DebugLog;

public class JobManagerUtils {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * volatile is required for the double-checked locking, so other threads see a fully built
     * manager.
     */
    private static volatile JobManager jobManager;

    public static void init() {
        initWithThreads(CPU_COUNT);
    }

    /**
     * Only the first successful call decides the thread count; later calls, with any value, are
     * ignored.
     */
    public static void initWithThreads(int threads) {
        if (jobManager == null) {
            synchronized (JobManagerUtils.class) {
                if (jobManager == null) {
                    JobManagerConfig config = createConfig(threads);
                    jobManager = new JobManager(config);
                }
            }
        }
    }

    private static JobManagerConfig createConfig(int threads) {
        JobManagerConfig.Builder builder = new JobManagerConfig.Builder();
        builder.setMinThreads(threads);
        // Example: with 4 processors, max concurrency is 4 * 2 + 1 = 9, independent of the thread
        // argument.
        builder.setMaxConcurrent(CPU_COUNT * 2 + 1);
        builder.setRetryCount(3);
        builder.setQueueSize(120);
        // Turning logging on writes the static config flag, so it stays on for the whole process.
        if (DebugLog.isDebug()) {
            builder.enableLog();
        }
        return builder.build();
    }

    public static long addJob(final Job job) {
        if (jobManager == null) {
            // Creates the manager with CPU_COUNT threads if no init call came first.
            init();
        }
        if (job != null) {
            // An empty or null job name is replaced with the job class's fully qualified name
            // before queueing.
            String jobName = !TextUtils.isEmpty(job.getJobName()) ? job.getJobName() : (job.getClass() != null ? job.getClass().getName() : "");
            job.setJobName(jobName);
            return jobManager.addJob(job);
        }
        // A null job is not queued and the caller gets 1.
        return 1;
    }

    public static void cancelJob(long jobId) {
        if (jobManager != null) {
            jobManager.cancelJob(jobId);
        }
    }

    public static AsyncJob runAsync(final Runnable runnable, String jobName) {
        if (runnable != null) {
            // Priority 1, no delay, no group; runDelayed differs only by the delay.
            return runAsyncWith(runnable, 1, 0, "", jobName);
        }
        return null;
    }

    /**
     * @param delayInMs 单位：毫秒，延时为0时，和runAsync效果一致
     */
    public static AsyncJob runDelayed(final Runnable runnable, long delayInMs, String jobName) {
        if (runnable != null) {
            return runAsyncWith(runnable, 1, delayInMs, "", jobName);
        }
        return null;
    }

    public static AsyncJob runAsyncWith(final Runnable runnable, int priority, long delayInMs, String groupId, String jobName) {
        if (runnable != null) {
            AsyncJob asyncJob = new AsyncJob<Object, Object>(Object.class) {
                @Override
                public Object onRun(Object... objects) throws Throwable {
                    if (null != runnable) {
                        JobLog.logDebug("timeStamp", "name" + " : " + runnable);
                        runnable.run();
                    }
                    return null;
                }
            };
            asyncJob.setPostResult(false);
            asyncJob.setJobName(jobName);
            // Zero or negative delays are not applied, so the job keeps its default delay.
            if (delayInMs > 0) {
                asyncJob.delayInMs(delayInMs);
            }
            if (!TextUtils.isEmpty(groupId)) {
                asyncJob.groupId(groupId);
            }
            // A non-empty name is also used as the job's tag.
            if (!TextUtils.isEmpty(jobName)) {
                asyncJob.jobTag(jobName);
            }
            // Accepts 1 to 10000 or Integer.MAX_VALUE; for example 0 or 20000 is skipped and the
            // job keeps its default priority.
            boolean validPriority = (priority >= 1 && priority <= 10000) || priority == Integer.MAX_VALUE;
            if (validPriority) {
                asyncJob.priority(priority);
            }
            asyncJob.execute();
            return asyncJob;
        }
        return null;
    }
}
