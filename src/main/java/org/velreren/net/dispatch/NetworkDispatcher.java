/*
 * One of a pool of worker threads that take requests from the shared network queue, run them
 * through the RequestExecutor, then parse, cache and deliver the result. In non-blocking mode each
 * wait lasts pollTimeout seconds. When a wait times out empty, the RequestQueue is asked whether
 * this dispatcher may exit, which is how the pool shrinks. Parsing goes to the parse executor when
 * there is one, otherwise it runs on this thread. Errors from fetching or parsing are sent to the
 * ResponseDelivery's postError.
 */
package org.velreren.net.dispatch;

import android.annotation.TargetApi;
import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.velreren.net.Request;
import org.velreren.net.NetLog;
import org.velreren.net.NetworkResponse;
import org.velreren.net.cache.Cache;
import org.velreren.net.exception.HttpException;
import org.velreren.net.exception.RequestErrorReporter;
import org.velreren.net.response.HttpResponse;
import org.velreren.net.thread.ThreadPoolManager;

public class NetworkDispatcher extends Thread {
	private final BlockingQueue<Request<?>> networkQueue;
	private volatile boolean quit = false;
	private final RequestExecutor fetcher;
	private final Cache cache;
	private final ResponseDelivery delivery;
	private final Executor executor;
	/**
	 * Consulted after an idle poll to decide whether this thread should end.
	 */
	private RequestQueue pool;
	/**
	 * false means poll with a timeout so an idle thread can retire; true means wait indefinitely
	 * with take.
	 */
	private boolean blocking = false;
	/**
	 * Poll timeout in seconds, used only when not blocking.
	 */
	private int pollTimeout = 20;

	public NetworkDispatcher(RequestQueue pool,
			BlockingQueue<Request<?>> queue, RequestExecutor fetcher,
			Cache cache, ResponseDelivery delivery, int id) {
		networkQueue = queue;
		this.fetcher = fetcher;
		this.cache = cache;
		this.delivery = delivery;
		this.pool = pool;
		executor = ThreadPoolManager.getInstance().getParseExecutor();
		setName("NetworkDispatcher#" + id);
	}

	public void quit() {
		quit = true;
		interrupt();
	}

	@Override
	public void run() {
		while (true) {
			// Reset on every iteration because the previous request may have changed this thread's
			// priority.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
			long threadStartTime = SystemClock.elapsedRealtime();
			Request<?> request;
			HttpResponse networkResponse = null;
			try {
				if (blocking) {
					request = networkQueue.take();
				} else {
					request = networkQueue.poll(pollTimeout, TimeUnit.SECONDS);
				}

				if (request != null) {
					NetLog.info("take seq = %d", request.getSequence());
					int size = networkQueue.size();
					// Records how many requests were still waiting when this one was taken.
					request.getStatistics().setQueueSize(size);
				}
			} catch (InterruptedException e) {
				// Only an interrupt from quit ends the thread; stop has already lowered the pool's
				// thread count. Any other interrupt goes back to waiting.
				if (quit) {
					return;
				}
				continue;
			}

			// Null comes only from a timed-out poll; the pool then decides whether this thread
			// exits or keeps waiting.
			if (request == null) {
				if (pool.shouldRemoveDispatcher(this)) {
					if (NetLog.DEBUG)
						NetLog.debug("NetWorkDispatcher Can Die and Name is %s",
								getName());
					return;
				} else {
					if (NetLog.DEBUG)
						NetLog.debug(
								"NetWorkDispatcher Can't Die and Name is %s",
								getName());
					continue;
				}
			}
            try {
            	android.os.Process.setThreadPriority(request.getThreadPriority());
            	request.addMarker("network-queue-take");
                request.getStatistics().markNetworkStart();
				if (request.isCanceled()) {
					request.finish("network-discard-cancelled");
					continue;
				}
				tagTraffic(request);
				networkResponse = fetcher.performRequest(request);
				request.addMarker("network-http-complete");
				// When the response is flagged fromCache and a response was already delivered, the
				// request is finished without another delivery.
				if (networkResponse.fromCache && request.hasHadResponseDelivered()) {
					request.finish("not-modified");
					continue;
				}

				if (executor != null) {
					// Final copies for the anonymous task, because request is reassigned on every
					// iteration.
					final Request<?> requestCopy = request;
					final HttpResponse responseCopy = networkResponse;
					Runnable parseTask = new Runnable() {
						@Override
						public void run() {
							if (NetLog.DEBUG)
								NetLog.debug("http parse in thread %s",
										Thread.currentThread().getName());
							parseAndDeliver(requestCopy, responseCopy);
						}
					};
					executor.execute(parseTask);
				} else {
					parseAndDeliver(request, networkResponse);
				}
			} catch (HttpException e) {
				// Network time is measured from the start of this iteration, queue wait included;
				// e.g. starting at 1000 ms and failing at 1300 ms gives 300.
				e.setNetworkTimeMs(SystemClock.elapsedRealtime()
						- threadStartTime);
				deliverError(request, e);
			} catch (Exception e) {
				// Any other exception is reported and wrapped, but unlike an HttpException it is
				// not recorded on the request.
				NetLog.error(e, "request url=%s,\nUnhandled exception %s",
						request.getUrl(), e.toString());
				RequestErrorReporter.report(request, networkResponse, e);
				HttpException httpException = new HttpException(e);
				httpException.setNetworkTimeMs(SystemClock.elapsedRealtime()
						- threadStartTime);
				delivery.postError(request, httpException);
			}
		}
	}

	public void setBlocking(boolean blocking) {
		this.blocking = blocking;
	}

	public boolean getBlocking() {
		return blocking;
	}

	/**
	 * Tags network traffic of the calling thread with the request's stats tag.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void tagTraffic(Request<?> request){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			TrafficStats.setThreadStatsTag(request.getTrafficStatsTag());
		}
	}
	
	/**
	 * Parses the network response, writes it to the cache if needed,
	 * then delivers the result or the error.
	 */
	private void parseAndDeliver(Request request, HttpResponse httpResponse) {
		try {
            request.getStatistics().markParseStart();
			NetworkResponse response = request.parseNetworkResponse(httpResponse);
			request.addMarker("network-parse-complete");
            request.getStatistics().markParseEnd();
            // A failed response, or a parser that rejects the data, gets an error with code
            // 80020201, and nothing is cached.
            if (!response.isSuccess() || (request.getParser()!= null && !request.getParser().isSuccessData(response.result))) {
				request.addMarker("network-cache-not-write, not success response");
				request.setErrorCode(80020201);
				//业务成功，数据不成功，抛业务异常
				HttpException exception = new HttpException(httpResponse, "is SuccessData false!");

				delivery.postError(request, exception);
			} else {
				// Only cacheable responses that carry an entry and a non-empty key are written.
				if (request.shouldCache() && response.cacheEntry != null) {
					if (!TextUtils.isEmpty(request.getCacheKey())) {
						cache.put(request.getCacheKey(), response.cacheEntry);
						request.addMarker("network-cache-written");
					} else {
						request.addMarker("network-cache key is null!");
					}
				} else {
					request.addMarker("network-cache-not-write, no-cache request");
				}
				// The run loop checks hasHadResponseDelivered against this mark when a fromCache
				// response arrives.
				request.markDelivered();
				delivery.postResponse(request, response);
			}
		} catch (Exception e) {
			// Parse exceptions, including the NullPointerException from a null parsed response,
			// share the code used for rejected data.
			request.setErrorCode(80020201);

			NetLog.error(e, "request url=%s,\nUnhandled exception %s",
					request.getUrl(), e.toString());
			RequestErrorReporter.report(request, httpResponse, e);
			HttpException httpException = new HttpException(e);
			delivery.postError(request, httpException);
		}
	}

	/**
	 * Records the exception on the request before posting it.
	 */
	private void deliverError(Request<?> request, HttpException exception) {
		request.recordError(exception);
		delivery.postError(request, exception);
	}
}
