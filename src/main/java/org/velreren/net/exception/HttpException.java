/*
 * Carries a request failure together with an optional server response and a network-time figure
 * that callers fill in after construction.
 */
package org.velreren.net.exception;

import org.velreren.net.response.HttpResponse;

/**
 * A failed request: the cause, and the HTTP response when the server answered.
 */
public class HttpException extends Exception {

    /**
     * Set once, in the constructor. Only the constructors taking an HttpResponse set it; the
     * others leave it null, and a null response passed in also stays null.
     */
    private final HttpResponse networkResponse;

    /**
     * Zero until setNetworkTimeMs is called. It is not final, so it can be filled in after the
     * exception is built.
     */
    private long networkTimeMs;

    public HttpException() {
        networkResponse = null;
    }

    public HttpException(String message) {
        super(message);
        networkResponse = null;
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
        networkResponse = null;
    }

    public HttpException(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public HttpException(Throwable cause, HttpResponse response) {
        super(cause);
        networkResponse = response;
    }

    /**
     * Neither a message nor a cause is set here, so getMessage returns null.
     */
    public HttpException(HttpResponse response) {
        networkResponse = response;
    }

    public HttpException(HttpResponse response, String message) {
        super(message);
        networkResponse = response;
    }

    public HttpException(HttpResponse response, Throwable cause) {
        super(cause);
        networkResponse = response;
    }

    /** The server's response, null when none arrived. */
    public HttpResponse getNetworkResponse() {
        return networkResponse;
    }

    public long getNetworkTimeMs() {
        return networkTimeMs;
    }

    public void setNetworkTimeMs(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }
}
