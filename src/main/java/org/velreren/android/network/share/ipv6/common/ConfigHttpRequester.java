/*
 * Fetches remote configuration as a string over HTTP. requestConfig fills a map with app and
 * device parameters, appends them to the URL as a query string, and enqueues an asynchronous
 * request. The request's success or error is passed on to the caller's ConfigCallback. The Context
 * given to the constructor must be non-null before requestConfig runs, because the common
 * parameters are read from it.
 */
package org.velreren.android.network.share.ipv6.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ResponseCallback;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.velreren.android.network.share.ipv6.common.util.AppUtils;

public class ConfigHttpRequester implements ConfigRequester {

    Context context = null;

    public ConfigHttpRequester(Context context)
    {
        this.context = context;
    }

    @Override
    public void requestConfig(String url, ConfigCallback callback) {
        Map<String, String> params = new HashMap<>();
        addCommonParams(params);
        HttpRequest.HttpRequestBuilder<String> builder = new HttpRequest.HttpRequestBuilder<String>();
        builder.setUrl(buildUrl(url, params));
        builder.setResponseType(String.class);

        builder.build().enqueue(new ResponseCallback<String>(){

            @Override
            public void onSuccess(String result) {
                // A null callback is allowed; the result is then dropped.
                ConfigCallback cb = callback;
                if (cb != null) {
                    cb.onSuccess(result);
                }
            }

            @Override
            public void onError(Exception e) {
                ConfigCallback cb = callback;
                if (cb != null) {
                    cb.onError(e);
                }
            }
        });
    }

    /**
     * Adds four keys and overwrites any values already stored under them. Only the OS release and
     * model strings are URL-encoded here. A null map is ignored.
     */
    public void addCommonParams(Map<String, String> commonParams) {
        if(commonParams!=null){
            commonParams.put("pkg", context.getPackageName());
            commonParams.put("app_v", AppUtils.getVersionName(context));
            commonParams.put("dev_os", URLEncoder.encode(Build.VERSION.RELEASE));
            commonParams.put("dev_ua", URLEncoder.encode(Build.MODEL));
        }
    }

    /**
     * Query order follows HashMap iteration and so is unspecified, and null or empty keys are
     * skipped. Example: path "/c" with pkg=a gives "/c?pkg=a", "/c?x=1" gives "/c?x=1&pkg=a", and
     * "/c?" gives "/c?pkg=a".
     */
    public String buildUrl(String path, Map<String, String> params) {
        String query = "";

        if (params != null) {
            for (String key : params.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    query = query + key + "=" + params.get(key) + "&";
                }
            }
        }

        // Drops the one trailing ampersand the loop leaves. For an empty query lastIndexOf returns
        // -1, so nothing changes.
        int i = query.lastIndexOf("&");
        if(i >= 0 && i + 1 == query.length()) {
            query = query.substring(0, i);
        }

        // An empty query, or an empty or null path, returns the path unchanged.
        if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(path)) {
            if (path.contains("?")) {
                if(path.endsWith("?") || path.endsWith("&")){
                    path += query;
                }else {
                    path = path+"&"+query;
                }
            } else {
                path = path+"?"+query;
            }
        }

        return path;
    }

}
