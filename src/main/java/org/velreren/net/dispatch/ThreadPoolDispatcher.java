/*
 * Single thread that moves requests from its queue into the network thread pool, wrapping each in
 * a NetworkTask so that the fetch runs on a pool thread rather than here. After each submit it
 * records the queue size, the active thread count and the pool size on the request's statistics.
 * quit sets the flag and interrupts the blocking take to end the loop.
 */
package org.velreren.net.dispatch;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

import org.velreren.net.NetLog;
import org.velreren.net.Request;
import org.velreren.net.cache.Cache;
import org.velreren.net.thread.ThreadPoolManager;

public class ThreadPoolDispatcher extends Thread {
	
	private final BlockingQueue<Request<?>> queue;
    private final RequestExecutor fetcher;
    private final Cache cache;
    private final ResponseDelivery delivery;

    private volatile boolean quit = false;

    public ThreadPoolDispatcher(
            BlockingQueue<Request<?>> queue, RequestExecutor fetcher,
            Cache cache, ResponseDelivery delivery) {
        this.queue = queue;
        this.fetcher = fetcher;
        this.cache = cache;
        this.delivery = delivery;
        setName("NetworkTPDispatcher");
    }

    public void quit() {
    	quit = true;
        interrupt();
    }

    @Override
    public void run() {
    	// Set once for this thread; each NetworkTask sets its own priority on the pool thread.
    	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
    	ThreadPoolExecutor pool = ThreadPoolManager.getInstance().getNetworkExecutor();
        Request<?> request;
        while (!quit) {
        	try {
                request = queue.take();
                request.addMarker("network-queue-take");
				NetLog.info("take seq = %d", request.getSequence());
                // Submitted before the statistics are read, so the counts may already include this
                // task.
                pool.execute(new NetworkTask(request, fetcher, cache, delivery));
                int size = queue.size();
                request.getStatistics().setQueueSize(size);
                int activeCount = pool.getActiveCount();
                int poolSize = pool.getPoolSize();
                request.getStatistics().setActiveThreadCount(activeCount);
                request.getStatistics().setPoolSize(poolSize);
                request.addMarker("queue size = " + size + ", active = " + activeCount + ", current = " + poolSize);
                NetLog.debug("NetworkThreadPool queue size = %s, active = %s, current = %s",
                		 size, activeCount, poolSize);
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (quit) {
                    return;
                }
                continue;
            } catch (Exception e) {
            	// Other exceptions, such as a RejectedExecutionException from the pool, are
            	// printed and the loop continues with the next request.
            	e.printStackTrace();
            }
        }
    }
}
