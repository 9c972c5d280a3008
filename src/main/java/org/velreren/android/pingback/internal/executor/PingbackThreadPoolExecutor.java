/*
 * ThreadPoolExecutor built from an ExecutorConfig, with a bounded LinkedBlockingQueue of the
 * configured capacity, named threads and the given rejection handler; it logs the queue length on
 * each execute. Because the queue is bounded, new work first starts core threads, then fills the
 * queue, then grows the pool up to the maximum, and only then reaches the rejection handler.
 */
package org.velreren.android.pingback.internal.executor;

import android.text.TextUtils;

import org.velreren.android.pingback.internal.log.PingbackLogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class PingbackThreadPoolExecutor extends ThreadPoolExecutor {

    private BlockingQueue<Runnable> queue;
    private String threadName;

    PingbackThreadPoolExecutor(ExecutorConfig config) {
        // The config's allowCoreThreadTimeOut flag goes only to the thread factory, where it
        // selects thread priority; whether core threads may time out is decided below by
        // corePoolSize alone.
        super(config.corePoolSize,
                config.maximumPoolSize,
                config.keepAliveTime,
                config.keepAliveUnit,
                new LinkedBlockingQueue<Runnable>(config.queueCapacity),
                new NamedThreadFactory(config.threadNamePrefix, config.allowCoreThreadTimeOut),
                config.rejectedHandler);

        // allowCoreThreadTimeOut(true) throws IllegalArgumentException unless the keep-alive time
        // is positive; every config built here uses 30 seconds.
        if (config.corePoolSize == 0) {
            allowCoreThreadTimeOut(true);
        }

        this.threadName = config.threadNamePrefix;
        this.queue = getQueue();
    }

    @Override
    public void execute(Runnable command) {
        // The size is read before the task is queued, so it leaves out the task being submitted.
        PingbackLogger.debug("PingbackManager.ExecutorImpl", threadName, " Queue size: ", queue.size());
        super.execute(command);
    }

    /**
     * Holds pool settings, and each setter returns this for chaining. Fields left unset keep the
     * defaults below, for example one thread and a 1000-slot queue.
     */
    static class ExecutorConfig {

        private int corePoolSize = 1;
        private int maximumPoolSize = 1;
        private int keepAliveTime = 30;
        private TimeUnit keepAliveUnit = TimeUnit.SECONDS;
        private int queueCapacity = 1000;
        private boolean allowCoreThreadTimeOut = false;
        private String threadNamePrefix = "Pingback";
        private RejectedExecutionHandler rejectedHandler = null;


        ExecutorConfig setCorePoolSize(int corePoolSize) {
            this.corePoolSize = corePoolSize;
            return this;
        }

        ExecutorConfig setMaximumPoolSize(int maximumPoolSize) {
            this.maximumPoolSize = maximumPoolSize;
            return this;
        }

        ExecutorConfig setQueueCapacity(int queueCapacity) {
            this.queueCapacity = queueCapacity;
            return this;
        }

        ExecutorConfig setKeepAlive(int time, TimeUnit unit) {
            this.keepAliveTime = time;
            this.keepAliveUnit = unit;
            return this;
        }

        ExecutorConfig setRejectedHandler(RejectedExecutionHandler handler) {
            this.rejectedHandler = handler;
            return this;
        }

        ExecutorConfig setThreadNamePrefix(String prefix) {
            this.threadNamePrefix = prefix;
            return this;
        }

        ExecutorConfig setAllowCoreThreadTimeOut(boolean allowCoreThreadTimeOut) {
            this.allowCoreThreadTimeOut = allowCoreThreadTimeOut;
            return this;
        }
    }

    /*
     * Thread factory with thread name
     */
    private static class NamedThreadFactory implements ThreadFactory {
        private int threadCount = 0;
        private String namePrefix = "PbThread-";
        private boolean highPriority;

        NamedThreadFactory(String namePrefix, boolean highPriority) {
            if (!TextUtils.isEmpty(namePrefix)) {
                this.namePrefix = namePrefix;
            }
            this.highPriority = highPriority;
        }

        @Override
        public synchronized Thread newThread(Runnable r) {
            // Names run prefix-0, prefix-1 and so on, for example PbSender-0; the method is
            // synchronized so two threads created at the same time cannot get the same number.
            Thread t = new Thread(null, r, namePrefix + "-" + threadCount);
            threadCount++;
            // Threads get normal priority when the factory's flag is set and minimum priority
            // otherwise; among the configs built here, only the high-priority pool sets that flag.
            t.setPriority(highPriority ? Thread.NORM_PRIORITY : Thread.MIN_PRIORITY);
            return t;
        }
    }
}
