/*
 * Collects the settings of one HTTP request through chained setters, each of which returns the
 * same instance, and exposes them through getters to the code that performs the request, such as a
 * RequestSender. The target is given either as a full url or as a path plus host, kept in separate
 * fields. getParser supplies a pass-through parser when none was set. send stores the callback and
 * hands the whole request, wrapped in a PassportExBean, to the passport module obtained from
 * ModuleManager.
 */
package com.iqiyi.passportsdk.http;

import com.iqiyi.passportsdk.model.PassportExBean;

import java.util.Map;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * 向 {@link PassportModule} 请求发送 HTTP 请求的包装类
 */
public class HttpRequest2<T> {

    /**
     * 是否需要加密
     */
    private boolean encrypted = false;

    /**
     * 是否支持缓存
     */
    private boolean cacheable;
    private int method;
    private int timeout;
    private int maxRetries;
    /**
     * host and path are set together by setPathAndHost, or path alone by setPath, while url holds
     * a full address in its own field.
     */
    private String host;
    private String path;
    private String url;
    private String body;
    private String contentType;
    /**
     * The three map setters store the caller's map itself, not a copy, so entries the caller
     * changes later show up in this request.
     */
    private Map<String, String> headers;
    private Map<String, String> params;
    private Map<String, Object> extras;
    private ResponseParser parser;
    private RequestCallback callback;

    /**
     * Private so that instances are made only through create.
     */
    private HttpRequest2() {
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public RequestCallback getCallback() {
        return this.callback;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public int getMaxRetries() {
        return this.maxRetries;
    }

    public int getMethod() {
        return this.method;
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    public ResponseParser getParser() {
        // Built on the first call and kept, so later calls return the same parser; its parse
        // returns the JSONObject it is given unchanged.
        if (parser == null) {
            parser = new ResponseParser() {    // 默认实现，原样返回
                @Override
                public Object parse(JSONObject json) {
                    return identity(json);
                }

                public JSONObject identity(JSONObject src) {
                    return src;
                }
            };
        }
        return parser;
    }

    /** A string body sent as it is (form text, or JSON when the content type says so). */
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getContentType() {
        return contentType;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    @Override
    public String toString() {
        // Prints only url, headers and params; host, path, body, parser and flags are left out.
        return "HttpRequest{u='" + url + '\'' +
                ", h=" + headers +
                ", p=" + params +
                '}';
    }

    /**
     * Returns a new request with every field at its default; the Class argument fixes T for the
     * chained setters and the typed callback.
     */
    public static <T> com.iqiyi.passportsdk.http.HttpRequest2<T> create(Class<T> response) {
        return new com.iqiyi.passportsdk.http.HttpRequest2<>();
    }

    /**
     * 设置请求地址。
     *
     * @param url 请求地址
     * @return {@link com.iqiyi.passportsdk.http.HttpRequest2}
     */
    public com.iqiyi.passportsdk.http.HttpRequest2<T> setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * 设置请求 path。
     *
     * @param path 请求 path
     * @return {@link com.iqiyi.passportsdk.http.HttpRequest2}
     */
    @Deprecated
    public com.iqiyi.passportsdk.http.HttpRequest2<T> setPath(String path) {
        // Changes only path, so host keeps whatever value it had before.
        this.path = path;
        return this;
    }

    /**
     * 设置请求 path 和 host。
     *
     * @param path 请求 path
     * @param host 请求 host
     * @return {@link com.iqiyi.passportsdk.http.HttpRequest2}
     */
    public com.iqiyi.passportsdk.http.HttpRequest2<T> setPathAndHost(String path, String host) {
        this.path = path;
        this.host = host;
        return this;
    }

    public com.iqiyi.passportsdk.http.HttpRequest2<T> setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public com.iqiyi.passportsdk.http.HttpRequest2<T> setMethod(int method) {
        this.method = method;
        return this;
    }

    public com.iqiyi.passportsdk.http.HttpRequest2<T> setParser(ResponseParser parser) {
        this.parser = parser;
        return this;
    }

    public com.iqiyi.passportsdk.http.HttpRequest2<T> setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public com.iqiyi.passportsdk.http.HttpRequest2<T> setExtras(Map<String, Object> extras) {
        this.extras = extras;
        return this;
    }

    public com.iqiyi.passportsdk.http.HttpRequest2<T> setTimeout(int timeoutMs) {
        this.timeout = timeoutMs;
        return this;
    }

    public com.iqiyi.passportsdk.http.HttpRequest2<T> setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public com.iqiyi.passportsdk.http.HttpRequest2<T> setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * One-way switch: no method here sets cacheable back to false, and the same holds for
     * enableEncryption.
     */
    public com.iqiyi.passportsdk.http.HttpRequest2<T> enableCache() {
        this.cacheable = true;
        return this;
    }

    public com.iqiyi.passportsdk.http.HttpRequest2<T> enableEncryption() {
        this.encrypted = true;
        return this;
    }

    @Deprecated
    public void send(final RequestCallback<T> callback) {
        // Replaces any callback given earlier to setCallback.
        this.callback = callback;
        PassportExBean bean = PassportExBean.obtain(312);
        // The bean carries this whole request, so the receiving module can read url, params,
        // parser and callback through the getters.
        bean.loginCallback = this;
        ModuleManager.getInstance()
                .getPassportModule()
                .sendDataToModule(bean);
    }
}
