/*
 * Holds one process-wide set of named daemon thread pools, created with the singleton, and hands
 * each out through a getter so callers share threads instead of making their own. Every pool comes
 * from the same factory method, with an unbounded queue and an idle timeout; only the network pool
 * is handed out as a ThreadPoolExecutor.
 */
package org.velreren.net.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The thread pools of the network stack: parsing, pingback requests and network tasks.
 */
public class ThreadPoolManager {

    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    private final ThreadPoolExecutor parseExecutor = pool("NetParse", 2, 2);
    private final ThreadPoolExecutor pingbackExecutor = pool("NetPingback", 2, 2);
    private final ThreadPoolExecutor networkExecutor = pool("NetworkTask", 4, 8);
    private final ThreadPoolExecutor executor = pool("NetWork", 2, 4);
    private final ThreadPoolExecutor backgroundExecutor = pool("NetBackground", 1, 1);

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public Executor getParseExecutor() {
        return parseExecutor;
    }

    public Executor getPingbackExecutor() {
        return pingbackExecutor;
    }

    /** General work of the stack, such as DNS prefetching. */
    public Executor getExecutor() {
        return executor;
    }

    /** Low-priority housekeeping, one task at a time. */
    public Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public ThreadPoolExecutor getNetworkExecutor() {
        return networkExecutor;
    }

    private static ThreadPoolExecutor pool(final String name, int core, int max) {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Names threads by pool and a per-pool counter, e.g. "NetParse#1", "NetParse#2";
                // daemon threads do not keep the process alive.
                Thread thread = new Thread(r, name + "#" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
        // Core and maximum are both max, so the second size sets each pool's thread count:
        // NetworkTask gets 8 threads, NetBackground 1. With an unbounded queue a pool never grows
        // past its core size, and allowCoreThreadTimeOut lets even those threads stop after 30
        // idle seconds, so an idle pool holds no threads.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(max, max, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
