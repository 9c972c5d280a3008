package com.iqiyi.hcim.utils.http;

import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The IM SDK's blocking HTTP calls. The app's base-URL setting "api.base.url" (a system property)
 * replaces the scheme and host of the IM servers; unset, each URL keeps its host.
 */
public class ImHttpIpv6Utils {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    /** GET url with the params as its query; the answer body, or null on any failure. preferIpv6 is a hint only. */
    public static String performGetRequest(String url, Bundle params, boolean preferIpv6) {
        Uri.Builder builder = Uri.parse(rewrite(url)).buildUpon();
        if (params != null) {
            for (String key : params.keySet()) {
                builder.appendQueryParameter(key, String.valueOf(params.get(key)));
            }
        }
        try (Response response = CLIENT.newCall(new Request.Builder().url(builder.build().toString()).build()).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String rewrite(String url) {
        String base = System.getProperty("api.base.url");
        if (base == null || base.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        String rest = (uri.getRawPath() == null ? "" : uri.getRawPath()) + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
    }
}
