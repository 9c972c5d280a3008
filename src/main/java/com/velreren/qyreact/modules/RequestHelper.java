/*
 * Carries network calls from JavaScript onto the org.velreren.net request builder. Parameters come
 * from a JSONObject or a Map, then executeRequest applies the options (headers, body, retries,
 * timeouts, cache) and enqueues the request. The outcome settles a React Native Promise. When the
 * option fulllink is 1, the success and error callbacks only record their outcome in final lists.
 * The trace listener then settles the promise from whatever was recorded and attaches the trace
 * logs. Otherwise the callbacks settle the promise directly.
 */
package com.velreren.qyreact.modules;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.velreren.qyreact.utils.ReactJsonConverter;
import com.velreren.qyreact.utils.RnLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.net.Request;
import org.velreren.net.body.RequestBodyBase;
import org.velreren.net.callback.ResponseListener;
import org.velreren.net.exception.HttpException;
import org.velreren.net.trace.TraceListener;

public class RequestHelper {


    /**
     * Unknown strings fall back to ONLY_NET, including the empty string that optString returns for
     * a missing key. For example, "cacheOnly" gives ONLY_CACHE and "" gives ONLY_NET. Switching on
     * a null string throws NullPointerException.
     */
    public static Request.CACHE_MODE parseCacheMode(String mode) {
        switch (mode) {
            case "cacheAndNet":
                return Request.CACHE_MODE.CACHE_AND_NET;
            case "netOnly":
                return Request.CACHE_MODE.ONLY_NET;
            case "cacheOnly":
                return Request.CACHE_MODE.ONLY_CACHE;
            default:
                return Request.CACHE_MODE.ONLY_NET;
        }
    }

    /**
     * Each value goes through optString, so a non-string value such as 5 is sent as its text form
     * "5". A null map adds no parameters.
     */
    public static void request(String url, JSONObject map, JSONObject options, Promise promise, final Request.Method method) {
        Request.RequestBuilder<String> requestBuilder = new Request.RequestBuilder<>();
        if (map != null) {
            Iterator<?> reqParams = map.keys();
            while (reqParams.hasNext()) {
                String key = (String) reqParams.next();
                String value = map.optString(key);

                requestBuilder.addParam(key, value);
            }
        }
        executeRequest(url, requestBuilder, options, promise, method);
    }

    /**
     * Unlike request, only String values survive here: getStringParam turns any other value, such
     * as the number 5, into "".
     */
    public static void requestWithParams(String url, Map<String, Object> map, JSONObject options, Promise promise, final Request.Method method) {
        Request.RequestBuilder<String> requestBuilder = new Request.RequestBuilder<>();
        if (map != null) {
            Set<String> keySet = map.keySet();
            for (String key : keySet) {
                String value = getStringParam(map, key, "");
                requestBuilder.addParam(key, value);
            }
        }
        executeRequest(url, requestBuilder, options, promise, method);

    }

    /**
     * 设置请求options中参数
     */
    private static void executeRequest(final String url, Request.RequestBuilder<String> requestBuilder, JSONObject options, final Promise promise, final Request.Method method) {
        // These defaults apply only when options is null, and then cacheKey becomes the url. When
        // options exists, optString yields "" for absent keys, so cacheKey is "" rather than the
        // url, and cacheTime "" later parses to an expireTime of 0.
        String cacheKey = null;
        String writeTimeOut = null, readTimeOut = null,
                maxRetry = null, cacheMode = "netOnly", cacheTime = "0";
        JSONObject headers = null;
        String requestId = null;
        String body = null;
        // Declared final so the anonymous listeners below can capture it.
        final int fulllink;
        if (options != null) {
            cacheKey = options.optString("cacheKey");
            cacheMode = options.optString("cacheMode");
            cacheTime = options.optString("cacheTime");
            writeTimeOut = options.optString("writeTimeOut");
            readTimeOut = options.optString("readTimeOut");
            maxRetry = options.optString("maxRetry");
            headers = options.optJSONObject("headers");
            requestId = options.optString("uniqueid");
            body = options.optString("body");
            fulllink = options.optInt("fulllink", 0);
        } else {
            cacheKey = url;
            fulllink = 0;
        }
        final String _cacheKey = cacheKey;
        // Full-link tracing stays on only for exactly 1; any other value, including the default 0,
        // disables it.
        if (fulllink != 1) {
            requestBuilder.disableFullLink();
        }

        //设置方法
        requestBuilder.setMethod(method);

        //设置uniqueid
        requestBuilder.setTag(requestId);

        //设置请求头
        if (headers != null) {
            Iterator<?> reqParams = headers.keys();
            while (reqParams.hasNext()) {
                String key = (String) reqParams.next();
                String value = headers.optString(key);

                requestBuilder.addHeader(key, value);
            }
        }
        //设置body
        if (!TextUtils.isEmpty(body)) {
            // Builds the OkHttp body from this object's contentType field and the string body set
            // just below.
            RequestBodyBase<String> requestBodyBase = new RequestBodyBase<String>() {
                @Override
                public String getFullContentType() {
                    return contentType;
                }

                @Override
                public RequestBody create() {
                    return RequestBody.create(MediaType.parse(getFullContentType()), getBody());
                }
            };
            requestBodyBase.setBody(body);
            if (headers != null) {
                if (headers.has("Content-Type")) {
                    requestBodyBase.setContentType(headers.optString("Content-Type"));
                }

                if (headers.has("Encoding")) {
                    requestBodyBase.setCharset(headers.optString("Encoding"));
                }
            }
            requestBuilder.setBody(requestBodyBase);
        }

        //设置重试次数
        if (!TextUtils.isEmpty(maxRetry)) {
            // Parsing through Float and then truncating accepts decimal text, for example "2.7"
            // gives 2 retries. Non-numeric text throws NumberFormatException out of this method.
            requestBuilder.setMaxRetry(Float.valueOf(maxRetry).intValue());
        }
        // Retry is enabled whether or not maxRetry was supplied.
        requestBuilder.setRetryEnabled();

        //设置请求地址
        requestBuilder.setUrl(url);

        //设置超时时间
        if (!TextUtils.isEmpty(writeTimeOut)) {
            requestBuilder.setWriteTimeout(Float.valueOf(writeTimeOut).intValue());
        }
        if (!TextUtils.isEmpty(readTimeOut)) {
            requestBuilder.setReadTimeout(Float.valueOf(readTimeOut).intValue());
        }



        // A missing or non-integer cacheTime, such as "" or "1.5", leaves expireTime at 0 and only
        // logs at debug level.
        int expireTime = 0;
        try {
            expireTime = Integer.parseInt(cacheTime);
        } catch (NumberFormatException e) {
            RnLogger.debug("cacheTime parse error:", e.getMessage());
        }

        //设置缓存
        requestBuilder.setCache(parseCacheMode(cacheMode), _cacheKey, expireTime);
        //全链路调用
        final List<String> response = new ArrayList<>();
        final List<String> exceptionMessage = new ArrayList<>();
        final List<HttpException> exceptions = new ArrayList<>();

        if (fulllink == 1) {
            final int fullLinkCopy = fulllink;
            requestBuilder.setTraceListener(new TraceListener() {
                @Override
                public void onTraceLogs(List<HashMap<String, Object>> traceLogs) {
                    // If a response was recorded, the promise resolves with a map {data,
                    // _tracelogs}. If instead an error was recorded, it rejects with the error
                    // message as code, the JSON text {"_tracelogs":[...]} as message, and the
                    // exception. If neither was recorded, this callback leaves the promise
                    // unsettled.
                    if (fullLinkCopy == 1 && promise != null) {
                        if (response.size() != 0) {
                            WritableMap responseMap = Arguments.createMap();
                            responseMap.putString("data", response.get(0));
                            WritableArray array = Arguments.createArray();
                            for (int i = 0; i < traceLogs.size(); i++) {
                                WritableMap traceMap = ReactJsonConverter.hashMapToWritableMap(traceLogs.get(i));
                                array.pushMap(traceMap);
                            }
                            responseMap.putArray("_tracelogs", array);
                            promise.resolve(responseMap);
                        } else if (exceptionMessage.size() != 0 && exceptions.size() != 0) {
                            JSONArray array = new JSONArray();
                            for (int i = 0; i < traceLogs.size(); i++) {
                                JSONObject json = ReactJsonConverter.hashMapToJson(traceLogs.get(i));
                                array.put(json);
                            }
                            JSONObject tag = new JSONObject();
                            try {
                                tag.put("_tracelogs", array);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            promise.reject(exceptionMessage.get(0), tag.toString(), exceptions.get(0));
                        }
                    }
                }
            });
        }

        final int fullLinkFlag = fulllink;
        //执行请求
        requestBuilder.asType(String.class).enqueue(new ResponseListener<String>() {
            @Override
            public void onSuccess(String s) {
                // With a null promise the result is dropped, and in full-link mode nothing is
                // recorded for the trace listener either.
                if (promise != null) {
                    if (fullLinkFlag != 1) {
                        promise.resolve(s);
                    } else {
                        response.add(s);
                    }
                }
            }

            @Override
            public void onError(HttpException e) {
                if (promise != null) {
                    if (fullLinkFlag != 1) {
                        promise.reject(e.getMessage(), e);
                    } else {
                        exceptionMessage.add(e.getMessage());
                        exceptions.add(e);
                    }
                }
            }
        });


    }

    public static String getStringParam(Map<String, Object> map, String key, String defaultValue) {
        Object o = map.get(key);
        return o instanceof String ? (String) o : defaultValue;
    }
}
