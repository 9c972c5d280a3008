/*
 * Runs submitted tasks one at a time on a single background thread, in submission order. The pool
 * is built once in the static initializer with one thread and an unbounded queue. Because core
 * threads may time out, the thread exits after 5 idle seconds, and TurboThreadFactory makes a new
 * one on the next submit.
 */
package com.velreren.multilink.executor;

import com.velreren.multilink.MultiLinkConfig;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用single thread来处理
 */
public class TurboExecutor {
    private static ThreadPoolExecutor executor;
    static {
        executor = createExecutor();
    }

    private static ThreadPoolExecutor createExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new TurboThreadFactory());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static void submit(Runnable runnable) {
        if (null != executor)   executor.submit(runnable);
    }

    static class TurboThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;
        TurboThreadFactory() {
            group = Thread.currentThread().getThreadGroup();
            namePrefix = "#turbo-";
        }

        public Thread newThread(Runnable runnable) {
            // Each new thread takes the next counter value, so names run #turbo-1, #turbo-2 and so
            // on as idle threads are replaced. A stack size of 0 leaves the choice to the VM. The
            // checks below make the thread non-daemon with normal priority, whatever the creating
            // thread had.
            Thread thread = new Thread(group, runnable, namePrefix + threadNumber.getAndIncrement(), 0);
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            Logger.info(MultiLinkConfig.TAG, "create thread " + thread.getName());
            return thread;
        }
    }
}
