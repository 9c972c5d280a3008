/*
 * One shared thread pool, plus a shortcut to run a Runnable on it.
 */
package com.iqiyi.video.download.filedownload.pool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The downloader's shared worker threads (report tasks, CDN pieces).
 */
public class TaskExecutors {

    public static final DownloadThreadPool executor = new DownloadThreadPool(2, 4, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            // Threads are named FileDownload-1, FileDownload-2 and so on, because incrementAndGet
            // returns 1 first; priority is NORM_PRIORITY minus one, which is 4.
            Thread thread = new Thread(runnable, "FileDownload-" + count.incrementAndGet());
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
