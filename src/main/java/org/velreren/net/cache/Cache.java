package org.velreren.net.cache;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.velreren.net.NetLog;

/**
 * An interface for a cache keyed by a String with a byte array as data.
 */
public interface Cache {

	/**
	 * A field declared in an interface is implicitly static and final. This formatter is only used
	 * for debug logging of expiry times.
	 */
	public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy年MM月dd日 HH时mm分ss秒", Locale.getDefault());
	/**
	 * Retrieves an entry from the cache.
	 * 
	 * @param key
	 *            Cache key
	 * @param ignoreExpired
	 *            if ignore cache expired time
	 * @return An {@link Entry} or null in the event of a cache miss
	 */
	public Entry get(String key, boolean ignoreExpired);

	/**
	 * Adds or replaces an entry to the cache.
	 * 
	 * @param key
	 *            Cache key
	 * @param entry
	 *            Data to store and metadata for cache coherency, TTL, etc.
	 */
	public void put(String key, Entry entry);

	/**
	 * Performs any potentially long-running actions needed to initialize the
	 * cache.
	 */
	public void initialize();

	/**
	 * Invalidates an entry in the cache.
	 * 
	 * @param key
	 *            Cache key
	 */
	public void remove(String key);

    /**
	 * Data and metadata for an entry returned by the cache.
	 */
	public static class Entry {
		/** The data returned from cache. */
		public byte[] data;

		/** ETag for cache coherency. */
		public String etag;

		/** Date of this response as reported by the server. */
		public long serverDate;

		/** The last modified date for the requested object. */
		public String lastModified;

		/** TTL for this record. */
		public long ttl;

		/** Soft TTL for this record. */
		public long softTtl;

		/** Response headers as received from server. */
		public Map<String, String> headers = Collections.emptyMap();
		
		/**
		 * Starts as an empty map rather than null.
		 */
		public Map<String, List<String>> multiHeaders = Collections.emptyMap();

		public long requestTime;

		public long responseTime;

		public long timestamp;

		/**
		 * True if the entry is expired.
		 */
		public boolean isExpired(long cacheTime) {
			if (NetLog.DEBUG) {
				NetLog.log("Cache->isExpired->cacheTime:%4d",cacheTime);
				NetLog.log("determine expired-->cacheTime:%s and now is %s", Cache.DATE_FORMAT.format(new Date(timestamp + cacheTime)), Cache.DATE_FORMAT.format(new Date()));
			}
			// The comparison is strict and in milliseconds. With timestamp 1000 and cacheTime 500,
			// the entry is still fresh at 1500 and expired from 1501. A cacheTime of 0 expires any
			// entry with a past timestamp.
			return timestamp + cacheTime < System.currentTimeMillis();
		}

	}
	
}
