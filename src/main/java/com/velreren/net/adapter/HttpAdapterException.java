/*
 * Carries a failed request together with whatever part of the response arrived. Neither
 * constructor sets the public fields, so each stays at its default (0, null or false) unless the
 * code that throws fills it in.
 */
package com.velreren.net.adapter;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * A failed request of the adapter, with what came back of the response.
 */
public class HttpAdapterException extends Exception {

    public int errno;
    public int statusCode;
    public byte[] data;
    public InputStream content;
    public long contentLength;
    public String stringContent;
    public String finalUrl;
    public String httpVersion;
    public String protocolType;
    public boolean notModified;
    public Map<String, String> headers;
    public Map<String, List<String>> multiHeaders;

    public HttpAdapterException(String message) {
        super(message);
    }

    public HttpAdapterException(Throwable cause) {
        super(cause);
    }
}
