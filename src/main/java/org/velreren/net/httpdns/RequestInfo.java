/*
 * Holds what a request modifier sees about one outgoing call: the OkHttp request URL, a parsed Uri
 * and the library request. The original POST parameters are built lazily from the library request
 * on first access and cached. RequestGenerator creates one per network attempt and reads the URL,
 * parameter and header maps back after the modifier has run.
 */
package org.velreren.net.httpdns;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.velreren.net.Request;

public class RequestInfo {
    private String url;
    private Map<String, String> headers;
    private Map<String, String> postParams;
    private Map<String, String> extraParams;
    private Map<String, String> queryParams;
    private Uri uri;
    private Request request;

    RequestInfo(okhttp3.Request okRequest, Request request) {
        init(okRequest, request);
    }

    private void init(okhttp3.Request okRequest, Request request) {
        this.request = request;
        this.url = okRequest.url().toString();
        uri = Uri.parse(url);
        okRequest.method();

        queryParams = null;
    }

    public Map<String, String> getPostParams() {
        return postParams;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    /**
     * Built on first call and cached; the unmodifiable view keeps callers from changing the cached
     * map.
     */
    public Map<String, String> getOriginPostParams() {
        if (queryParams == null) {
            queryParams = buildPostParams(request);
        }
        return Collections.unmodifiableMap(queryParams);
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Returns an empty map for non-POST requests or when the request has no parameters, so callers
     * can iterate without a null check.
     */
    private Map<String, String> buildPostParams(Request request) {
        Map<String, String> postParams = new HashMap<>();
        if (request.getMethod().equals(Request.Method.POST)) {
            if (request.getParams() != null) {
                postParams.putAll(request.getParams());
            }
        }
        return postParams;
    }
}
