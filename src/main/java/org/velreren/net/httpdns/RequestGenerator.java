/*
 * Rebuilds an outgoing OkHttp request after a library request's modifier has chosen its URL. It
 * wraps the request in a RequestInfo, asks the modifier for the URL, then applies extra query
 * parameters, merged POST form parameters and header overrides. OkHttpStack calls it from the
 * network interceptor it installs when a request has a modifier.
 */
package org.velreren.net.httpdns;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.velreren.net.NetLog;
import org.velreren.net.Request;

class RequestGenerator {
    static okhttp3.Request generateNewRequest(okhttp3.Request okRequest, final Request request) {
        long startTime = NetLog.DEBUG ? System.currentTimeMillis() : 0;
        RequestInfo requestInfo = new RequestInfo(okRequest, request);
        // buildUrl runs before the maps are read, so anything the modifier stores in RequestInfo
        // is visible below.
        String newUrl = request.getRequestModifier().buildUrl(requestInfo);
        okhttp3.Request.Builder newRequestBuilder = okRequest.newBuilder();
        Map<String, String> extraParams = requestInfo.getExtraParams();
        if (extraParams != null && extraParams.size() > 0) {
            HttpUrl.Builder httpUrlBuilder;
            // Extra parameters go onto the original URL when the modifier returned it unchanged,
            // ignoring case, and onto the new URL otherwise; setQueryParameter replaces existing
            // values of the same name.
            if (newUrl.equalsIgnoreCase(requestInfo.getUrl())) {
                httpUrlBuilder = okRequest.url().newBuilder();
            } else {
                httpUrlBuilder = HttpUrl.parse(newUrl).newBuilder();
            }
            for (String name : extraParams.keySet()) {
                httpUrlBuilder.setQueryParameter(name, extraParams.get(name));
            }
            newRequestBuilder.url(httpUrlBuilder.build());
        } else if (!newUrl.equalsIgnoreCase(requestInfo.getUrl())) {
            newRequestBuilder.url(newUrl);
        }

        int postFormDataSize = -1;
        if (okRequest.method().equals("POST")) {
            Map<String, String> postParams = requestInfo.getPostParams();
            if (postParams != null && postParams.size() > 0) {
                Map<String, String> originPostParams = requestInfo.getOriginPostParams();
                // Modified parameters win; original POST parameters fill in only the keys the
                // modifier did not set.
                for (String key : originPostParams.keySet()) {
                    if (!postParams.containsKey(key)) {
                        postParams.put(key, originPostParams.get(key));
                    }
                }

                byte[] body = request.encodeParameters(postParams, request.getParamsEncoding());
                postFormDataSize = body.length;
                newRequestBuilder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), body));
            }
        }
        Map<String, String> headers = requestInfo.getHeaders();
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                newRequestBuilder.header(key, headers.get(key));
            }
        }

        // Content-length is set only when a new form body was built, so other requests keep their
        // own length header.
        if (postFormDataSize >= 0) {
            newRequestBuilder.header("Content-length", String.valueOf(postFormDataSize));
        }

        okhttp3.Request newRequest = newRequestBuilder.build();
        if (NetLog.DEBUG) {
            NetLog.log("generateNewRequest cost time: " + (System.currentTimeMillis() - startTime));
        }
        return newRequest;
    }
}
