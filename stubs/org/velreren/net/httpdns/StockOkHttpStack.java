package org.velreren.net.httpdns;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.ConnectionPoolCleaner;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.velreren.net.NetConfigHolder;
import org.velreren.net.Request;
import org.velreren.net.body.RequestBodyHolder;
import org.velreren.net.dns.DnsManager;
import org.velreren.net.dns.SystemDns;
import org.velreren.net.dns.TimeoutDnsResolver;
import org.velreren.net.response.ResponseMetadata;
import org.velreren.net.stack.HttpStack;
import org.velreren.net.stack.listener.ConnectionEventForwarder;

import qiyi.extension.QYDns;

/**
 * Stand-in for {@link OkHttpStack}, which is built on the maker's own OkHttp fork (QYConnectionPool,
 * ConnectionPreCreator, IPv6 fallback options), a library no registry serves. This stack sends the
 * request with the served OkHttp and the stack's own DNS chain: the request's method, headers, body and retry-policy timeouts,
 * and hands back status, headers and the body stream the way OkHttpStack does.
 */
public class StockOkHttpStack implements HttpStack {

    private final OkHttpClient client;

    /**
     * Lookups go as in OkHttpStack: the system resolver bounded by a timeout, behind DnsManager's
     * caches when the configuration enables it, behind a FallbackDns that tells the configured
     * DnsResultCallback.
     */
    public StockOkHttpStack(NetConfigHolder.NetConfig config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().cookieJar(CookieJar.NO_COOKIES);
        QYDns internalDns = new TimeoutDnsResolver(2, 4, 6000L, new SystemDns());
        if (config.isDnsManagerEnabled()) {
            ConnectionPool pool = new ConnectionPool();
            builder.connectionPool(pool);
            DnsManager.getInstance().init(new DnsManager.DnsConfig().setDnsMode(config.getDnsMode())
                    .setConnectionPoolCleaner(new ConnectionPoolCleaner(pool)));
            DnsManager.getInstance().setSystemResolver(internalDns);
            internalDns = DnsManager.getInstance();
            builder.eventListener(DnsManager.getInstance());
        }
        if (config.getConnectionListener() != null) {
            // One listener per client here (OkHttpStack combines them with a fork-only factory):
            // the host's connection listener wins over DnsManager's failed-call prefetch.
            builder.eventListener(new ConnectionEventForwarder(config.getConnectionListener()));
        }
        FallbackDns dns = new FallbackDns(internalDns);
        if (config.getDnsResultCallback() != null) {
            dns.setResultCallback(config.getDnsResultCallback());
        }
        client = builder.dns(dns).build();
    }

    @Override
    public ResponseMetadata performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException {
        OkHttpClient.Builder builder = client.newBuilder();
        if (request.getDnsResolver() != null) {
            FallbackDns dns = new FallbackDns(new SystemDns());
            dns.setDnsResolver(request.getDnsResolver());
            builder.dns(dns);
        }
        if (request.getRequestModifier() != null) {
            final Request<?> req = request;
            builder.addNetworkInterceptor(chain -> chain.proceed(RequestGenerator.generateNewRequest(chain.request(), req)));
        }
        builder
                .connectTimeout(request.getRetryPolicy().getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(request.getRetryPolicy().getReadTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(request.getRetryPolicy().getWriteTimeout(), TimeUnit.MILLISECONDS);
        okhttp3.Request.Builder http = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
            http.addHeader(h.getKey(), h.getValue());
        }
        for (Map.Entry<String, String> h : additionalHeaders.entrySet()) {
            http.addHeader(h.getKey(), h.getValue());
        }
        RequestBodyHolder body = request.getBody();
        RequestBody requestBody = body == null ? null : body.create();
        switch (request.getMethod()) {
            case POST:
                http.post(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
                break;
            case PUT:
                http.put(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
                break;
            case DELETE:
                http.delete(requestBody);
                break;
            case HEAD:
                http.head();
                break;
            default:
                http.get();
                break;
        }
        okhttp3.Request httpRequest = http.build();
        okhttp3.Response response = builder.build().newCall(httpRequest).execute();
        ResponseMetadata metadata = new ResponseMetadata(response.code());
        metadata.stream = response.body().byteStream();
        metadata.contentLength = response.body().contentLength();
        metadata.extraHeaders = toMap(response.headers());
        metadata.setProtocol(response.protocol());
        metadata.setScheme(httpRequest);
        metadata.headers = response.headers().toMultimap();
        metadata.contentType = response.request().url().toString();
        metadata.networkLib = "okhttp";
        return metadata;
    }

    private static Map<String, String> toMap(Headers headers) {
        Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < headers.size(); i++) {
            map.put(headers.name(i), headers.value(i));
        }
        return map;
    }
}
