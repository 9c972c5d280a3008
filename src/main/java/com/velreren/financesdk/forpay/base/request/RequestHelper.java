/*
 * Static helpers for building pay HTTP requests: they copy non-empty parameters into a request
 * builder, apply fixed timeout, cache and retry settings, and fill common device and auth
 * parameters into a map.
 */
package com.velreren.financesdk.forpay.base.request;

import android.text.TextUtils;

import com.iqiyi.basepay.parser.PayBaseModel;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.net.adapter.HttpRequest;

import java.util.Map;

public abstract class RequestHelper {
    /**
     * A null map adds nothing; entries with null or empty values are skipped, so no empty
     * parameter reaches the request from this map.
     */
    protected static void addParams(Map<String, String> params, HttpRequest.HttpRequestBuilder<? extends PayBaseModel> requestBuilder) {
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (!TextUtils.isEmpty(param.getValue())) {
                    requestBuilder.addParam(param.getKey(), param.getValue());
                }
            }
        }
    }

    public static <T extends PayBaseModel> HttpRequest.HttpRequestBuilder<T> applyDefaultConfig(HttpRequest.HttpRequestBuilder<T> builder) {
        // The same 20 * 1000 = 20000 goes to the connect, read and write timeouts. applyConfig uses
        // 30000 and takes the retry count from the caller instead of 1.
        int time = 20 * 1000;
        builder.setConnectTimeout(time);
        builder.setReadTimeout(time);
        builder.setWriteTimeout(time);
        builder.setCacheEnabled(false);
        builder.setRetryCount(1);
        return builder;
    }
    public static <T extends PayBaseModel> HttpRequest.HttpRequestBuilder<T> applyConfig(HttpRequest.HttpRequestBuilder<T> builder,int writeTimeout) {
        int time = 30 * 1000;
        builder.setConnectTimeout(time);
        builder.setReadTimeout(time);
        builder.setWriteTimeout(time);
        builder.setCacheEnabled(false);
        builder.setRetryCount(writeTimeout);
        return builder;
    }


    /**
     * params must be a non-null, mutable map. These three keys overwrite any existing entries, and
     * empty values are still stored here, though addParams drops them later.
     */
    public static void addCommonParams(Map<String, String> params) {
        params.put("authcookie", DeviceUtils.getAuthCookie());
        params.put("device_id", DeviceUtils.getDeviceId());
        params.put("platform", DeviceUtils.getPlatform());
    }
}
