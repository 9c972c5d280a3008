package com.iqiyi.sdk.cloud.upload.http.entity;

import android.content.Context;
import android.net.Uri;

import com.iqiyi.sdk.cloud.upload.http.consts.HttpMethod;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Stand-in for the cloud upload SDK's request (SDK not in this project): URL, query parameters,
 * headers and, for POST, the files as a multipart body.
 */
public class RequestParams {
    private final String url;
    private final HttpMethod method;
    private final Map<String, String> queryParams = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final List<String[]> files = new ArrayList<>();
    private byte[] entityBytes;

    public RequestParams(String url, HttpMethod method, Context context) {
        this.url = url;
        this.method = method;
    }

    public void addQueryParam(String key, String value) {
        if (key != null && !key.isEmpty()) {
            queryParams.put(key, value == null ? "" : value);
        }
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /** A file sent as a multipart part named key ("file" when null). */
    public void addEntityFileParam(String key, String path) {
        files.add(new String[]{key == null ? "file" : key, path});
    }

    /** Raw bytes (a piece) sent as the body. */
    public void setEntityBytes(byte[] bytes) {
        entityBytes = bytes;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public Headers getHeadersWithParams() {
        return headers.isEmpty() ? null : Headers.of(headers);
    }

    public RequestBody getRequestBodyWithParams() throws IOException {
        if (method != HttpMethod.POST) {
            return null;
        }
        if (entityBytes != null) {
            return RequestBody.create(MediaType.parse("application/octet-stream"), entityBytes);
        }
        if (files.isEmpty()) {
            return new FormBody.Builder().build();
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] file : files) {
            File f = new File(file[1]);
            if (!f.isFile()) {
                throw new IOException("no such file " + file[1]);
            }
            builder.addFormDataPart(file[0], f.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), f));
        }
        return builder.build();
    }

    public String getUrlWithQueryString() {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    @Override
    public String toString() {
        return method + " " + url + " " + queryParams + (files.isEmpty() ? "" : " files=" + files.size());
    }
}
