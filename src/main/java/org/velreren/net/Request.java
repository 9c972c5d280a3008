/*
 * Carries one HTTP request from its Builder to its listener. The constructor copies the builder's
 * settings, defaults the cache key to the URL and turns the retry count and timeouts into a
 * RetryPolicy. sendRequest fetches the shared queue from NetConfigHolder, building the stack on
 * first use, and adds the request to it. Dispatch code then calls parseNetworkResponse,
 * deliverResponse or deliverError and finally finish, which takes the request out of its queue and
 * hands the collected markers to the trace listener on the main thread. The markers, the error,
 * the error code and the cache entry are the state these calls share.
 */
package org.velreren.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.velreren.net.body.RequestBodyHolder;
import org.velreren.net.cache.Cache;
import org.velreren.net.callback.AbstractResponseListener;
import org.velreren.net.callback.MultiValueHeaderListener;
import org.velreren.net.callback.ResponseListener;
import org.velreren.net.dispatch.RequestQueue;
import org.velreren.net.dispatch.RetryPolicy;
import org.velreren.net.exception.HttpException;
import org.velreren.net.parser.DataParser;
import org.velreren.net.parser.ParserRegistry;
import org.velreren.net.parser.ResponseParser;
import org.velreren.net.response.HttpResponse;
import org.velreren.net.stack.HostMapper;
import org.velreren.net.stack.RequestUrlBuilder;
import org.velreren.net.stat.RequestMetrics;
import org.velreren.net.stat.RequestStatistics;
import org.velreren.net.trace.TraceListener;

/**
 * One HTTP request of the network stack: what to send (built with {@link Builder}), how to parse
 * the answer, its cache and retry settings, and the listener that gets the result. Send it with
 * {@link #sendRequest(ResponseListener)}; the queue of {@link NetConfigHolder} runs it and the
 * result arrives on the main thread.
 */
public class Request<T> implements Comparable<Request<?>> {

    public enum Method {
        GET, POST, PUT, DELETE, HEAD
    }

    /**
     * Declared from lowest to highest: compareTo and getThreadPriority rely on this ordinal order,
     * so inserting or reordering constants changes scheduling.
     */
    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    /**
     * Only ONLY_NET turns shouldCache off; ONLY_CACHE and CACHE_AND_NET both let
     * parseNetworkResponse build a cache entry.
     */
    public enum CACHE_MODE {
        ONLY_NET, ONLY_CACHE, CACHE_AND_NET
    }

    /** What to do with a request whose cache key is already in flight. */
    public enum REPEATTYPE {
        DEFAULT, ABORT
    }

    /** Error code the stack gives a request whose socket timed out (0: the default code). */
    public static class TimeoutPolicy {
        public int timeoutErrorCode;
    }

    /** What the connection of the last attempt was. */
    public static class ConnectionInfo {
        public String protocol;
        public int errorType;
    }

    /**
     * The URL of the current attempt, which setUrl may rewrite; originalUrl keeps the builder's
     * URL and is the one the trace log records.
     */
    private String url;
    private final String originalUrl;
    private final Method method;
    /**
     * These are the builder's own maps, not copies: two requests built from one builder share
     * them, and addHeader on a request also changes the builder's map.
     */
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final RequestBodyHolder body;
    private final DataParser<T> parser;
    private final Priority priority;
    private final CACHE_MODE cacheMode;
    private final String cacheKey;
    private final long cacheTimeout;
    private final Object tag;
    private final String module;
    private final TraceListener traceListener;
    private final HostMapper dnsResolver;
    private final RequestUrlBuilder requestModifier;
    private final boolean fullLink;
    private final RetryPolicy retryPolicy;
    private final boolean defaultRetryPolicy;
    private final TimeoutPolicy timeoutPolicy = new TimeoutPolicy();
    private final RequestStatistics statistics = new RequestStatistics();
    private final RequestMetrics metrics = new RequestMetrics();
    /**
     * Synchronized so concurrent addMarker calls stay consistent; deliverTrace logs a copy, so
     * markers added later do not change a log already posted.
     */
    private final List<String> markers = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Taken at construction, so the traced duration also covers time spent waiting in the queue:
     * built at 1000 ms and finished at 1450 ms logs 450.
     */
    private final long startTime = System.currentTimeMillis();

    private ResponseListener<T> listener;
    private RequestQueue requestQueue;
    /**
     * Boxed so that an unassigned sequence is null; getSequence reads that as 0 and addMarker logs
     * it as "null".
     */
    private Integer sequence;
    private volatile boolean canceled;
    private boolean delivered;
    private boolean fallbackAllowed;
    private boolean usingFallback;
    private boolean urlReplaced;
    private boolean hostReplaced;
    private int protocolPolicy;
    private int weakNetMode;
    private int gatewayId;
    private int errorCode;
    private HttpException error;
    private Cache.Entry cacheEntry;
    private ConnectionInfo connectionInfo;

    protected Request(Builder<T> builder, DataParser<T> parser) {
        this.url = builder.url;
        this.originalUrl = builder.url;
        this.method = builder.method;
        this.params = builder.params;
        this.headers = builder.headers;
        this.body = builder.body;
        this.parser = parser;
        this.priority = builder.priority;
        this.cacheMode = builder.cacheMode;
        // A null or empty key from setCache falls back to the URL, so requests to the same URL
        // share one cache entry unless they are given distinct keys.
        this.cacheKey = TextUtils.isEmpty(builder.cacheKey) ? builder.url : builder.cacheKey;
        this.cacheTimeout = builder.cacheTimeout;
        this.tag = builder.tag;
        this.module = builder.module;
        this.traceListener = builder.traceListener;
        this.dnsResolver = builder.dnsResolver;
        this.requestModifier = builder.requestModifier;
        this.fullLink = builder.fullLink;
        this.fallbackAllowed = builder.fallbackAllowed;
        this.retryPolicy = new RetryPolicy();
        // True only when neither the retry count nor any of the three timeouts was set to a
        // positive value; setRetryEnabled alone does not make it false.
        this.defaultRetryPolicy = builder.maxRetry <= 0 && builder.readTimeout <= 0
                && builder.writeTimeout <= 0 && builder.connectTimeout <= 0;
        // The retry count reaches the policy only after setRetryEnabled, and a negative count
        // becomes 0: setMaxRetry(-2) with retry enabled gives setBizTimeout(0).
        if (builder.retryEnabled) {
            retryPolicy.setBizTimeout(Math.max(0, builder.maxRetry));
        }
        // Each timeout is applied only when positive; otherwise the policy keeps the value it was
        // created with.
        if (builder.connectTimeout > 0) {
            retryPolicy.setConnectTimeout(builder.connectTimeout);
        }
        if (builder.readTimeout > 0) {
            retryPolicy.setReadTimeout(builder.readTimeout);
        }
        if (builder.writeTimeout > 0) {
            retryPolicy.setWriteTimeout(builder.writeTimeout);
        }
    }

    // ---- sending ----

    /** Queues the request; the listener gets the result or the error on the main thread. */
    public void sendRequest(ResponseListener<T> listener) {
        // Stored before the queue lookup so that the no-queue error below still reaches the
        // listener.
        this.listener = listener;
        // getRequestQueue builds the stack with the default configuration if nobody has yet, and
        // stays null only while no application context is known.
        RequestQueue queue = NetConfigHolder.getInstance().getRequestQueue();
        if (queue == null) {
            // Here the error is delivered synchronously on the caller's thread rather than posted;
            // finish then has no queue to leave and only records the reason and the trace.
            deliverError(new HttpException("network stack not initialized"));
            finish("no-queue");
            return;
        }
        queue.addRequest(this);
    }

    public void cancel() {
        // Only sets the volatile flag that isCanceled returns and toString shows as "[X]"; nothing
        // here takes the request out of its queue.
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    // ---- delivery, called by the dispatchers ----

    /** Parses what the server (or the cache) sent with this request's parser. */
    public NetworkResponse<T> parseNetworkResponse(HttpResponse response) throws Exception {
        // The charset comes from the Content-Type header and is used by every branch below,
        // including the one that turns the URL into bytes.
        String charset = charsetOf(response.headers);
        T result;
        // A request built without a parser fails here with an HttpException that carries the
        // response, before anything is cached.
        if (parser == null) {
            throw new HttpException(response, "no parser");
        } else if (response.body != null) {
            result = parser.parseBytes(response.body, charset);
        } else if (response.url != null && parser instanceof ResponseParser) {
            result = ((ResponseParser<T>) parser).parse(response.url, charset);
        } else if (response.url != null) {
            result = parser.parseBytes(response.url.getBytes(charset), charset);
        } else {
            result = parser.parseBytes(new byte[0], charset);
        }
        Cache.Entry entry = null;
        // Only a body is cached, and only when the mode is not ONLY_NET; an answer that carries
        // only a URL never produces an entry.
        if (shouldCache() && response.body != null) {
            entry = new Cache.Entry();
            entry.data = response.body;
            entry.headers = response.headers == null ? Collections.<String, String>emptyMap() : response.headers;
            entry.multiHeaders = response.allHeaders == null ? Collections.<String, List<String>>emptyMap() : response.allHeaders;
            entry.etag = response.headers == null ? null : response.headers.get("ETag");
            entry.timestamp = System.currentTimeMillis();
            // cacheTimeout is added in milliseconds and soft and hard expiry are equal: stored at
            // 1000000 with setCache(mode, key, 60000), both become 1060000.
            entry.softTtl = entry.timestamp + cacheTimeout;
            entry.ttl = entry.softTtl;
        }
        return NetworkResponse.success(result, entry, response.statusCode);
    }

    /** Records the error of a request that failed on the network. */
    public void parseNetworkError(HttpException error) {
        // Only records the error and a marker; telling the listener is left to deliverError.
        recordError(error);
    }

    public void recordError(HttpException error) {
        this.error = error;
        addMarker("error: " + error);
    }

    public void deliverResponse(NetworkResponse<T> response) {
        ResponseListener<T> target = listener;
        // The listener kinds are tried in this order, so a listener of both kinds takes the
        // AbstractResponseListener path; a plain listener gets only the result, not the status
        // code, cache flag or entry.
        if (target instanceof AbstractResponseListener) {
            ((AbstractResponseListener<T>) target).deliverResponse(response);
        } else if (target instanceof MultiValueHeaderListener) {
            ((MultiValueHeaderListener<T>) target).deliverResponse(response);
        } else if (target != null) {
            target.onSuccess(response.result);
        }
    }

    public void deliverError(HttpException error) {
        // Stored before the listener runs, so getError already returns it inside onError.
        this.error = error;
        ResponseListener<T> target = listener;
        if (target != null) {
            target.onError(error);
        }
    }

    /** Ends the request: leaves its queue and hands the trace log to the trace listener. */
    public void finish(String reason) {
        // The reason is added first, so it is the last marker in the trace log.
        addMarker(reason);
        // requestQueue stays null until setRequestQueue is called, as in the no-queue path of
        // sendRequest.
        if (requestQueue != null) {
            requestQueue.finishRequest(this);
        }
        deliverTrace();
    }

    private void deliverTrace() {
        final TraceListener trace = traceListener;
        // No log is built without a trace listener or after disableFullLink; full-link tracing is
        // on by default.
        if (trace == null || !fullLink) {
            return;
        }
        // The listener receives a one-entry list describing this request.
        final List<HashMap<String, Object>> logs = new ArrayList<>();
        HashMap<String, Object> log = new HashMap<>();
        log.put("url", originalUrl);
        log.put("method", method.name());
        log.put("errorCode", errorCode);
        log.put("duration", System.currentTimeMillis() - startTime);
        log.put("markers", new ArrayList<>(markers));
        logs.add(log);
        // The trace listener always runs on the main thread: directly when finish runs there,
        // otherwise posted through a new Handler on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            trace.onTraceLogs(logs);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> trace.onTraceLogs(logs));
        }
    }

    public void markDelivered() {
        delivered = true;
    }

    public boolean hasHadResponseDelivered() {
        return delivered;
    }

    public void addMarker(String marker) {
        markers.add(marker);
        // Checking here avoids building the varargs array when debug logging is off.
        if (NetLog.DEBUG) {
            NetLog.debug("seq %s %s", sequence, marker);
        }
    }

    public void addLog(String log) {
        addMarker(log);
    }

    // ---- what the stack reads ----

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    /** The host of the current URL, "" when it has none. */
    public String getDomain() {
        try {
            // A URL that URI cannot parse gives "" through the catch, and one without a host part,
            // such as a relative path, gives "" through the null check.
            String host = URI.create(url).getHost();
            return host == null ? "" : host;
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public Method getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getParamsEncoding() {
        return "UTF-8";
    }

    /** The parameters as a form body ("a=1&b=2"), URL-encoded in the given charset. */
    public byte[] encodeParameters(Map<String, String> params, String encoding) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are encoded separately and joined in the map's order: {a=1, b="x
                // y", c=null} gives "a=1&b=x+y&c=", since URLEncoder writes a space as '+' and a
                // null value becomes empty.
                sb.append(URLEncoder.encode(e.getKey(), encoding)).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), encoding));
            }
            return sb.toString().getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name surfaces as an unchecked exception, so callers need no
            // throws clause.
            throw new IllegalArgumentException("Encoding not supported: " + encoding, e);
        }
    }

    public String getBodyContentType() {
        // Without a body the type describes form encoding in the charset of getParamsEncoding,
        // which is always UTF-8 here.
        return body != null ? body.getFullContentType()
                : "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** The request body; POST parameters without a body are sent as a form. */
    public RequestBodyHolder getBody() {
        // Every non-GET method, not only POST, gets a new FormRequestBody on each call when it has
        // parameters and no body; a GET returns its body, null if it has none.
        if (body == null && method != Method.GET && params.size() > 0) {
            return new org.velreren.net.body.FormRequestBody(params);
        }
        return body;
    }

    public DataParser<T> getParser() {
        return parser;
    }

    public Priority getPriority() {
        return priority;
    }

    public Object getTag() {
        return tag;
    }

    public String getModule() {
        return module;
    }

    public String getSource() {
        return module;
    }

    public boolean shouldCache() {
        return cacheMode != CACHE_MODE.ONLY_NET;
    }

    public CACHE_MODE getCacheMode() {
        return cacheMode;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public long getCacheTimeout() {
        return cacheTimeout;
    }

    /** Whether the cache may return an expired entry (it may: the dispatcher checks expiry). */
    public boolean getCacheOption() {
        return true;
    }

    public Cache.Entry getCacheEntry() {
        return cacheEntry;
    }

    public void setCacheEntry(Cache.Entry cacheEntry) {
        this.cacheEntry = cacheEntry;
    }

    public REPEATTYPE getRepeatType() {
        // Returns DEFAULT for every request of this class; only a subclass overriding it can ask
        // for ABORT.
        return REPEATTYPE.DEFAULT;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public boolean isDefaultRetryPolicy() {
        return defaultRetryPolicy;
    }

    public TimeoutPolicy getTimeoutPolicy() {
        return timeoutPolicy;
    }

    public int getTimeoutMs() {
        // The read timeout stands for the request's timeout, whether set with setReadTimeout or
        // left at the policy's starting value.
        return retryPolicy.getReadTimeout();
    }

    public RequestStatistics getStatistics() {
        return statistics;
    }

    public RequestMetrics getMetrics() {
        return metrics;
    }

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public int getSequence() {
        return sequence == null ? 0 : sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public HttpException getError() {
        return error;
    }

    public int getThreadPriority() {
        // Only HIGH and IMMEDIATE run at the default thread priority; LOW and NORMAL drop to
        // background priority.
        return priority == Priority.IMMEDIATE || priority == Priority.HIGH
                ? Process.THREAD_PRIORITY_DEFAULT : Process.THREAD_PRIORITY_BACKGROUND;
    }

    public int getTrafficStatsTag() {
        String host = getDomain();
        // The host's String hash is the tag, so requests to one host share a value and a URL
        // without a host gets 0.
        return host.isEmpty() ? 0 : host.hashCode();
    }

    public boolean isFallbackAllowed() {
        return fallbackAllowed;
    }

    public void setFallbackAllowed(boolean fallbackAllowed) {
        this.fallbackAllowed = fallbackAllowed;
    }

    public void setUsingFallback(boolean usingFallback) {
        this.usingFallback = usingFallback;
    }

    public boolean isUrlReplaced() {
        return urlReplaced;
    }

    public void setUrlReplaced(boolean urlReplaced) {
        this.urlReplaced = urlReplaced;
    }

    public void setHostReplaced(boolean hostReplaced) {
        this.hostReplaced = hostReplaced;
    }

    public int getProtocolPolicy() {
        return protocolPolicy;
    }

    public void setProtocolPolicy(int protocolPolicy) {
        this.protocolPolicy = protocolPolicy;
    }

    public void setWeakNetMode(int weakNetMode) {
        this.weakNetMode = weakNetMode;
    }

    public void setGatewayId(int gatewayId) {
        this.gatewayId = gatewayId;
    }

    /** Pingback requests go to their own queue. */
    public boolean isPingback() {
        return false;
    }

    /**
     * Each of these switches returns a constant false here, so a feature is on only for a subclass
     * that overrides its method.
     */
    public boolean isStreamResponse() {
        return false;
    }

    public boolean isStringResponse() {
        return false;
    }

    /** Whether retry and timing parameters may be added to the URL. */
    public boolean isOriginUrl() {
        return false;
    }

    public boolean isBrotliEnabled() {
        return false;
    }

    public boolean isNetLevelEnabled() {
        return false;
    }

    public boolean isWscEnabled() {
        return false;
    }

    public boolean isWeakNetOptimizable() {
        return false;
    }

    public boolean isGetToPostEnabled() {
        return false;
    }

    public boolean isSendByGateway() {
        return false;
    }

    public boolean canFallbackToHttp() {
        return false;
    }

    /** The request's own resolver (asked before the stack's DNS), null when it has none. */
    public HostMapper getDnsResolver() {
        return dnsResolver;
    }

    /** Rewrites the URL of each network attempt, null when the request has none. */
    public RequestUrlBuilder getRequestModifier() {
        return requestModifier;
    }

    public int getDnsType() {
        return 0;
    }

    @Override
    public int compareTo(Request<?> other) {
        // Higher priority first, then first in, first out.
        if (priority != other.priority) {
            // HIGH (ordinal 2) against NORMAL (ordinal 1) gives 1 - 2 = -1, so the higher priority
            // sorts first.
            return other.priority.ordinal() - priority.ordinal();
        }
        // Equal priorities fall back to sequence: 3 against 7 gives -4, so the earlier request
        // goes first; unassigned sequences count as 0.
        return getSequence() - other.getSequence();
    }

    @Override
    public String toString() {
        return (canceled ? "[X] " : "[ ] ") + method + " " + url + " " + priority + " " + sequence;
    }

    private static String charsetOf(Map<String, String> headers) {
        // Only these two exact spellings are looked up, so a map keyed "CONTENT-TYPE" falls
        // through to UTF-8.
        String contentType = headers == null ? null : headers.get("Content-Type");
        if (contentType == null && headers != null) {
            contentType = headers.get("content-type");
        }
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                // "text/html; charset=GBK" splits into "text/html" and "charset=GBK", and the
                // second gives GBK; "charset=" with no value splits into one part and is skipped.
                String[] pair = part.trim().split("=");
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return "UTF-8";
    }

    /**
     * Builds a request. Setters come in two spellings (url/setUrl, method/setMethod, ...), as the
     * callers write them.
     */
    public static class Builder<T> {
        /**
         * Package-private so the Request constructor reads them directly; the defaults are GET,
         * NORMAL priority, ONLY_NET and full-link tracing on.
         */
        String url;
        Method method = Method.GET;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> headers = new HashMap<>();
        RequestBodyHolder body;
        Priority priority = Priority.NORMAL;
        CACHE_MODE cacheMode = CACHE_MODE.ONLY_NET;
        String cacheKey;
        long cacheTimeout;
        Object tag;
        String module;
        TraceListener traceListener;
        HostMapper dnsResolver;
        RequestUrlBuilder requestModifier;
        boolean fullLink = true;
        boolean retryEnabled;
        boolean fallbackAllowed;
        int maxRetry;
        int connectTimeout;
        int readTimeout;
        int writeTimeout;

        /** Restores the defaults: GET, normal priority, network only, no retry. */
        public Builder<T> initDefaults() {
            // Resets only these four fields; the URL, parameters, headers, body, cache key and
            // lifetime, timeouts and retry count keep their values.
            method = Method.GET;
            priority = Priority.NORMAL;
            cacheMode = CACHE_MODE.ONLY_NET;
            retryEnabled = false;
            return this;
        }

        public Builder<T> url(String url) {
            this.url = url;
            return this;
        }

        public Builder<T> setUrl(String url) {
            return url(url);
        }

        public Builder<T> method(Method method) {
            this.method = method;
            return this;
        }

        public Builder<T> setMethod(Method method) {
            return method(method);
        }

        public Builder<T> addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder<T> addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder<T> setBody(RequestBodyHolder body) {
            this.body = body;
            return this;
        }

        public Builder<T> priority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public Builder<T> setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder<T> module(String module) {
            this.module = module;
            return this;
        }

        /** Cache mode, the key the response is stored under (default: the URL) and its lifetime. */
        public Builder<T> setCache(CACHE_MODE mode, String key, long expireTime) {
            // expireTime is a lifetime in milliseconds, added to the moment of storing, not an
            // absolute time.
            this.cacheMode = mode;
            this.cacheKey = key;
            this.cacheTimeout = expireTime;
            return this;
        }

        public Builder<T> setMaxRetry(int maxRetry) {
            this.maxRetry = maxRetry;
            return this;
        }

        public Builder<T> setRetryEnabled() {
            // Without this call setMaxRetry does not reach the retry policy, though a positive
            // count still makes isDefaultRetryPolicy false.
            this.retryEnabled = true;
            return this;
        }

        public Builder<T> setConnectTimeout(int ms) {
            this.connectTimeout = ms;
            return this;
        }

        public Builder<T> setReadTimeout(int ms) {
            this.readTimeout = ms;
            return this;
        }

        public Builder<T> setWriteTimeout(int ms) {
            this.writeTimeout = ms;
            return this;
        }

        public Builder<T> setTraceListener(TraceListener traceListener) {
            this.traceListener = traceListener;
            return this;
        }

        /** A resolver for this request's host (a BaseDnsResolver's lookup, or a HostMapper's ip). */
        public Builder<T> setDnsResolver(HostMapper dnsResolver) {
            this.dnsResolver = dnsResolver;
            return this;
        }

        public Builder<T> setRequestModifier(RequestUrlBuilder requestModifier) {
            this.requestModifier = requestModifier;
            return this;
        }

        public Builder<T> disableFullLink() {
            this.fullLink = false;
            return this;
        }

        public Builder<T> setFallbackAllowed(boolean allowed) {
            this.fallbackAllowed = allowed;
            return this;
        }

        /** Checks that the request can be built. */
        public Builder<T> prepareBuild() {
            // Null and empty URLs both fail; build and parser do not run this check themselves, so
            // it must be called before them to take effect.
            if (TextUtils.isEmpty(url)) {
                throw new IllegalStateException("request url is empty");
            }
            return this;
        }

        /** A request whose answer is parsed into the given type (String, JSONObject, Object). */
        public Request<T> build(Class<T> type) {
            // A new registry is created for each build; if it gives no parser for the type, the
            // request fails later in parseNetworkResponse with "no parser".
            DataParser<T> parser = ParserRegistry.create().getParser(type);
            return new Request<>(this, parser);
        }

        /** A request whose answer the given parser reads. */
        public Request<T> parser(DataParser<T> parser) {
            return new Request<>(this, parser);
        }
    }

    /** The builder under the name some callers use; {@link #asType} gives a request to enqueue. */
    public static class RequestBuilder<T> extends Builder<T> {

        public TypedRequest<T> asType(Class<T> type) {
            // Builds at once, so later changes to this builder's scalar settings do not reach the
            // wrapped request, although its parameter and header maps stay shared.
            return new TypedRequest<>(build(type));
        }
    }

    /** A built request waiting to be enqueued. */
    public static class TypedRequest<T> {
        private final Request<T> request;

        TypedRequest(Request<T> request) {
            this.request = request;
        }

        public Request<T> enqueue(ResponseListener<T> listener) {
            request.sendRequest(listener);
            // The request is returned so the caller can keep it, for example to cancel it.
            return request;
        }
    }
}
