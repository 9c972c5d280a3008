/*
 * Holds a job manager's settings. It can only be made through the nested Builder, since the
 * constructor is private. Each Builder setter writes straight into a single config object, and
 * build fills in the default queue factory when none was set. The log flag is static, so enabling
 * it on any builder affects every config.
 */
package org.velreren.basecore.jobquequ;

/**
 * Configuration for {@link JobManager}.
 */
public class JobManagerConfig {

    /**
     * Static and shared by all configs; Builder.enableLog sets it and nothing here clears it.
     */
    public static boolean enableLog = false;

    private JobQueueFactory scheduler;
    private JobListener executor;
    private String name = "default_job_manager";
    /**
     * Defaults: 5 concurrent jobs, 0 initial threads, a queue of 15 and 3 retries.
     */
    private int maxConcurrent = 5;
    private int minThreads = 0;
    private int queueSize = 15;
    private int retryCount = 3;

    public JobQueueFactory getScheduler() {
        return scheduler;
    }

    public int getMaxConcurrent() {
        return maxConcurrent;
    }

    public int getMinThreads() {
        return minThreads;
    }

    public JobListener getExecutor() {
        return executor;
    }

    public String getName() {
        return name;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getQueueSize() {
        return queueSize;
    }

    private JobManagerConfig() {
    }

    public final static class Builder {

        /**
         * The builder mutates this one instance and build returns it, so setters called after
         * build also change the returned config.
         */
        private JobManagerConfig config = new JobManagerConfig();

        /**
         * Sets the queue size. Default = 15
         *
         * @param queueSize int.
         * @return this
         */
        public Builder setQueueSize(int queueSize) {
            // Setters do no range checks; zero or negative values are stored as given.
            config.queueSize = queueSize;
            return this;
        }

        /**
         * 设置job失败重试次数
         * Default = 3
         *
         * @param retryCount int.
         * @return this
         */
        public Builder setRetryCount(int retryCount) {
            config.retryCount = retryCount;
            return this;
        }

        /**
         * 设置最大并发job数量，默认是5
         *
         * @param maxConcurrent int.
         * @return this
         */
        public Builder setMaxConcurrent(int maxConcurrent) {
            config.maxConcurrent = maxConcurrent;
            return this;
        }

        /**
         * 设置初始化线程的数量
         *
         * @param minThreads
         * @return this
         */
        public Builder setMinThreads(int minThreads) {
            config.minThreads = minThreads;
            return this;
        }

        public JobManagerConfig build() {
            // Ensures getScheduler never returns null from a built config.
            if (config.scheduler == null) {
                config.scheduler = new JobManager.DefaultQueueFactory();
            }
            return config;
        }

        public Builder enableLog() {
            // Writes the static flag, so the change outlives this builder and applies to all
            // configs.
            enableLog = true;
            return this;
        }
    }

}
