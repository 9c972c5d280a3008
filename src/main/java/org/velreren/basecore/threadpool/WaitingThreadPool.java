/*
 * A ThreadPoolExecutor that, after each task, calls notifyAll on its private lock object when the
 * work queue is empty, waking any thread waiting on that lock.
 */
package org.velreren.basecore.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WaitingThreadPool extends ThreadPoolExecutor {
    private Object lock = new Object();

    public WaitingThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // wake up threads waiting on the lock once the queue is drained
        synchronized (lock) {
            // Checked after each task finishes, so a thread waiting on the lock wakes only once no
            // queued task is left.
            if (getQueue().size() == 0) {
                lock.notifyAll();
            }
        }
    }
}
