/*
 * Runs one maximum-priority thread that drains the cache queue and decides, per request, whether a
 * cached entry is parsed and delivered, forwarded to the network queue, or answered with an error.
 * run initializes the cache once before taking requests. Entries older than the global expire time
 * are removed first, then the request's cache timeout and CACHE_MODE pick the path. Parsing is
 * handed to the shared parse executor rather than done in the loop. quit stops the loop by
 * clearing running and interrupting the blocked take.
 */
package org.velreren.net.dispatch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

import org.velreren.net.NetConfigHolder;
import org.velreren.net.NetLog;
import org.velreren.net.NetworkResponse;
import org.velreren.net.Request;
import org.velreren.net.cache.Cache;
import org.velreren.net.cache.Cache.Entry;
import org.velreren.net.exception.HttpException;
import org.velreren.net.exception.RequestErrorReporter;
import org.velreren.net.response.HttpResponse;
import org.velreren.net.thread.ThreadPoolManager;

public class CacheDispatcher extends Thread {
	private final BlockingQueue<Request<?>> cacheQueue;
	private final BlockingQueue<Request<?>> networkQueue;
	private final Cache cache;
	private final ResponseDelivery delivery;
	private final Executor executor;
	/**
	 * Volatile so that a quit called from another thread is seen by the loop.
	 */
	private volatile boolean running = true;

	public CacheDispatcher(BlockingQueue<Request<?>> cacheQueue,
						   BlockingQueue<Request<?>> networkQueue, Cache cache, ResponseDelivery delivery) {
		this.cacheQueue = cacheQueue;
		this.networkQueue = networkQueue;
		this.cache = cache;
		this.delivery = delivery;
		executor = ThreadPoolManager.getInstance().getParseExecutor();
		setPriority(Thread.MAX_PRIORITY);
		setName("CacheDispatcher");
	}

	/**
	 * Any exception during the lookup leaves the result false, so a failed check counts as no
	 * network.
	 */
	private boolean hasNetwork() {
		boolean net = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) NetConfigHolder
					.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conn.getActiveNetworkInfo();
			net = (info != null && info.isAvailable());

		} catch (Exception e) {
		}
		return net;
	}

	@Override
	public void run() {
		// Done on this thread before the first take, so every lookup below sees an initialized
		// cache.
		cache.initialize();

		while (running) {
			try {
				final Request<?> request = cacheQueue.take();
				request.addMarker("cache-queue-take");
				if (request.isCanceled()) {
					request.finish("cache-discard-canceled");
					continue;
				}
				final String cacheKey = request.getCacheKey();
				final Entry entry = cache.get(cacheKey, request.getCacheOption());

				if (entry == null) {
					handleCacheMiss(request);
				} else {
					long globalServerTime = NetConfigHolder.getInstance().getGlobalExpireTime();
					// A non-positive global time disables this check; otherwise an entry whose
					// softTtl is earlier, e.g. softTtl 1000 against global 2000, is removed and
					// not served.
					if(globalServerTime > 0 && entry.softTtl < globalServerTime){
						discardExpired(request,entry,cacheKey);
					}else {
						request.addMarker("cache-hit");
						// Built once and shared by every branch below that serves the cached data.
						Runnable parseTask = new Runnable() {
							@Override
							public void run() {
								if (NetLog.DEBUG)
									NetLog.debug("http parse in thread %s",
											Thread.currentThread().getName());
								parseCachedResponse(request,entry);
							}
						};

						// A fresh entry is parsed and delivered without touching the network.
						if (!entry.isExpired(request.getCacheTimeout())) {
							request.addMarker("cache-hit not expired");
							executor.execute(parseTask);

						}else{
							// For an expired entry, ONLY_CACHE still delivers the stale data
							// because this mode is never put on the network queue.
							if( request.getCacheMode() == Request.CACHE_MODE.ONLY_CACHE ){
								if (NetLog.DEBUG)
									NetLog.debug("cache expired but only cache, try to parse response and deliver!");
								request.addMarker("cache expired but only_cache, try to parse response and deliver!");
								executor.execute(parseTask);
							}else {

								// Other modes refetch when a network is available and fall back to
								// the stale data when offline.
								if (hasNetwork()) {
									request.addMarker("cache expired and has network and not only cache so no need to parse the cache data, just put into network queue!");
									networkQueue.put(request);
								}else {
									//无网络 返回cache
									request.addMarker("cache expired and not only cache, but no network!");
									executor.execute(parseTask);
								}

							}

						}
					}

				}
			} catch (InterruptedException e) {
				// An interrupt, normally from quit, ends the loop; requests still in the queue are
				// left there.
				running = false;
			}

		}
	}

	public void quit() {
		this.running = false;
		// The interrupt wakes a thread blocked in take so that it sees running is false.
		interrupt();
	}


	/**
	 * Removes the globally expired entry, then either refetches or, for ONLY_CACHE, posts an error
	 * flagged as cached with code 80020302.
	 */
	private void discardExpired(Request<?> request,Entry entry,String cacheKey) throws InterruptedException{
		cache.remove(cacheKey);

		if(request.getCacheMode() != Request.CACHE_MODE.ONLY_CACHE){
			request.addMarker("cache-hit but global expired! put in net queue and serverDate:"+entry.softTtl);
			networkQueue.put(request);
		}else{
			request.addMarker("cache-hit but global expired! only cache post error and serverDate:"+entry.softTtl);
			NetworkResponse response = NetworkResponse
					.error(new HttpException(
									"only cache,and global expired!")
							, -1);
			response.cached = true;
			request.getStatistics().setFromCache(true);
			request.setErrorCode(80020302);
			delivery.postResponse(request, response);

		}
	}
	/**
	 * A miss goes to the network unless the request is ONLY_CACHE, which instead gets an error
	 * response flagged as cached with code 80020301.
	 */
	private void handleCacheMiss(Request<?> request)
			throws InterruptedException {
		request.addMarker("cache-miss");
		if (request.getCacheMode() != Request.CACHE_MODE.ONLY_CACHE) {
			networkQueue.put(request);
			NetLog.info("cache miss, request network, seq = %d",
					request.getSequence());
		} else {
			NetworkResponse response = NetworkResponse
					.error(new HttpException(
									"only cache,but no cache!")
							, -1);
			NetLog.info("only cache but no cache, seq = %d",
					request.getSequence());
			response.cached = true;								//缓存
			request.getStatistics().setFromCache(true);
			request.setErrorCode(80020301);
			delivery.postResponse(request, response);
		}
	}

	/**
	 * Runs on the parse executor. An entry with no data but an etag is rebuilt from the etag,
	 * headers and response time; any other entry is rebuilt from data and headers.
	 */
	private void parseCachedResponse(Request<?> request, Entry entry) {
		request.addMarker("cache-hit parse begin");
		HttpResponse httpResponse = null;
		NetworkResponse response = null;
		try {
			if (entry.data == null && entry.etag != null) {
			    httpResponse = new HttpResponse(
                        entry.etag, entry.headers, entry.responseTime);
			} else {
			    httpResponse = new HttpResponse(entry.data,
                        entry.headers);
			}
			response = request
			 .parseNetworkResponse(httpResponse);
				
		} catch (Exception e) {
			// A parse failure is reported and then handled like a miss: refetch unless ONLY_CACHE,
			// which gets a cached error with code 80020201.
			request.addMarker("cache-hit but parse with exception");
			RequestErrorReporter.report(request, httpResponse,
					e);
			if (request.getCacheMode() != Request.CACHE_MODE.ONLY_CACHE) {
				request.addMarker("cache-hit but parse exception, mode is not only_cache,so put into network queue!");
				try {
					networkQueue.put(request);
				} catch (InterruptedException ie) {
					// If interrupted while queueing, the request is finished and the executor
					// thread's interrupt status is restored.
					request.finish("cache-hit and parse exception, add to network queue interrupted");
					Thread.currentThread().interrupt();
				}
			} else {
				request.addMarker("cache-hit but parse exception, mode is only_cache,so post error response!");
				NetworkResponse errorResponse = NetworkResponse
						.error(new HttpException(e, httpResponse),
								-1);
				request.setErrorCode(80020201);
				errorResponse.cached = true;     //缓存
				request.getStatistics().setFromCache(true);
				delivery.postResponse(request, errorResponse);
			}
			return;
		}

		request.addMarker("cache-hit parsed success");
		// Cache flags and the entry timestamp are set only when parsing returned a response; a
		// null response is still posted.
		if (response != null) {
			response.cached = true;		//缓存
			request.getStatistics().setFromCache(true);
			response.setTimestamp(entry.timestamp);
		}
		delivery.postResponse(request, response); //将解析好的数据提交给用户
			
	}

}
