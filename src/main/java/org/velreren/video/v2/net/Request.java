/*
 * Immutable description of an HTTP request, built through RequestBuilder. It holds the url,
 * method, headers, a body with its content type and charset, and a parser for the response.
 */
package org.velreren.video.v2.net;

import java.util.HashMap;
import java.util.Map;

/**
 * 表示一个网络请求，包括请求参数等信息。
 */
public class Request<T> {

    public enum METHOD {
        GET, POST, PUT, HEAD, DELETE
    }

    /**
     * 请求的地址
     */
    public final String url;

    /**
     * 请求的方法
     */
    public final METHOD method;

    /**
     * 请求的头
     */
    public final Map<String, String> headers;

    /**
     * ContentType
     */
    public final String contentType;

    /**
     * 内容的编码
     */
    public final String charset;

    /**
     * 发送的请求数据
     */
    public final String body;

    public final ResponseParser<T> parser;

    /**
     * headers is the builder's own map, not a copy, so headers added to the builder after build()
     * also show up in the built request.
     */
    private Request(RequestBuilder<T> builder) {
        url = builder.url;
        method = builder.method;
        headers = builder.headers;
        contentType = builder.contentType;
        charset = builder.charset;
        body = builder.body;
        parser = builder.parser;
    }

    public static class RequestBuilder<T> {

        private String url;

        /**
         * Stays GET unless setMethod is called.
         */
        private METHOD method = METHOD.GET;

        private Map<String, String> headers = new HashMap<String, String>();

        private String contentType;
        private String charset;

        private String body;

        /**
         * No builder method sets it, so parser stays null in built requests.
         */
        private ResponseParser<T> parser;

        public RequestBuilder<T> setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder<T> setMethod(METHOD method) {
            this.method = method;
            return this;
        }

        public RequestBuilder<T> addHeader(String key, String value) {
            this.headers.put(key, value);
            return this;
        }

        /**
         * Also writes the Content-type header as the content type plus "; charset=" and the
         * charset, for example application/json; charset=utf-8. Calling it again overwrites that
         * header.
         */
        public RequestBuilder<T> setBodyWithType(String contentType, String charset, String body) {
            this.contentType = contentType;
            this.charset = charset;
            this.body = body;
            addHeader("Content-type", contentType + "; charset=" + charset);
            return this;
        }

        public Request<T> build() {
            return new Request<T>(this);
        }
    }
}
