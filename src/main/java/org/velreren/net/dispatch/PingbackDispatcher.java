/*
 * Background-priority thread that takes requests from its queue and hands each one to the pingback
 * executor as a RequestTask, so it never performs a request itself. The loop ends only on an
 * interrupt that follows quit; other interrupts and any exception from submitting are swallowed
 * and the loop continues.
 */
package org.velreren.net.dispatch;

import java.util.concurrent.BlockingQueue;

import org.velreren.net.NetLog;
import org.velreren.net.Request;
import org.velreren.net.thread.ThreadPoolManager;

public class PingbackDispatcher extends Thread {

    private final BlockingQueue<Request<?>> queue;
    private final RequestExecutor fetcher;
    private final ResponseDelivery delivery;

    private volatile boolean quit = false;

    public PingbackDispatcher(
            BlockingQueue<Request<?>> queue, RequestExecutor fetcher,
            ResponseDelivery delivery) {
        this.queue = queue;
        this.fetcher = fetcher;
        this.delivery = delivery;
        setName("PingbackDispatcher");
    }

    public void quit() {
    	quit = true;
        interrupt();
    }

    @Override
    public void run() {
    	try {
	    	// Failing to lower the priority is tolerated, and the thread keeps its current
	    	// priority.
	    	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    	} catch (SecurityException e) {
    	    if (NetLog.DEBUG) e.printStackTrace();
        }
    	Request<?> request;
        while (true) {
        	try {
                request = queue.take();
                if (request != null ) {
                    ThreadPoolManager.getInstance().getPingbackExecutor().execute(new RequestTask(request, fetcher, delivery));
                }
            } catch (InterruptedException e) {
                // An interrupt without quit is ignored and the loop waits again.
                if (quit) {
                    return;
                }
            } catch (Exception e) {
                if (NetLog.DEBUG) NetLog.warn("other bussiness runnable exception:%s", e.getLocalizedMessage());
            }
        }
    }
}
