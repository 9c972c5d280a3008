/*
 * Immutable response value holding status, headers and a body in one of three forms: a byte array,
 * an input stream, or a url. Each primary constructor fills one form and leaves the others null.
 * The convenience constructors default to status 200, not from cache, and timestamp -1.
 */
package org.velreren.net.response;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HttpResponse {
	
	public final int statusCode;
	
	public final byte[] body;
	
	public final Map<String, String> headers;
	
	public final boolean fromCache;
	
	public final long timestamp;
	
	public final InputStream stream;
	
	public final long contentLength;
	
	public final String etag;
	
	public final String lastModified;

	public final String url;
	

    /**
     * Multi-valued headers, alongside the single-valued headers map; the convenience constructors
     * leave this null.
     */
    public final Map<String, List<String>> allHeaders;
    
    public final String message;

	/**
	 * Covers 200 through 299: for example 204 gives true, while 304 and 199 give false.
	 */
	public boolean isSuccessful() {
		return statusCode >= HttpURLConnection.HTTP_OK && statusCode < 300;
	}

	public HttpResponse(int statusCode, byte[] body,
			Map<String, String> headers, boolean fromCache, long timestamp,
			String etag, String lastModified, Map<String, List<String>> allHeaders, String message) {
		this.statusCode = statusCode;
		this.body = body;
		this.headers = headers;
		this.fromCache = fromCache;
		this.timestamp = timestamp;
		this.stream = null;
		// Derived from the array, so a null body reports 0 and a 12-byte body reports 12.
		this.contentLength = body == null ? 0 : body.length;
		this.etag = etag;
		this.lastModified = lastModified;
		this.url = null;
		this.allHeaders = allHeaders;
		this.message = message;
	}


	public HttpResponse(byte[] body) {
		// Uses an empty header map, whereas the two-argument form takes the caller's map.
		this(HttpURLConnection.HTTP_OK, body, Collections.<String, String> emptyMap(), false, -1, null, null, null, null);
	}

	public HttpResponse(byte[] body, Map<String, String> headers) {
		this(HttpURLConnection.HTTP_OK, body, headers, false, -1, null, null, null, null);
	}

	/**
	 * Stream form: the caller supplies the length, and etag, lastModified and url are always null.
	 */
	public HttpResponse(int statusCode, InputStream stream,
			Map<String, String> headers, boolean fromCache, long timestamp, long contentLength, Map<String, List<String>> allHeaders, String message) {
		this.statusCode = statusCode;
		this.body = null;
		this.headers = headers;
		this.fromCache = fromCache;
		this.timestamp = timestamp;
		this.stream = stream;
		this.contentLength = contentLength;
		this.etag = null;
		this.lastModified = null;
		this.url = null;
		this.allHeaders = allHeaders;
		this.message = message;
	}

	/**
	 * Describes a url with no body or stream; the contentLength is passed in by the caller.
	 */
	public HttpResponse(String url, Map<String, String> headers,
			long contentLength) {
		this(HttpURLConnection.HTTP_OK, url, headers, false, -1,
				contentLength, null, null, null, null);
	}

	public HttpResponse(int statusCode, String url,
			Map<String, String> headers, boolean fromCache, long timestamp,
			long contentLength, String etag, String lastModified, Map<String, List<String>> allHeaders, String message) {
		this.statusCode = statusCode;
		this.body = null;
		this.headers = headers;
		this.fromCache = fromCache;
		this.timestamp = timestamp;
		this.stream = null;
		this.contentLength = contentLength;
		this.etag = etag;
		this.lastModified = lastModified;
		this.url = url;
		this.allHeaders = allHeaders;
		this.message = message;
	}

}
