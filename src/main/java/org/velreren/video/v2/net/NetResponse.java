/*
 * Immutable result of a request, built through NetResponseBuilder. It holds the status code, raw
 * body, parsed data and any error, and isSuccess is judged by the status code alone.
 */
package org.velreren.video.v2.net;

import java.util.HashMap;
import java.util.Map;

public class NetResponse<T> {

    /**
     * True for 200 through 299. An error with a 2xx code still counts as success, and the default
     * code 0 does not.
     */
    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    public final int statusCode;

    public final String body;
    public final T data;

    public final Throwable error;

    private NetResponse(NetResponseBuilder<T> builder) {
        final Request request = builder.request;
        statusCode = builder.statusCode;
        final String message = builder.message;
        final Map<String, String> headers = builder.headers;
        body = builder.body;
        data = builder.data;
        error = builder.error;
    }

    /**
     * Fields left unset keep Java defaults: statusCode is 0, and body, data and error are null.
     */
    public static class NetResponseBuilder<T> {

        private Request request;

        private int statusCode;

        private String message;

        private Map<String, String> headers = new HashMap<String, String>();

        private String body;

        private T data;

        private Throwable error;

        public NetResponseBuilder<T> setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public NetResponseBuilder<T> setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A later put with the same key overwrites the earlier value.
         */
        public NetResponseBuilder<T> putHeader(String key, String value) {
            this.headers.put(key, value);
            return this;
        }

        public NetResponseBuilder<T> setBody(String body) {
            this.body = body;
            return this;
        }

        public NetResponseBuilder<T> setData(T data) {
            this.data = data;
            return this;
        }

        public NetResponseBuilder<T> setError(Throwable t) {
            this.error = t;
            return this;
        }


        public NetResponse<T> build() {
            return new NetResponse<T>(this);
        }
    }
}
