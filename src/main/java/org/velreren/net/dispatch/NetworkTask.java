/*
 * Runnable for one network fetch, created per request and run on a pool thread. It applies the
 * request's thread priority, fetches through the RequestExecutor, then parses, caches and delivers
 * either on the parse executor or inline. It follows NetworkDispatcher's per-request path, except
 * that a SecurityException has its own handler and the error for a parse failure keeps the
 * HttpResponse.
 */
package org.velreren.net.dispatch;

import android.annotation.TargetApi;
import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.concurrent.Executor;

import org.velreren.net.NetLog;
import org.velreren.net.NetworkResponse;
import org.velreren.net.Request;
import org.velreren.net.cache.Cache;
import org.velreren.net.exception.HttpException;
import org.velreren.net.exception.RequestErrorReporter;
import org.velreren.net.response.HttpResponse;
import org.velreren.net.thread.ThreadPoolManager;

public class NetworkTask implements Runnable {
	
	private Request<?> request;
	private final RequestExecutor fetcher;
	private Cache cache;
	private final ResponseDelivery delivery;
	private final Executor executor;
	
	/**
	 * 网络任务
	 * @param request
	 * @param fetcher
	 * @param cache
	 * @param delivery
	 */
	public NetworkTask(Request<?> request, RequestExecutor fetcher,
			Cache cache, ResponseDelivery delivery) {
		this.request = request;
		this.fetcher = fetcher;
		this.cache = cache;
		this.delivery = delivery;
		executor = ThreadPoolManager.getInstance().getParseExecutor();
	}
	
	/**
	 * 任务开始
	 */
	@Override
	public void run() {
		// Start of the network time reported on errors; it spans the whole task, from the priority
		// change to the failure.
		long threadStartTime = SystemClock.elapsedRealtime();
		
		HttpResponse networkResponse = null;
		try {
			// A SecurityException from this call is caught below and posted as an error.
			android.os.Process.setThreadPriority(request.getThreadPriority());
			request.getStatistics().markNetworkStart();
			String name = Thread.currentThread().getName();
			// The pool thread's name is added as a marker, tying the request to the thread that
			// ran it.
			request.addMarker(name);
			NetLog.info(
					"NetworkThreadPool start to run %s, seq = %s", name, request.getSequence());
			// A request canceled while it was queued is finished without a fetch.
			if (request.isCanceled()) {
				request.finish("network-discard-cancelled");
				return;
			}
			tagTraffic(request);
            // networkResponse只是 httpResponse, response 还没有生成
			networkResponse = fetcher.performRequest(request);
			request.addMarker("network-http-complete");
			// A fromCache response for a request that already had a response delivered ends here
			// without a second delivery.
			if (networkResponse.fromCache && request.hasHadResponseDelivered()) {
				request.finish("not-modified");
				return;
			}
			// Parsing moves to the parse executor when one exists, so this pool thread ends its
			// work after the fetch.
			if (executor != null) {
                final Request<?> requestCopy = request;
                final HttpResponse responseCopy = networkResponse;
                Runnable parseTask = new Runnable() {
                    @Override
                    public void run() {
                        if (NetLog.DEBUG) NetLog.debug("http parse in thread %s", Thread.currentThread().getName());
                        parseAndDeliver(requestCopy, responseCopy);
                    }
                };
				executor.execute(parseTask);
			} else {
				parseAndDeliver(request, networkResponse);
			}
		} catch (SecurityException e) {
			// Handled ahead of the generic catch: posted without recordError or an error report,
			// and the stack trace is printed only in debug builds.
			HttpException httpException = new HttpException(e);
			httpException.setNetworkTimeMs(SystemClock.elapsedRealtime() - threadStartTime);
			delivery.postError(request, httpException); // 执行错误回调
            if (NetLog.DEBUG) e.printStackTrace();		    
        } catch (HttpException e) {
			// An HttpException from the fetch is stamped with the elapsed time and recorded on the
			// request.
			e.setNetworkTimeMs(SystemClock.elapsedRealtime() - threadStartTime);
			deliverError(request, e);
		} catch (Exception e) {
			NetLog.error(e, "request url=%s,\nUnhandled exception %s",
					request.getUrl(), e.toString());
			// Other failures are reported with whatever HttpResponse exists, which is null if the
			// fetch itself threw.
			RequestErrorReporter.report(request, networkResponse, e);
			HttpException httpException = new HttpException(e);
			httpException.setNetworkTimeMs(SystemClock.elapsedRealtime() - threadStartTime);
			delivery.postError(request, httpException); // 执行错误回调
		}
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

	private void parseAndDeliver(Request request, HttpResponse httpResponse) {
		try {
			request.getStatistics().markParseStart();
			NetworkResponse response = request.parseNetworkResponse(httpResponse);
			request.addMarker("network-parse-complete");
			NetLog.info("parseHttpResponse seq = %d", request.getSequence());
			request.getStatistics().markParseEnd();
			// Stays true when the response failed or no parser is set, so only the parser's
			// verdict on a successful response can flip it.
			boolean successData = true;
			if (response.isSuccess()){
				if(request.getParser() != null) {
					successData = request.getParser().isSuccessData(response.result);
				}
			}
			if (!response.isSuccess()
					|| !successData   // 业务成功，数据不成功
					) {
				request.addMarker("network-cache-not-write, not success response");
				request.setErrorCode(80020201);
				HttpException exception = new HttpException(httpResponse, "is SuccessData false!");

				delivery.postError(request, exception);
			} else {
				// A cache write needs shouldCache, an entry and a non-empty key; a missing key is
				// only marked.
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
				// The hasHadResponseDelivered check on a later fromCache response relies on this
				// mark.
				request.markDelivered();
				delivery.postResponse(request, response);
			}
		} catch (Exception e) {
			request.setErrorCode(80020201);
			NetLog.error(e, "request url=%s,\nUnhandled exception %s",
					request.getUrl(), e.toString());
			RequestErrorReporter.report(request, httpResponse, e);
			// Unlike the dispatcher's parse path, the wrapped exception here carries the
			// HttpResponse.
			HttpException httpException = new HttpException(e, httpResponse);
			delivery.postError(request, httpException);
		}
	}
	
	private void deliverError(Request<?> request, HttpException exception) {
		request.recordError(exception);
		delivery.postError(request, exception); // 执行错误回调
	}
}
