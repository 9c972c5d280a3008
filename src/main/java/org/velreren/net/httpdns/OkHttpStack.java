/*
 * Runs the library's Request objects over OkHttp. The constructor builds one shared OkHttpClient
 * with timeouts, a connection pool, header and decompression interceptors, an optional system
 * proxy, a layered DNS chain and event listeners, and it also initialises the DnsManager
 * singleton. performRequest reuses that client unless the request brings its own DNS resolver, a
 * non-default retry policy or a request modifier. In that case it derives a per-call client and
 * consumes one retry flag to pick the next retry strategy. It then copies headers, may route the
 * call through the gateway, sets the method, executes synchronously and wraps the response in
 * ResponseMetadata.
 */
package org.velreren.net.httpdns;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionPoolCleaner;
import okhttp3.ConnectionPreCreator;
import okhttp3.CookieJar;
import okhttp3.EventListener;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.QYConnectionPool;
import okhttp3.RequestBody;
import okhttp3.internal.Version;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.net.NetConfigHolder.NetConfig;
import org.velreren.net.NetLog;
import org.velreren.net.Request;
import org.velreren.net.body.ByteArrayRequestBody;
import org.velreren.net.callback.UrlRewriter;
import org.velreren.net.common.HostWhiteList;
import org.velreren.net.common.RequestStats;
import org.velreren.net.dispatch.RetryPolicy;
import org.velreren.net.dispatch.SuperPipeIpResolver;
import org.velreren.net.dns.DnsCache;
import org.velreren.net.dns.DnsManager;
import org.velreren.net.dns.DnsManager.DnsConfig;
import org.velreren.net.dns.NetworkKeyManager;
import org.velreren.net.dns.SystemDns;
import org.velreren.net.dns.TimeoutDnsResolver;
import org.velreren.net.dns.config.DefaultHttpDnsConfig;
import org.velreren.net.dns.config.HttpDnsConfig;
import org.velreren.net.exception.AuthFailureException;
import org.velreren.net.interceptor.DecompressInterceptor;
import org.velreren.net.response.ResponseMetadata;
import org.velreren.net.stack.HttpStack;
import org.velreren.net.stack.listener.CallInfo;
import org.velreren.net.stack.listener.ConnectionEventForwarder;
import org.velreren.net.stack.listener.ConnectionEventListenerFactory;
import org.velreren.net.stack.listener.ConnectionReleaseListener;
import org.velreren.net.stack.listener.GatewayHeartbeatListener;
import org.velreren.net.stack.log.LogInterceptor;
import org.velreren.net.toolbox.SslUtils;
import org.velreren.net.toolbox.UrlParamUtils;

import qiyi.extension.DnsResult;
import qiyi.extension.DnsTypeHolder;
import qiyi.extension.QYDns;

public class OkHttpStack implements HttpStack {
    /**
     * Built once in the constructor; per-request clients are derived from it with newBuilder, so
     * they keep its pool, interceptors and listener factory.
     */
    private OkHttpClient okHttpClient;
    private HttpDnsConfig httpDnsResolver;
    /**
     * Created lazily with double-checked locking inside the HTTP DNS retry resolver and shared by
     * all requests of this stack. dnsSession is assigned before this volatile write, so a non-null
     * cache seen by another thread implies the session is set too.
     */
    private volatile DnsCache dnsCache;
    private NetworkKeyManager dnsSession;
    private Context context;
    private SSLSocketFactory sslSocketFactory;
    /**
     * Kept only when no in-memory certificates were configured; initSslFactory turns these
     * resource ids into a factory on first need.
     */
    private int[] sslCertIds;
    private X509TrustManager trustManager;
    private ConnectionEventListenerFactory eventListenerFactory;
    /**
     * OkHttp's default User-Agent, used to tell a UA added by OkHttp itself from one set by the
     * caller.
     */
    private final static String userAgent = Version.userAgent();
    private boolean removeUserAgent = false;
    private boolean gatewayEnabled = false;
    private int gatewayId = 0;

    /**
     * removeUserAgent and gatewayId are assigned after createClient, but the header interceptor
     * reads removeUserAgent at each request rather than at build time, so this order does not
     * change behaviour.
     */
    public OkHttpStack(Context context, NetConfig netConfig) {
        this.context = context;
        gatewayEnabled = netConfig.isGatewayEnabled();
        // The gateway URL converter is set up only when the gateway is enabled and a host is
        // given; performRequest checks gatewayEnabled again before converting any URL.
        if (gatewayEnabled && !TextUtils.isEmpty(netConfig.gatewayHost)) {
            PluginObserver.init(netConfig.gatewayHost);
        }
        httpDnsResolver = new DefaultHttpDnsConfig();
        // In-memory certificates take precedence; when both forms are configured, the resource ids
        // are ignored.
        if (netConfig.getCertificates() != null) {
            this.trustManager = SslUtils.createTrustManager(netConfig.getCertificates());
            sslSocketFactory = SslUtils.createSslSocketFactory(trustManager, netConfig.getKeyStore(),
                    netConfig.getKeyStorePassword());
        } else if (netConfig.getCertificateResIds() != null) {
            sslCertIds = netConfig.getCertificateResIds();
        }
        okHttpClient = createClient(netConfig);
        this.removeUserAgent = netConfig.isRemoveUserAgent();
        this.gatewayId = netConfig.gatewayId;
    }

    /**
     * Synchronized and re-checked so that concurrent retries build the factory only once. With no
     * resource ids it does nothing, leaving sslSocketFactory null so the certificate retry branch
     * is skipped.
     */
    private synchronized void initSslFactory() {
        if (sslSocketFactory == null && sslCertIds != null) {
            trustManager = SslUtils.createTrustManagerFromRes(context, sslCertIds);
            sslSocketFactory = SslUtils.createSslSocketFactoryFromRes(context, sslCertIds);
        }
    }

    /**
     * The pool is created and set on the builder first, because configureConnectionPool and
     * setEventListeners both need the same pool instance. DnsManager is initialised before
     * configureDns installs it as the resolver. The pre-creator is attached only when the pool
     * really is a QYConnectionPool, which createConnectionPool makes under the same two flags.
     */
    protected OkHttpClient createClient(NetConfig netConfig) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A fresh RetryPolicy supplies the default timeouts; requests with a non-default policy
        // override them on their per-call client.
        RetryPolicy policy = new RetryPolicy();
        builder.readTimeout(policy.getReadTimeout(), TimeUnit.MILLISECONDS);
        builder.connectTimeout(policy.getConnectTimeout(), TimeUnit.MILLISECONDS);
        builder.writeTimeout(policy.getWriteTimeout(), TimeUnit.MILLISECONDS);
        // No cookies are stored or sent automatically; any cookie must arrive as an explicit
        // header.
        builder.cookieJar(CookieJar.NO_COOKIES);
        builder.healthCheckForNewConnection(netConfig.isHealthCheckForNewConnection());
        ConnectionPool pool = createConnectionPool(netConfig, builder);
        addHeaderInterceptors(builder, netConfig);
        builder.addInterceptor(new DecompressInterceptor());
        if (netConfig.useSystemProxy) {
            String host = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            // When no system proxy is set, the host is null or the port not positive, and the
            // client connects directly.
            if (host != null && port > 0) {
                NetLog.log("System default proxy configuration: host=%s, port=%d", host, port);
                InetSocketAddress address = new InetSocketAddress(host, port);
                builder.proxy(new java.net.Proxy(java.net.Proxy.Type.HTTP, address));
            }
        }
        configureConnectionPool(netConfig, pool);
        configureDns(netConfig, builder);
        // Only a positive value overrides OkHttp's own IPv6 connect timeout.
        if (netConfig.getIpv6ConnectTimeout() > 0) {
            builder.ipv6ConnectTimeout(netConfig.getIpv6ConnectTimeout());
        }
        builder.ipv6FallbackToIpv4(netConfig.isIpv6FallbackToIpv4());
        setEventListeners(builder, netConfig, pool);
        OkHttpClient client = builder.build();
        if (netConfig.isDnsManagerEnabled() && netConfig.isPreCreateConnectionEnabled()
                && (client.connectionPool() instanceof QYConnectionPool)) {
            ConnectionPreCreator preCreator = new ConnectionPreCreator(client,
                    (QYConnectionPool)client.connectionPool(), DnsManager.getInstance());
            DnsManager.getInstance().setConnectionPreCreator(preCreator);
        }
        return client;
    }

    /**
     * Builds the resolver chain from the inside out: SystemDns, optionally wrapped in
     * TimeoutDnsResolver, optionally placed behind DnsManager as its system resolver, and finally
     * inside FallbackDns with an optional custom resolver and result callback. With both flags on,
     * lookups go FallbackDns → DnsManager → TimeoutDnsResolver → SystemDns.
     */
    private void configureDns(NetConfig netConfig, OkHttpClient.Builder builder) {
        QYDns internalDns;
        if (netConfig.isDnsTimeoutEnabled()) {
            internalDns = new TimeoutDnsResolver(netConfig.getDnsTimeout(), netConfig.getDnsThreadPoolSize(),
                    netConfig.getDnsTimeoutConfig(), new SystemDns());
        } else {
            internalDns = new SystemDns();
        }
        if (netConfig.isDnsManagerEnabled()) {
            DnsManager.getInstance().setSystemResolver(internalDns);
            internalDns = DnsManager.getInstance();
        }
        FallbackDns fallbackDns = new FallbackDns(internalDns);
        if (netConfig.getDnsResolver() != null) {
            fallbackDns.setDnsResolver(netConfig.getDnsResolver());
        }
        if (netConfig.getDnsResultCallback() != null) {
            fallbackDns.setResultCallback(netConfig.getDnsResultCallback());
        }
        builder.dns(fallbackDns);
    }

    /**
     * Picks or derives a client, builds the OkHttp request, runs it synchronously and returns the
     * status, headers and an open body stream. The caller owns metadata.stream and must close it
     * so that OkHttp can release the connection.
     */
    @Override
    public ResponseMetadata performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureException {
        final Request<?> req = request;
        OkHttpClient client;
        // Any one of these three triggers a derived client; otherwise the shared client is used
        // unchanged.
        if (req.getDnsResolver() != null || !req.isDefaultRetryPolicy() || req.getRequestModifier() != null) {
            OkHttpClient.Builder builder = okHttpClient.newBuilder();
            if (req.getDnsResolver() != null) {
                // A per-request resolver sits in FallbackDns over plain SystemDns, bypassing
                // DnsManager and the DNS timeout wrapper.
                FallbackDns fallbackDns = new FallbackDns(new SystemDns());
                fallbackDns.setDnsResolver(req.getDnsResolver());
                builder.dns(fallbackDns);
            }
            if (!req.isDefaultRetryPolicy()) {
                builder.readTimeout(req.getRetryPolicy().getReadTimeout(), TimeUnit.MILLISECONDS);
                builder.connectTimeout(req.getRetryPolicy().getConnectTimeout(), TimeUnit.MILLISECONDS);
                builder.writeTimeout(req.getRetryPolicy().getWriteTimeout(), TimeUnit.MILLISECONDS);
                // Protocol policy 1 or an HTTP/1.1 retry limits the call to HTTP/1.1 alone.
                if (req.getProtocolPolicy() == 1 || req.getRetryPolicy().isRetryWithHttp11()) {
                    List<Protocol> protocols = new ArrayList<>();
                    protocols.add(Protocol.HTTP_1_1);
                    builder.protocols(protocols);
                }

                // The last builder.dns call wins, so the HTTP DNS or system DNS resolver set here
                // replaces a per-request resolver installed above.
                if (req.getRetryPolicy().isRetryWithHttpDns()) {
                    builder.dns(new QYDns() {
                        @Override
                        public DnsResult resolveHost(String hostname) throws UnknownHostException {
                            if (hostname == null) {
                                throw new UnknownHostException("hostname == null");
                            }
                            // Double-checked locking on the stack instance ensures the cache and
                            // the network key manager are created once.
                            if (dnsCache == null) {
                                synchronized (OkHttpStack.this) {
                                    if (dnsCache == null) {
                                        dnsSession = new NetworkKeyManager(context);
                                        dnsCache = new DnsCache(600L);
                                    }
                                }
                            }
                            // The cache is keyed by the current network key and the hostname. On a
                            // miss, HTTP DNS is queried; an IOException is ignored, so both an
                            // error and a null answer end in UnknownHostException, and only a
                            // successful answer is cached.
                            DnsResult result = dnsCache.getDns(dnsSession.getNetworkKey(), hostname, false);
                            if (result == null) {
                                try {
                                    result = httpDnsResolver.queryHttpDns(hostname);
                                } catch (IOException ignored) {

                                }
                                if (result != null) {
                                    dnsCache.putDns(dnsSession.getNetworkKey(), hostname, result);
                                } else {
                                    throw new UnknownHostException("httpdns retry failed");
                                }
                            }
                            // Logs the first address, or "null" when the result holds no
                            // addresses.
                            if (NetLog.DEBUG) {
                                req.addLog("dns loop up ip:" + (result.getAddresses().size() == 0 ? "null"
                                        : result.getAddresses().get(0)));
                            }
                            return result;
                        }

                        @Override
                        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                            return resolveHost(hostname).getAddresses();
                        }
                    });
                } else if (req.getRetryPolicy().isRetryWithSystemDns()){
                    // The flag is cleared before the resolver is installed, so the DnsManager
                    // lookup applies to this attempt only.
                    req.getRetryPolicy().setRetryWithSystemDns(false);
                    builder.dns(new QYDns() {
                        @Override
                        public DnsResult resolveHost(String hostname) throws UnknownHostException {
                            return DnsManager.getInstance().lookupHost(hostname, 0, true);
                        }

                        @Override
                        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                            return resolveHost(hostname).getAddresses();
                        }
                    });
                }
                // Builds the resource-based SSL factory on the first non-default-policy call,
                // before the certificate retry check needs it.
                if (sslSocketFactory == null) {
                    initSslFactory();
                }
                RetryPolicy retryPolicy = req.getRetryPolicy();
                RequestStats stats = req.getStats();
                // reset stats
                stats.setRetryType(0);
                // Only the first matching branch runs. Most branches clear their own flag so the
                // next retry falls through to a later strategy. Recorded retry types are 1
                // certificate, 2 and 3 HTTP fallback, 4 plus the HTTP DNS retry type, 7 HTTP/1.1,
                // and 9 plus the route index.
                if (retryPolicy.isRetryWithCertificate() && sslSocketFactory != null) { // 优先使用内置证书
                    req.addLog("certificate retry");
                    builder.sslSocketFactory(sslSocketFactory, trustManager);
                    stats.setRetryType(1);
                    // Unless the policy asks to always retry with the certificate, this strategy
                    // is used once.
                    if (!retryPolicy.isAlwaysRetryWithCertificate()) {
                        retryPolicy.setRetryWithCertificate(false);
                    }
                } else if (retryPolicy.isFallbackToHttp() && req.canFallbackToHttp()) {
                    req.addLog("fallback to http retry");
                    req.setUrl("http" + req.getUrl().substring(5));
                    stats.setRetryType(2);
                    retryPolicy.setFallbackToHttp(false);
                } else if (retryPolicy.isTimeoutRetryWithHttp() && req.canFallbackToHttp()) {
                    req.addLog("Timeout, retry with http");
                    req.setUrl("http" + req.getUrl().substring(5));
                    stats.setRetryType(3);
                    retryPolicy.setTimeoutRetryWithHttp(false);
                } else if (retryPolicy.isRetryWithScheduleSystem() || retryPolicy.isFallbackToScheduleSystem()) {
                    req.addLog("retry with schedule system");
                    // A null route leaves the URL and retry type 0 unchanged, but the flag below
                    // is still cleared.
                    SuperPipeIpResolver.IpRoute route = SuperPipeIpResolver.resolve(req.getUrl(),
                            retryPolicy.getScheduleRetryCount());
                    if (route != null) {
                        req.setUrl(route.getUrl());
                        stats.setRetryType(route.getIndex() + 9);
                    }
                    // Only one flag is cleared per attempt; if both are set, the retry flag goes
                    // first and the fallback flag stays for a later attempt.
                    if (retryPolicy.isRetryWithScheduleSystem()) {
                        retryPolicy.setRetryWithScheduleSystem(false);
                    } else {
                        retryPolicy.setFallbackToScheduleSystem(false);
                    }
                } else if (retryPolicy.isRetryWithHttpDns()) {
                    req.addLog("retry with httpdns");
                    // For example, an HTTP DNS retry type of 2 records 6, and the policy's type is
                    // then reset to 0.
                    stats.setRetryType(req.getRetryPolicy().getHttpDnsRetryType() + 4);
                    retryPolicy.setHttpDnsRetryType(0);
                } else if (retryPolicy.isRetryWithHttp11()) {
                    req.addLog("retry with http1.1");
                    stats.setRetryType(7);
                    retryPolicy.setRetryWithHttp11(false);
                }
            }

            if (req.getRequestModifier() != null) {
                // The rewriter is appended after the client's existing network interceptors, so it
                // sees the request they have already modified.
                addRequestRewriter(builder, request);
            }
            client = builder.build();
        } else {
            client = okHttpClient;
        }

        // Request headers are added first, then additional headers; addHeader keeps both values
        // when a name repeats rather than overwriting.
        final okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        Map<String, String> headers = request.getHeaders();
        for (String key : headers.keySet()) {
            requestBuilder.addHeader(key, headers.get(key));
        }
        for (String key : additionalHeaders.keySet()) {
            requestBuilder.addHeader(key, additionalHeaders.get(key));
        }

        try {
            // A malformed URL throws IllegalArgumentException here, which the catch below turns
            // into an IOException outside debug builds.
            requestBuilder.url(request.getUrl());
            String url = request.getUrl();
            if (gatewayEnabled && request.isSendByGateway()) {
                url = PluginObserver.convertUrl(url);
                requestBuilder.url(url);
                if (gatewayId > 0) {
                    // The gateway id is recorded on the request only when it is positive.
                    req.setGatewayId(gatewayId);
                }
                req.addLog("send by gateway");
            }
            // The URL passed on is the gateway-converted one, so a GET-to-POST conversion splits
            // that URL.
            applyRequestMethod(requestBuilder, request, url);

            if (request.getDnsType() > 0) {
                requestBuilder.tag(DnsTypeHolder.class, new DnsTypeHolder(request.getDnsType()));
                // The single-stream retry flag is consumed only for requests with a positive DNS
                // type, and it records retry type 8.
                if (request.getRetryPolicy().isRetryWithSingleStream()) {
                    request.addLog("retry with single stream");
                    request.getStats().setRetryType(8);
                    request.getRetryPolicy().setRetryWithSingleStream(false);
                }
            }
            okhttp3.Request httpRequest = requestBuilder.build();

            Call call = client.newCall(httpRequest);
            // The call info is read right after newCall, copied into the log and stats, then
            // removed from the factory.
            CallInfo info = eventListenerFactory.getCallInfo(call);
            if (info != null) {
                req.addLog(info.getDescription());
                req.getStats().setCallDescription(info.getDescription());
                eventListenerFactory.removeCallInfo(call);
            }

            req.addLog("okhttp3 request start...");
            okhttp3.Response response = call.execute();
            req.addLog("okhttp3 request end.");
            okhttp3.ResponseBody body = response.body();
            ResponseMetadata metadata = new ResponseMetadata(response.code());
            metadata.stream = body.byteStream();
            metadata.contentLength = body.contentLength();
            // extraHeaders holds one case-insensitive value per name, while headers keeps every
            // value as a multimap.
            metadata.extraHeaders = headersToMap(response.headers());
            metadata.setProtocol(response.protocol());
            metadata.setScheme(httpRequest);
            metadata.headers = response.headers().toMultimap();
            metadata.contentType = body.contentType() != null ? body.contentType().toString() : null;
            return metadata;
        } catch (UnsatisfiedLinkError | NoSuchMethodError | IllegalArgumentException e) {
            if (NetLog.DEBUG) {
                NetLog.log("throw exception " + request.getUrl());
                throw e;
            }
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Every network attempt of this call passes through RequestGenerator with the library request,
     * so the modifier can rewrite the URL, form body and headers after the connection is chosen.
     */
    private void addRequestRewriter(OkHttpClient.Builder builder, final Request<?> request) {
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Request httpRequest = RequestGenerator.generateNewRequest(chain.request(), request);
                return chain.proceed(httpRequest);
            }
        });
    }

    private static void applyRequestMethod(okhttp3.Request.Builder builder, Request<?> request,
                              String url)
            throws IOException, AuthFailureException {
        if (request.getMethod().equals(Request.Method.GET) && request.isGetToPostEnabled()) {
            String params = UrlParamUtils.getQuery(url);
            String newUrl = UrlParamUtils.removeQuery(url);
            if (!TextUtils.isEmpty(params)) {
                JSONObject newParam = new JSONObject();
                try {
                    newParam.put("params", params);
                } catch (JSONException e) {
                    // A failed put only prints the stack trace; the request still goes out with
                    // the JSON built so far.
                    e.printStackTrace();
                }
                byte[] output = UrlParamUtils.gzip(newParam.toString(), "UTF-8");

                ByteArrayRequestBody body = new ByteArrayRequestBody(output, "application/json; charset=", "UTF-8");
                builder.url(newUrl)
                .addHeader("convert-version", "1.0")
                .addHeader("Content-Encoding", "gzip")
                .post(body.create());
                return;
            }
        }
        switch (request.getMethod()) {
            case GET:
                builder.get();
                break;
            case DELETE:
                builder.delete();
                break;
            case POST:
                builder.post(buildRequestBody(request));
                break;
            case PUT:
                builder.put(buildRequestBody(request));
                break;
            case HEAD:
                builder.head();
                break;
            default:
                // IllegalStateException is not among the exceptions performRequest catches, so it
                // reaches the caller unwrapped.
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * Returns null when the request has no body, and POST or PUT then receive null.
     */
    private static RequestBody buildRequestBody(Request request) throws AuthFailureException {
        if (request.getBody() == null) {
            return null;
        }
        return request.getBody().create();
    }

    /**
     * A TreeMap with case-insensitive ordering lets "content-type" find "Content-Type". Repeated
     * names keep only the last value: two Set-Cookie lines leave only the second.
     */
    protected static Map<String, String> headersToMap(Headers headers) {
        Map<String, String> headerMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < headers.size(); i++) {
            String name = headers.name(i);
            String value = headers.value(i);
            if (name != null) {
                headerMap.put(name, value);
            }
        }
        return headerMap;
    }

    /**
     * Registers listener factories in order: one shared forwarder, the DnsManager singleton, a
     * fresh release listener per call, then the gateway heartbeat. It assigns
     * eventListenerFactory, which performRequest dereferences, so it must run during client
     * creation before any request.
     */
    public void setEventListeners(OkHttpClient.Builder builder, final NetConfig config, final ConnectionPool pool) {
        eventListenerFactory = new ConnectionEventListenerFactory(true);
        if (config.getConnectionListener() != null) {
            final EventListener forwarder = new ConnectionEventForwarder(config.getConnectionListener());
            eventListenerFactory.addFactory(new EventListener.Factory() {
                @Override
                public EventListener create(Call call) {
                    return forwarder;
                }
            });
        }
        if (config.isDnsManagerEnabled()) {
            eventListenerFactory.addFactory(new EventListener.Factory() {
                @Override
                public EventListener create(Call call) {
                    return DnsManager.getInstance();
                }
            });
        }

        eventListenerFactory.addFactory(new EventListener.Factory() {
            @Override
            public EventListener create(Call call) {
                //java中匿名内部类访问局部变量config，必须这个局部变量用final修饰
                return new ConnectionReleaseListener(config.getConnectionReleaseCount(),
                        config.getConnectionReleaseInterval());
            }
        });

        if (config.isGatewayEnabled()) {
            eventListenerFactory.addFactory(new GatewayHeartbeatListener.HeartbeatListenerFactory(
                    new GatewayHeartbeatListener(config.heartbeatHost, config.heartbeatPeriod,
                            config.heartbeatTimeout)));
        }
        builder.eventListenerFactory(eventListenerFactory);
    }

    /**
     * Installed as a network interceptor, so it runs on each network attempt with the connection
     * available. The User-Agent is removed only when it contains OkHttp's default UA, so a
     * caller-set agent survives.
     */
    private void addHeaderInterceptors(OkHttpClient.Builder builder, final NetConfig netConfig) {
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Request request = chain.request();
                okhttp3.Request.Builder newBuilder = request.newBuilder();
                //do not remove header if add UA by user
                if (removeUserAgent && request.header("User-Agent").contains(userAgent)) {
                    newBuilder.removeHeader("User-Agent");
                }

                HttpUrl httpUrl = request.url();
                // append the local socket port and address as query parameters
                if (request.header("wsc_header") != null) {
                    Socket socket = null;
                    if (chain.connection() != null) {
                        socket = chain.connection().socket();
                    }
                    HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
                    if (socket != null) {
                        urlBuilder.addQueryParameter("wsc_sp", String.valueOf(socket.getLocalPort()));
                        urlBuilder.addQueryParameter("wsc_iip", socket.getLocalAddress().getHostAddress());
                    } else {
                        urlBuilder.addQueryParameter("wsc_sp", "");
                        urlBuilder.addQueryParameter("wsc_iip", "");
                    }
                    httpUrl = urlBuilder.build();
                    newBuilder.url(httpUrl).removeHeader("wsc_header");
                }
                String qdsfFlag = request.header("qdsf_header");
                // The qdsf header is added only when the marker equals "1" and a rewriter is
                // configured. It is computed from httpUrl, which already includes any wsc
                // parameters; any present marker is removed below.
                if (!TextUtils.isEmpty(qdsfFlag) && qdsfFlag.equals("1")) {
                    UrlRewriter rewriter = netConfig.getUrlRewriter();
                    if (rewriter != null) {
                        newBuilder.addHeader("qdsf", rewriter.rewrite(httpUrl.toString()));
                    }
                }
                if (qdsfFlag != null) {
                    newBuilder.removeHeader("qdsf_header");
                }

                // disable Nagle's algorithm on https connections
                if (chain.connection() != null) {
                    Socket socket = chain.connection().socket();
                    // TCP_NODELAY is turned on only for https requests, and only once per socket
                    // because of the getTcpNoDelay check.
                    if (socket != null && !socket.getTcpNoDelay() && request.url().isHttps()) {
                        socket.setTcpNoDelay(true);
                    }
                }
                return chain.proceed(newBuilder.build());
            }
        });
        if (NetLog.DEBUG && Log.isLoggable(NetLog.TAG, Log.VERBOSE)) {
            // log interceptor should be invoked after other interceptors had been invoked
            builder.addNetworkInterceptor(new LogInterceptor());
        }
    }

    /**
     * Values below the defaults are ignored. A configured max idle count of 3 gives 5 and 8 gives
     * 8; a keep-alive of 200 gives 300 and 600 gives 600 seconds.
     */
    private ConnectionPool createConnectionPool(NetConfig netConfig, OkHttpClient.Builder builder) {
        // create connection pool
        int maxIdleConnections = 5;
        if (netConfig.getMaxIdleConnections() >= 5) {    // defult 5
            maxIdleConnections = netConfig.getMaxIdleConnections();
        }
        int keepAliveSeconds = 300;  // default 300
        if (netConfig.getKeepAliveDuration() > keepAliveSeconds) {
            keepAliveSeconds = netConfig.getKeepAliveDuration();
        }

        ConnectionPool pool;
        if (netConfig.isDnsManagerEnabled() && netConfig.isPreCreateConnectionEnabled()) {
            pool = new QYConnectionPool(maxIdleConnections, keepAliveSeconds, TimeUnit.SECONDS);
        } else {
            pool = new ConnectionPool(maxIdleConnections, keepAliveSeconds, TimeUnit.SECONDS);
        }
        
        // A whitelist failure is swallowed; the pool is still used without it.
        try {
            pool.setHostWhiteList(HostWhiteList.from(netConfig.getPrefetchHosts()));
        } catch (Throwable throwable) {
        }
        builder.connectionPool(pool);
        return pool;
    }

    /**
     * DnsManager is initialised from the config here even when the DNS manager flag is off; a pool
     * cleaner is attached only when pool cleaning is enabled.
     */
    private void configureConnectionPool(NetConfig netConfig, ConnectionPool pool) {
        DnsConfig dnsConfig = new DnsConfig();
        dnsConfig.setHttpCache(netConfig.getHttpCache());
        dnsConfig.setCacheTtl(netConfig.getCacheTtl());
        dnsConfig.setDnsMode(netConfig.getDnsMode());
        dnsConfig.setHttpDnsConfig(netConfig.getHttpDnsConfig());
        dnsConfig.setPublicCache(netConfig.getPublicCache());
        dnsConfig.setPrefetchHosts(netConfig.getPrefetchHosts());
        if (netConfig.isConnectionPoolCleanEnabled()) {
            dnsConfig.setConnectionPoolCleaner(new ConnectionPoolCleaner(pool));
        }

        DnsManager.getInstance().init(dnsConfig);
    }
}
