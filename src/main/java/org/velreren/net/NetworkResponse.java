package org.velreren.net;

import org.velreren.net.cache.Cache;
import org.velreren.net.exception.HttpException;

/**
 * A parsed response handed to the request's listener: the result and its cache entry, or the
 * error.
 */
public class NetworkResponse<T> {

    public final T result;

    public final Cache.Entry cacheEntry;

    public final HttpException error;

    /** The HTTP status, -1 when there was none. */
    public final int statusCode;

    /** True when the response was served from the cache. */
    public boolean cached;

    public long timestamp;

    private NetworkResponse(T result, Cache.Entry cacheEntry, HttpException error, int statusCode) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
        this.statusCode = statusCode;
        this.timestamp = System.currentTimeMillis();
    }

    public static <T> NetworkResponse<T> success(T result, Cache.Entry cacheEntry, int statusCode) {
        return new NetworkResponse<>(result, cacheEntry, null, statusCode);
    }

    public static <T> NetworkResponse<T> error(HttpException error, int statusCode) {
        return new NetworkResponse<>(null, null, error, statusCode);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
