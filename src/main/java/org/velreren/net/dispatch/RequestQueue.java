package org.velreren.net.dispatch;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.velreren.net.NetLog;
import org.velreren.net.Request;
import org.velreren.net.cache.Cache;

/**
 * A request queue that dispatches HTTP requests.
 */
public class RequestQueue {
    /**
     * Used for generating monotonically-increasing sequence numbers for request ordering.
     */
    private AtomicInteger sequenceGenerator = new AtomicInteger();

    /**
     * Stores all requests that use the same cache key.
     * <p>
     * If a request with the same cache key is already in flight, new requests
     * with that key are held in this waiting list until the first one finishes.
     */
    private final Map<String, Queue<Request<?>>> waitingRequests =
            new HashMap<String, Queue<Request<?>>>();

    /**
     * Used to tracking the all the requests.
     */
    private final Set<Request<?>> currentRequests = new HashSet<Request<?>>();

    /**
     * The cache triage queue.
     */
    private final PriorityBlockingQueue<Request<?>> cacheQueue =
            new PriorityBlockingQueue<Request<?>>();

    /**
     * The queue of requests that are actually going out to the network.
     */
    private final PriorityBlockingQueue<Request<?>> networkQueue =
            new PriorityBlockingQueue<Request<?>>();

    /**
     * The queue of pingback requests.
     */
    private final PriorityBlockingQueue<Request<?>> immediateQueue =
            new PriorityBlockingQueue<Request<?>>();

    /**
     * The cache used by the dispatchers.
     */
    private final Cache httpStack;

    /**
     * The network interface for processing requests.
     */
    private final RequestExecutor network;

    /**
     * The network request dispatchers (Threads).
     */
    private List<NetworkDispatcher> dispatchers;

    /**
     * The cache dispatcher.
     */
    private CacheDispatcher cacheDispatcher;
    /**
     * Drains the pingback queue on its own, apart from the cache and network queues.
     */
    private PingbackDispatcher networkDispatcher;
    /**
     * Used only when fast dispatch is enabled; it then replaces the growing set of
     * NetworkDispatcher threads.
     */
    private ThreadPoolDispatcher forcedFastDispatcher;
    /**
     * Response delivery mechanism.
     */
    private final ResponseDelivery delivery;

    /**
     * network request dispatchers max threads
     */
    private final int maxThreads;

    /**
     * network request dispatchers core threads
     */
    private final int coreThreads;

    /**
     * current thread num
     */
    private AtomicInteger threadCount = new AtomicInteger(0);

    /**
     * thread factor, deal with request max factor times
     */
    private int threadFactor = 1;

    /**
     * indicate whether fast dispatch is needed, default false
     */
    private boolean fastDispatchEnabled = false;

    public RequestQueue(Cache httpStack, RequestExecutor network,
                        int maxThreads, int coreThreads, boolean useFastNetwork) {
        this.httpStack = httpStack;
        this.network = network;
        this.dispatchers = Collections.synchronizedList(new ArrayList<NetworkDispatcher>());
        // Responses and errors are posted on the main looper.
        this.delivery = new ResponseDelivery(new Handler(Looper.getMainLooper()));
        this.maxThreads = maxThreads;
        this.coreThreads = coreThreads;
        // Fast dispatch needs both the caller's flag and API 21 or higher.
        this.fastDispatchEnabled = useFastNetwork && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    /**
     * Grows the pool only while there is queued network work. With coreThreads 2, maxThreads 5 and
     * one queued request, threads are added up to 2; after that a new thread is added only while
     * threads are fewer than queued requests, so 3 threads and 2 requests adds none.
     */
    private boolean shouldAddNetworkDispatcher() {
        int curThreadNum = threadCount.intValue();
        // Called before the new request is queued, so this size does not include it.
        int requNum = (networkQueue == null ? 0 : networkQueue.size());
        boolean addable;
        if (curThreadNum < coreThreads && requNum > 0) { //优先创建核心线程数
            addable = true;
        } else { //核心线程满的时候再call一堆去干
            addable = curThreadNum < maxThreads && curThreadNum < requNum;
        }
        if (NetLog.DEBUG) {
            if (addable) {
                NetLog.debug("RequestQueue-> add new thread. curThreadNum:%s,requNum:%s", curThreadNum, requNum);
            } else {
                NetLog.debug("RequestQueue-> don't add new thread. curThreadNum:%s,requNum:%s", curThreadNum, requNum);
            }
        }
        return addable;
    }

    private void addNetworkDispatcher() {
        // nextThreadNumber() raises threadCount before the check below, so the first coreThreads
        // dispatchers become blocking core threads.
        final NetworkDispatcher networkDispatcher = new NetworkDispatcher(this, networkQueue, network, httpStack, delivery, nextThreadNumber());
        dispatchers.add(networkDispatcher);
        if (threadCount.intValue() <= coreThreads) {
            // Blocking dispatchers are never removed by shouldRemoveDispatcher; only the extra
            // ones above the core count can exit.
            networkDispatcher.setBlocking(true);
        }
        networkDispatcher.start();
        if (NetLog.DEBUG) {
            NetLog.debug("RequestQueue->current Thread num:%s", threadCount.intValue());
        }
    }

    /**
     * Adds a Request to the dispatch queue. If there is currently a request with the
     * same cacheKey in flight, this request will be put on hold, or dropped if its
     * repeat type is abort.
     */
    public <T> Request<T> addRequest(Request<T> request) {
        request.setRequestQueue(this);
        synchronized (currentRequests) {
            // Runs under the currentRequests lock so that two concurrent adds see the thread count
            // one at a time.
            if (!fastDispatchEnabled && shouldAddNetworkDispatcher()) {
                addNetworkDispatcher();
            }
            currentRequests.add(request);
        }
        request.setSequence(nextSequenceNumber());
        request.addMarker("add-to-queue");
        request.getStatistics().markAddToQueue();
        request.getStatistics().setMaxThreads(maxThreads);
        if (NetLog.DEBUG) {
            NetLog.debug("request add and cache mode:%s", request.getCacheMode().name());
            request.addMarker("request cache mode:" + request.getCacheMode().name());
            NetLog.debug("request seq = %d, url = %s", request.getSequence(), request.getUrl());
        }

        // Pingbacks skip the cache and the duplicate-key check and go only to their own
        // dispatcher.
        if (request.isPingback()) {
            immediateQueue.add(request);
            return request;
        }

        // If the dispatch is not cacheable, just add it to the network queue.
        if (!request.shouldCache()) {
            networkQueue.add(request);
            return request;
        }

        // Insert request into stage if there's already a request with the same cache key in flight.
        // Otherwise the request goes to the cache queue directly.
        synchronized (waitingRequests) {
            String cacheKey = request.getCacheKey();
            // A key that is present means a request with that key is in flight; a null value means
            // no others are waiting yet.
            if (waitingRequests.containsKey(cacheKey)) {
                // There is already a dispatch in flight for this request. Queue up.
                request.getStatistics().setDuplicated(true);
                if (request.getRepeatType() == Request.REPEATTYPE.ABORT) {
                    // if repeat type is abort, just abort request
                    if (NetLog.DEBUG) {
                        NetLog.info(
                                "Request for cacheKey=%s is in flight, and repeat type is abort so just abort.",
                                cacheKey);
                    }
                    // An aborted duplicate is sequenced but never queued, so it reaches no
                    // dispatcher; it is dropped from tracking here.
                    synchronized (currentRequests) {
                        currentRequests.remove(request);
                    }
                    return request;
                }
                Queue<Request<?>> stagedRequests = waitingRequests.get(cacheKey);
                // The first waiter finds the null marker and creates the list.
                if (stagedRequests == null) {
                    stagedRequests = new LinkedList<>();
                }
                stagedRequests.add(request);
                waitingRequests.put(cacheKey, stagedRequests);
                if (NetLog.DEBUG) {
                    NetLog.info(
                            "Request seq = %d for cacheKey=%s is in flight, putting on hold.",
                            request.getSequence(), cacheKey);
                }
            } else {
                // Insert 'null' queue for this cacheKey, indicating there is now a request in
                // flight.
                waitingRequests.put(cacheKey, null);
                // Only the first request for a key reads the cache; later ones wait for
                // finishRequest to release them.
                cacheQueue.add(request);
            }
            return request;
        }
    }

    /**
     * Gets a sequence number.
     */
    public int nextSequenceNumber() {
        return sequenceGenerator.incrementAndGet();
    }

    public int nextThreadNumber() {
        return threadCount.incrementAndGet();
    }

    /**
     * Starts the dispatchers in this queue.
     */
    public void start() {
        // Make sure any currently running dispatchers are stopped.
        stop();

        // Create the cache dispatcher and start it.
        cacheDispatcher = new CacheDispatcher(cacheQueue, networkQueue, httpStack, delivery);
        cacheDispatcher.start();

        // Create the pingback dispatcher and start it.
        networkDispatcher = new PingbackDispatcher(immediateQueue, network, delivery);
        networkDispatcher.start();
        if (fastDispatchEnabled) {
            forcedFastDispatcher = new ThreadPoolDispatcher(networkQueue, network, httpStack, delivery);
            forcedFastDispatcher.start();
        } else {
            // Starts with one network dispatcher; addRequest adds more as the queue grows.
            addNetworkDispatcher();
        }
    }

    /**
     * Stops network dispatch in this queue.
     */
    public void stop() {
        if (cacheDispatcher != null) {
            cacheDispatcher.quit();
        }
        if (networkDispatcher != null) {
            networkDispatcher.quit();
        }
        synchronized (dispatchers) {
            for (int i = 0; i < dispatchers.size(); i++) {
                if (dispatchers.get(i) != null) {
                    dispatchers.get(i).quit();
                }
            }
            threadCount.addAndGet(-dispatchers.size());
            // Cleared after every dispatcher has been told to quit.
            dispatchers.clear();
        }
        if (forcedFastDispatcher != null) {
            forcedFastDispatcher.quit();
        }
    }

    private void removeDispatcher(NetworkDispatcher dispatcher) {
        // threadCount drops only when the dispatcher was still in the list, so removing the same
        // one twice changes it once.
        if (dispatcher != null && dispatchers != null && dispatchers.remove(dispatcher)) {
            if (NetLog.DEBUG) {
                NetLog.debug("RequestQueue->removeNetworkDispatcher success!");
            }
            decrementThreadCount();
        }
    }

    /**
     * Called from {@link Request#finish(String)}, indicating that processing of the given request
     * has finished.
     * <p/>
     * Releases the requests waiting for the same cache key into the cache queue.
     */
    public <T> void finishRequest(Request<T> request) {
        synchronized (currentRequests) {
            currentRequests.remove(request);
        }

        if (request.shouldCache()) {
            synchronized (waitingRequests) {
                String cacheKey = request.getCacheKey();
                // Removing the key clears the in-flight mark, so the next request with this key
                // becomes the new first one.
                Queue<Request<?>> waitingRequests = this.waitingRequests.remove(cacheKey);
                if (waitingRequests != null) {
                    if (NetLog.DEBUG) {
                        NetLog.info("Releasing %d waiting requests for cacheKey=%s.",
                                waitingRequests.size(), cacheKey);
                    }
                    // Process all queued up requests.
                    cacheQueue.addAll(waitingRequests);
                }
            }
        }
    }

    public int decrementThreadCount() {
        return threadCount.decrementAndGet();
    }

    /**
     * Asked by a dispatcher when it is deciding whether to exit; a true result has already removed
     * it and lowered the thread count.
     */
    public synchronized boolean shouldRemoveDispatcher(NetworkDispatcher dispatcher) {
        int requNum = (networkQueue != null ? networkQueue.size() : 0);
        int curThreadCount = threadCount.intValue();
        if (NetLog.DEBUG) {
            NetLog.debug("RequestQueue->requCount:%s,curThreadCount:%s,dispatch is core:%s",
                    "" + requNum, "" + curThreadCount, String.valueOf(dispatcher.getBlocking()));
        }
        boolean shouldRemove = false;
        // With threadFactor 1, 4 threads and 3 queued requests, an extra (non-blocking) dispatcher
        // exits; core dispatchers always stay.
        if (!dispatcher.getBlocking() && curThreadCount * threadFactor > requNum) {
            removeDispatcher(dispatcher);
            shouldRemove = true;
        }
        return shouldRemove;
    }
}
