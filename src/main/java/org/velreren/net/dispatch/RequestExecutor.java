/*
 * Runs one HTTP request to completion on an HttpStack, retrying inside a single loop until it
 * returns an HttpResponse or throws. Each pass records metrics, rewrites the request URL with
 * net-level and retry parameters, picks the fallback stack or the main stack, and turns the raw
 * ResponseMetadata into bytes, a string or a live stream. Failures are mapped to request error
 * codes and sent to attemptRetry, which either lets the loop run again or rethrows. The setters
 * configure shared fields that performRequest reads on every attempt, so they should be called
 * before requests are dispatched.
 */
package org.velreren.net.dispatch;

import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLException;

import org.velreren.net.NetLog;
import org.velreren.net.Request;
import org.velreren.net.cache.Cache;
import org.velreren.net.callback2.Dispatcher2;
import org.velreren.net.callback2.Marker;
import org.velreren.net.exception.AuthFailureException;
import org.velreren.net.exception.ErrorReporter;
import org.velreren.net.exception.HttpException;
import org.velreren.net.exception.ServerErrorException;
import org.velreren.net.response.HttpResponse;
import org.velreren.net.response.ResponseMetadata;
import org.velreren.net.stack.HttpStack;
import org.velreren.net.stat.RequestListener;
import org.velreren.net.stat.RequestMetrics;
import org.velreren.net.toolbox.ByteArrayPool;
import org.velreren.net.toolbox.PooledByteArrayOutputStream;
import org.velreren.net.toolbox.UrlUtils;

/**
 * Holds no per-request state; everything that changes between attempts lives on the Request
 * itself, such as its URL, headers, error code and fallback flag.
 */
public class RequestExecutor {
    protected final HttpStack httpStack;

    protected final ByteArrayPool byteArrayPool;

    /**
     * Copy-on-write, so addInterceptors can run while performRequest is iterating over the sinks
     * without a ConcurrentModificationException.
     */
    private final List<RequestSink> interceptors = new CopyOnWriteArrayList();

    /**
     * When false, the nanosecond timestamp passed to the retry URL parameters is 0 and no nano
     * time is stored in metrics.
     */
    private boolean timingEnabled = false;
    /**
     * Secondary stack set through setHttpStack; it is used only while fallbackEnabled is true and
     * the request still allows fallback.
     */
    protected HttpStack fallbackStack = null;

    private boolean fallbackEnabled = false;
    private Dispatcher2 networkClass = null;
    private boolean useDefaultNetLevel = false;
    private RequestListener requestListener = null;
    private List<String> noRetryUrls = null;
    /**
     * Domains whose 4xx and 5xx responses may be retried with a code taken from errorCodeMap
     * instead of the default handling.
     */
    private Set<String> serverErrorUrls = null;
    /**
     * Maps an HTTP status code to the code passed into ServerErrorException for domains listed in
     * serverErrorUrls.
     */
    private HashMap<Integer, Integer> errorCodeMap = null;

    /**
     * Creates a new request executor.
     *
     * @param httpStack
     *            Http stack for issuing all requests
     */
    public RequestExecutor(HttpStack httpStack) {
        // Uses a pool capped at 4096 bytes for the copy buffers in responseToBytes and
        // responseToString.
        this(httpStack, new ByteArrayPool(4096));
    }

    /**
     * Creates a new request executor.
     *
     * @param httpStack
     *            Http stack for issuing all requests
     * @param pool
     *            Pool for allocating byte buffers
     */
    public RequestExecutor(HttpStack httpStack, ByteArrayPool pool) {
        this.httpStack = httpStack;
        this.byteArrayPool = pool;
    }

    private static void appendQueryParams(Request<?> request) {
        Map<String, String> mParams = request.getParams();
        Request.Method mRequestMethod = request.getMethod();
        if (mRequestMethod == Request.Method.POST) {
            return;
        }
        // With no params the URL is left exactly as it is, so no stray '?' is added.
        if (mParams == null || mParams.size() == 0) {
            return;
        }
        StringBuilder url = new StringBuilder(request.getUrl());
        // A URL without '?' starts a query, a URL already ending in '?' needs no separator, and
        // any other query gets '&' before the new pairs.
        if (!request.getUrl().contains("?")) {
            url.append("?");
        } else {
            if (!request.getUrl().endsWith("?")) {
                url.append("&");
            }
        }
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            url.append(encodeParam(entry.getKey()));
            url.append('=');
            url.append(encodeParam(entry.getValue()));
            url.append('&');
        }
        String temp = url.toString();
        // Each pair is followed by '&', so after a non-empty map the last character is always a
        // surplus '&' that is removed here.
        if (temp.endsWith("&")) {
            url.deleteCharAt(url.length() - 1);
        }
        request.setUrl(url.toString());
    }

    private static String encodeParam(String s) {
        try {
            // String.valueOf turns a null key or value into the text "null" rather than throwing.
            // UTF-8 is always supported, so the catch should not fire.
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Enable or disable timing for stats.
     * <p>
     * If this parameter is not called, the timing is off.
     */
    public void setTimingEnabled(boolean enabled) {
        timingEnabled = enabled;
    }

    private InputStream toStream(String s) {
        // Uses the platform default charset to turn an already-decoded body back into bytes for
        // stream responses.
        return new ByteArrayInputStream(s.getBytes());
    }

    private void attemptStatus(long requestLifetime, Request<?> request,
            byte[] responseContents, int statusCode) {
        // Logs only in debug builds and only for slow requests, meaning 3000 ms or more since
        // performRequest started.
        if (NetLog.DEBUG && requestLifetime >= 3000 ) {
            NetLog.info(
                    "HTTP response for request=<%s> [lifetime=%d], [size=%s], "
                            + "[rc=%d], [retryCount=%s]", request,
                    requestLifetime, responseContents != null ? responseContents.length
                            : "null", statusCode, request
                            .getRetryPolicy().getAttemptCount());
        }
    }

    public HttpResponse performRequest(final Request<?> request)
            throws HttpException {
        // A monotonic clock, so the durations stored in every HttpResponse are not affected by
        // changes to the wall clock.
        long requestStart = SystemClock.elapsedRealtime();
        RequestMetrics metrics = request.getMetrics();
        RetryPolicy retryPolicy = request.getRetryPolicy();
        metrics.onRequestStart();
        // Query params are folded into the URL only for GET requests; other methods leave them for
        // the stack to send.
        if (request.getMethod() == Request.Method.GET) {
            appendQueryParams(request);
        }
        // Every interceptor sees the request once per performRequest, before the first attempt,
        // not once per retry.
        for (RequestSink requestSink : interceptors) {
            requestSink.enqueue(request);
        }
        metrics.onPrepared();
        metrics.setTag(request.getTag());
        metrics.setModule(request.getModule());
        metrics.setInitialFallback(request.isFallbackAllowed());
        metrics.setSource(request.getSource());

        // Starts at -1 so the first pass of the loop is attempt 0. Each continue after a failure
        // moves it to 1, 2 and so on.
        int retryCount = -1;
        while (true) {
            retryCount++;
            metrics.onAttemptStart();
            if(retryCount > 0) {
                // Closes the metrics record of the previous attempt before this one starts. Brotli
                // is requested here only on retries; on a first attempt it is requested only for a
                // poor network.
                metrics.onAttemptEnd(request.getSequence(), retryCount - 1, false);
                //support brotli compression
                if (request.isBrotliEnabled()) {
                    NetLog.debug("Accept-Encoding: br,gzip, retrytime = %d", retryCount);
                    request.addHeader("Accept-Encoding", "br,gzip");
                }
            }
            NetLog.debug("performRequest seq = %d, time = %d", request.getSequence(), retryCount);
            metrics.onAttempt(request.getSequence(), retryCount);
            metrics.setUrl(request.getUrl());
            metrics.setRetryCount(retryCount);
            metrics.setRetryPolicy(retryPolicy, retryCount);
            // Read into a local once, so a concurrent setRequestListener cannot null the field
            // between the check and the call.
            RequestListener listener = requestListener;
            if (listener != null) {
                listener.onRequest(request);
            }
            // The net_level parameter is appended to the URL on every attempt, and the URL is not
            // reset between attempts.
            if (request.isNetLevelEnabled()) {
                Dispatcher2 netClass = networkClass;
                if (netClass != null) {
                    int netLevel = netClass.getNetLevel();
                    // The current network level is reported to the server as a url parameter
                    LinkedHashMap<String, String> netLevelParams = new LinkedHashMap<String, String>();
                    // In default mode the server is sent level 0 while metrics still keep the
                    // measured level as the real one.
                    if (useDefaultNetLevel) {
                        metrics.setNetLevel(retryCount, 0);
                        metrics.setRealNetLevel(retryCount, netLevel);
                        netLevelParams.put("net_level", Integer.toString(0));
                    } else {
                        metrics.setNetLevel(retryCount, netLevel);
                        metrics.setRealNetLevel(retryCount, netLevel);
                        netLevelParams.put("net_level", Integer.toString(netLevel));
                    }
                    request.setUrl(UrlUtils.appendParams(request.getUrl(), netLevelParams));
                    NetLog.debug("NetworkClass read net_level = %d, seq = %d", netLevel, request.getSequence());
                    // On a poor network the request may also ask for brotli and switch into
                    // weak-net mode 1 when it allows that.
                    if (networkClass.isPoorNetwork(netLevel)) {
                        if (request.isBrotliEnabled()) {
                            NetLog.debug("Accept-Encoding: br,gzip, net_level = %d", netLevel);
                            request.addHeader("Accept-Encoding", "br,gzip");
                        }
                        if (request.isWeakNetOptimizable()) {
                            request.setWeakNetMode(1);
                        }
                    }
                }
            }
            // Clears any error code left by a previous attempt, so the code seen afterwards
            // belongs to the final attempt.
            request.setErrorCode(0);

            // Declared inside the loop so the catch blocks see only what this attempt produced. A
            // null response in the IOException handler means the stack never returned.
            ResponseMetadata response = null;
            byte[] responseContents = null;
            String stringContent = null;
            Map<String, String> responseHeaders = Collections.emptyMap();
            try {
                // Gather headers.
                Map<String, String> requestHeaders = new HashMap<String, String>();
                // Adds conditional GET headers from the cached entry, which is what lets the
                // server answer 304 below.
                addCacheHeaders(requestHeaders, request.getCacheEntry());
                boolean originUrl = request.isOriginUrl();

                // Retry parameters carry the policy's attempt count, the wall-clock time and the
                // nano timestamp; callTimeStamp is 0 when timing is off.
                if (originUrl && retryPolicy != null) {
                    long now = System.currentTimeMillis();
                    metrics.setRequestTime(now);
                    long callTimeStamp;
                    if (timingEnabled) {
                        callTimeStamp = System.nanoTime();
                        metrics.setNanoTime(callTimeStamp);
                    } else {
                        callTimeStamp = 0L;
                    }

                    String url = UrlUtils.appendRetryParams(request.getUrl(), retryPolicy.getAttemptCount(),
                            now, callTimeStamp);
                    request.setUrl(url);
                }
                boolean wsc = request.isWscEnabled();
                if (wsc) {
                    requestHeaders.put("wsc_header", "wsc");
                }
                metrics.setFallback(request.isFallbackAllowed());
                // Fallback needs all three conditions. setUsingFallback marks the request so later
                // code can tell which stack served it.
                if (fallbackStack != null &&
                    request.isFallbackAllowed() && fallbackEnabled) {
                    request.setUsingFallback(true);
                    response = fallbackStack.performRequest(request, requestHeaders);
                } else {
                    response = httpStack.performRequest(request, requestHeaders);
                }

                int statusCode = response.statusCode;

                // A failed fallback attempt is repeated on the main stack
                if (fallbackStack != null && request.isFallbackAllowed() && fallbackEnabled
                    && statusCode != 200) {
                    request.setFallbackAllowed(false);
                    if (response.stream != null) {
                        try {
                            response.stream.close();
                        } catch (IOException e) {
                            NetLog.debug("Error occured when calling consumingContent");
                        }
                    }
                    continue;
                }

                responseHeaders = response.extraHeaders;

                // For 304, the new headers are merged into the cached entry, mutating that entry,
                // and the cached body is returned. Without an entry the response has no body.
                if (statusCode == 304) {
                    // Use cached data, and fill out headers.
                    Cache.Entry entry = request.getCacheEntry();
                    if(entry != null) {
                        entry.headers.putAll(responseHeaders);
                        return new HttpResponse(304, entry.data,
                                entry.headers, true, SystemClock.elapsedRealtime() - requestStart,
                                response.protocolVersion, response.serverIp, response.headers, response.networkLib);
                    } else {
                        return new HttpResponse(304, null,
                                responseHeaders, true, SystemClock.elapsedRealtime() - requestStart,
                                response.protocolVersion, response.serverIp, response.headers, response.networkLib);
                    }
                }
                // Streamed responses hand the open stream to the caller, who must close it; 206 is
                // always streamed even if the request did not ask for a stream.
                if ((request.isStreamResponse() && statusCode == 200) || statusCode == 206) {
                    InputStream is;
                    if (response.body != null) {
                        is = toStream(response.body);
                    } else {
                        is = response.stream;
                    }
                    return new HttpResponse(statusCode, is,
                            responseHeaders, false, SystemClock.elapsedRealtime() - requestStart,
                            response.contentLength, response.headers, response.networkLib);
                }

                attemptStatus(SystemClock.elapsedRealtime()
                        - requestStart, request, responseContents, statusCode);

                // Byte responses read the whole body here. A status outside 200..299 throws a bare
                // IOException on purpose, so the IOException handler builds an error response from
                // the body already read.
                if (!request.isStringResponse()) {
                    if (response.body != null) {
                        responseContents = response.body.getBytes();
                    } else if (response.stream == null) {
                        responseContents = new byte[0];
                    } else {
                        responseContents = responseToBytes(response);
                    }
                    if (statusCode >= 200 && statusCode <= 299) {
                        return new HttpResponse(statusCode, responseContents, responseHeaders, false,
                                SystemClock.elapsedRealtime() - requestStart, response.protocolVersion,
                                response.serverIp, response.headers, response.networkLib);
                    }
                    throw new IOException();
                } else {
                    // String responses follow the same rule: a missing body and a missing stream
                    // give "", and a non-2xx status is sent to the IOException handler with the
                    // text kept.
                    if (response.body == null) {
                        if (response.stream != null) {
                            stringContent = responseToString(response);
                        } else {
                            stringContent = "";
                        }
                    } else {
                        stringContent = response.body;
                    }
                    if (statusCode >= 200 && statusCode <= 299) {
                        return new HttpResponse(statusCode, stringContent, responseHeaders, false,
                                SystemClock.elapsedRealtime() - requestStart, response.contentLength,
                                response.protocolVersion, response.serverIp, response.headers, response.networkLib);
                    }
                    throw new IOException();
                }
            } catch (SocketTimeoutException e) {
                // A timeout uses the request's own timeout error code when that code is non-zero,
                // otherwise a fixed default.
                if (request.getTimeoutPolicy() != null
                        && request.getTimeoutPolicy().timeoutErrorCode != 0) {
                    request.setErrorCode(request.getTimeoutPolicy().timeoutErrorCode);
                } else {
                    request.setErrorCode(80010701);
                }
                attemptRetry("socket", request, new HttpException(
                        "socket timeout!", e));
            } catch (MalformedURLException e) {
                request.setErrorCode(80010201);
                // A malformed URL cannot succeed on retry, so it is thrown unchecked after setting
                // its error code.
                throw new RuntimeException("Bad URL " + request.getUrl(), e);
            } catch (SSLException e) {
                if (NetLog.DEBUG) {
                    NetLog.info("SSLException : " + request.getUrl());
                }
                request.setErrorCode(80010601);
                attemptRetry("ssl", request, new HttpException(
                        "https ssl exception!", e));
            } catch (UnknownHostException e) {
                // DNS failures are reported and retried but set no error code, so the code stays
                // at the 0 set for this attempt.
                ErrorReporter.reportException(request, e);
                attemptRetry("DNS", request, new HttpException(
                        "UnknownHostException!", e));
            } catch (ConnectException e) {
                // ConnectException is a subclass of SocketException, so this catch must stay above
                // the SocketException one or the compiler rejects it as unreachable.
                request.setErrorCode(80010501);
                attemptRetry("Connect", request, new HttpException(
                        "ConnectException!", e));
            } catch (SocketException e) {
                request.setErrorCode(80011201);
                attemptRetry("SocketException", request, new HttpException(
                        "SocketException", e));
            } catch (ProtocolException e) {
                request.setErrorCode(80011101);
                attemptRetry("ProtocolException", request, new HttpException(
                        "ProtocolException", e));
            } catch (IOException e) {
                // Without any response there is nothing to retry on
                if (response == null) {
                    ErrorReporter.reportException(request, e);
                    throw new HttpException(e);
                }
                int statusCode = response.statusCode;
                if (statusCode >= 400) {
                    ErrorReporter.reportStatusCode(request, statusCode);
                } else {
                    ErrorReporter.reportException(request, e);
                }
                if (NetLog.DEBUG) {
                    NetLog.error("Unexpected response code %d for %s", statusCode, request.getUrl());
                } else {
                    NetLog.error("Unexpected response code %d for %s", statusCode, e.getMessage());
                }
                // Both bodies are null when reading the body itself failed; that is treated as a
                // network error and retried.
                if (responseContents == null && stringContent == null) {
                    attemptRetry("network", request, new HttpException(e));
                    continue;
                }
                HttpResponse errorResponse;
                if (responseContents != null) {
                    errorResponse = new HttpResponse(statusCode, responseContents, responseHeaders, false,
                            SystemClock.elapsedRealtime() - requestStart, response.protocolVersion,
                            response.serverIp, response.headers, response.networkLib);
                } else {
                    errorResponse = new HttpResponse(statusCode, stringContent, responseHeaders, false,
                            SystemClock.elapsedRealtime() - requestStart, response.contentLength,
                            response.protocolVersion, response.serverIp, response.headers, response.networkLib);
                }
                // For listed domains, a status found in errorCodeMap is retried with the mapped
                // code. For example, with a map entry 503→7, a 503 retries with code 7.
                Set<String> urls = serverErrorUrls;
                if (urls != null && urls.contains(request.getDomain())) {
                    HashMap<Integer, Integer> codeMap = errorCodeMap;
                    if (codeMap != null && codeMap.get(statusCode) != null) {
                        int mappedCode = errorCodeMap.get(statusCode).intValue();
                        attemptRetry("server " + statusCode, request,
                                new ServerErrorException(errorResponse, statusCode, mappedCode));
                        continue;
                    }
                }
                // A status that was not 2xx but is 399 or lower, such as 302, is final and thrown
                // at once without a retry.
                if (statusCode <= 399) {
                    throw new HttpException(errorResponse, "Error(no retry) " + statusCode);
                }
                // Other 4xx and 5xx statuses retry as server errors with code 0. Only 401 and 403
                // fall through to the auth-failure retry below.
                if (statusCode != 401 && statusCode != 403) {
                    attemptRetry("server " + statusCode, request,
                            new ServerErrorException(errorResponse, statusCode, 0));
                    continue;
                }
                attemptRetry("auth " + statusCode, request, new AuthFailureException(errorResponse));
            } catch (UnsupportedOperationException e) {
                // If the fallback stack cannot handle the operation, fallback is turned off and
                // the loop tries again on the main stack; otherwise the error is wrapped and
                // thrown.
                if (fallbackStack != null  && request.isFallbackAllowed() && fallbackEnabled) {
                    request.setFallbackAllowed(false);
                    continue;
                }
                throw new HttpException(e);
            }  catch (OutOfMemoryError e) {
                if (NetLog.DEBUG) {
                    NetLog.error("out of memory error and url:%s", request.getUrl());
                }
                // Out of memory after a response arrived gives a body-less HttpResponse carrying
                // the status and content length. Before a response, a different error code is set
                // and no response is attached.
                if (response != null) {
                    request.setErrorCode(80020102);
                    int error = response.statusCode;
                    long bytesSize = response.contentLength;

                    HttpResponse responseNow = new HttpResponse( error, null, responseHeaders, false,
                            SystemClock.elapsedRealtime() - requestStart, bytesSize,
                            response.protocolVersion, response.serverIp, response.headers,
                            response.networkLib);
                    throw new HttpException(responseNow, e);
                }
                request.setErrorCode(80020101);
                throw new HttpException("out of memory!", e);
            }
        }
    }

    private byte[] responseToBytes(ResponseMetadata response) throws IOException, HttpException {
        // The output is presized from contentLength cast to int. Data is copied through a
        // 1024-byte buffer taken from the shared pool.
        PooledByteArrayOutputStream out = new PooledByteArrayOutputStream(byteArrayPool, (int) response.contentLength);
        byte[] buffer = null;
        InputStream is = null;
        try {
            is = response.stream;
            if (is != null) {
                buffer = byteArrayPool.getBuf(1024);
                int count;
                while ((count = is.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return out.toByteArray();
            } else {
                throw new HttpException("responseToBytes with empty InputStream");
            }

        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    NetLog.debug("Error occured when calling consumingContent");
                }
            }
            byteArrayPool.returnBuf(buffer);
            out.close();
        }
    }

    private String responseToString(ResponseMetadata response) throws IOException, HttpException{
        // Same copy loop as responseToBytes but returns text; performRequest calls it only when
        // the stream is non-null.
        PooledByteArrayOutputStream out = new PooledByteArrayOutputStream(byteArrayPool, (int)response.contentLength);
        byte[] buffer = null;
        InputStream is = null;
        try {
            is = response.stream;
            if (is != null) {
                buffer = byteArrayPool.getBuf(1024);
                int count;
                while ((count = is.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return out.toString();
            }else {
                throw new HttpException("responseToString with empty InputStream");
            }

        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    NetLog.debug("Error occured when calling consumingContent");
                }
            }
            byteArrayPool.returnBuf(buffer);
            out.close();
        }
    }

    private void attemptRetry(String reason, Request<?> request,
            HttpException exception) throws HttpException {
        // Compared against the original URL, because the working URL has been rewritten with
        // query, net-level and retry parameters.
        List<String> urls = noRetryUrls;
        if (urls != null && urls.contains(request.getOriginalUrl())) {
            throw exception;
        }
        RetryPolicy retryPolicy = request.getRetryPolicy();
        // Captured before the policy runs so both markers show the timeout that applied to the
        // failed attempt.
        int oldTimeout = request.getTimeoutMs();
        try {
            // Returning normally lets the caller's loop run again; a throw from the policy ends
            // performRequest with that exception after the give-up marker is added.
            retryPolicy.retry(request, exception);
        } catch (HttpException e) {
            request.addMarker(String.format("%s-timeout-giveup [timeout=%s]", reason,
                    oldTimeout));
            throw e;
        }
        request.addMarker(String.format("%s-retry [timeout=%s]", reason, oldTimeout));
    }

    /**
     * add headers for cache.
     */
    private void addCacheHeaders(Map<String, String> headers, Cache.Entry entry) {
        // If there's no cache entry, we're done.
        if (entry == null) {
            return;
        }

        // Each validator is added only when the cache entry has it; with neither, the request goes
        // out unconditional.
        if (entry.etag != null) {
            headers.put("If-None-Match", entry.etag);
        }

        if (entry.lastModified != null) {
            headers.put("If-Modified-Since", entry.lastModified);
        }
    }

    /**
     * Sinks added here take effect from the next performRequest call, which passes each request to
     * every sink once.
     */
    public void addInterceptors(List<RequestSink> requestSinks) {
        interceptors.addAll(requestSinks);
    }

    /**
     * Sets the fallback stack only; the main httpStack is final and cannot be replaced.
     */
    public void setHttpStack(HttpStack httpStack) {
        fallbackStack = httpStack;
    }

    public void setFallbackEnabled(boolean enabled) {
        fallbackEnabled = enabled;
    }

    /**
     * A null dispatcher is ignored and leaves the earlier dispatcher and default-level setting in
     * place. With listening set, an empty Marker is registered on it.
     */
    public void setNetworkClass(Dispatcher2 networkClass, boolean listening, boolean
            useDefaultNetLevel) {
        if (networkClass == null) {
            return;
        }
        this.useDefaultNetLevel = useDefaultNetLevel;
        this.networkClass = networkClass;
        if (listening) {
            networkClass.register(new Marker() {
            });
        }
    }

    /**
     * Called with each request on every attempt. Pass null to stop notifications.
     */
    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    /**
     * Used together with setErrorCodeMap; a listed domain without a mapped status falls back to
     * the default 4xx and 5xx handling.
     */
    public void setServerErrorUrls(Set<String> urls) {
        serverErrorUrls = urls;
    }

    public void setErrorCodeMap(HashMap<Integer, Integer> errorCodeMap) {
        this.errorCodeMap = errorCodeMap;
    }
}
