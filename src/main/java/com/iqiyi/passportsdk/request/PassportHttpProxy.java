/*
 * Carries out passport HTTP requests by converting an `HttpRequest2` into the network library's
 * `HttpRequest` and enqueuing it. The converted request carries the method, the url (for GET, the
 * `qd_sf` query value moves into a `pass-sign` header), retries, timeouts, the body and headers,
 * and optionally a fixed IP for the account host. Responses are parsed as JSON, logged, and
 * checked for a non-`A00000` code, which is reported as an error pingback. The request's own
 * parser then produces the result handed to its callback. On failure, the request can be sent once
 * more against a configured DNS IP before the callback's `onFailed` runs.
 */
package com.iqiyi.passportsdk.request;

import android.net.Uri;
import android.os.Bundle;

import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestSender;
import com.iqiyi.passportsdk.http.TypedCallback;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.trace.TraceManager;
import com.velreren.net.adapter.DnsResolver;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ListListener;
import com.velreren.net.adapter.PostBody;
import com.velreren.net.adapter.SimpleCallback;
import com.velreren.net.adapter.multipart.MultipartForm;
import com.velreren.net.adapter.parser.AbstractResponseParser;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.module.icommunication.ModuleManager;

public class PassportHttpProxy implements RequestSender {

    /**
     * Turns non-null extras into a multipart form: `File` values become file parts under their
     * file name, and any other value is sent as its `toString()`. Null extras leave the body
     * untouched.
     */
    private <T> void setFormBody(final HttpRequest2 request, HttpRequest.HttpRequestBuilder<T> builder) {
        if (request.getExtras() != null) {
            Map<String, Object> extras = (Map<String, Object>) request.getExtras();
            MultipartForm form = new MultipartForm();
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (entry.getValue() instanceof File) {
                    File file = (File) entry.getValue();
                    form.addFile(entry.getKey(), file.getName(), file);
                } else {
                    form.addField(entry.getKey(), entry.getValue().toString());
                }
            }
            builder.setBody(new PostBody(form, "application/x-www-form-urlencoded", PostBody.BodyType.POST_FILE_BODY));
        }
    }


    /**
     * Moves the special `encrypt_str` and `qd_sf` entries out of the params into the body and a
     * `pass-sign` header, then adds the remaining params to the builder.
     */
    private <T> void setEncryptedBody(final HttpRequest2 request, HttpRequest.HttpRequestBuilder<T> builder) {
        if (request.getParams() != null) {
            Map<String, String> params = (Map<String, String>) request.getParams();
            String encryptStr = params.get("encrypt_str");
            if (!StringUtils2.isEmpty(encryptStr)) {
                String contentType = request.getContentType();
                // The default body is a form-encoded string; it becomes a JSON body only when the
                // request's content type is exactly `application/json`.
                PostBody p = new PostBody(encryptStr, "application/x-www-form-urlencoded", PostBody.BodyType.STRING_BODY);
                if (!StringUtils2.isEmpty(contentType) && "application/json".equals(contentType)) {
                    p = new PostBody(encryptStr, "application/json", PostBody.BodyType.JSON_BODY);
                }
                // Writing the body back onto the request matters for the DNS retry: by then
                // `encrypt_str` has been removed from the params, and `doRequest` rebuilds the
                // body from `request.getBody()` instead.
                request.setBody(encryptStr);
                builder.setBody(p);
                // Removal keeps `encrypt_str` from also being sent as a plain parameter by the
                // loop below.
                params.remove("encrypt_str");
            }
            String qd_sf = params.get("qd_sf");
            if (!StringUtils2.isEmpty(qd_sf)) {
                // Headers are copied into a new map with `pass-sign` added and stored back on the
                // request, so `addHeaders` sends the signature again on a retry after `qd_sf` is
                // gone from the params.
                HashMap<String, String> headers = new HashMap<>();
                if (request.getHeaders() != null) {
                    headers.putAll((Map<String, String>) request.getHeaders());
                }
                headers.put("pass-sign", qd_sf);
                request.setHeaders(headers);
                builder.addHeader("pass-sign", qd_sf);
                params.remove("qd_sf");
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addParam(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public <T> void execute(final HttpRequest2 request) {
        // A null IP marks the first attempt; only such an attempt may start the DNS-IP retry in
        // `onError`.
        doRequest(request, null);
    }


    private <T> void doRequest(final HttpRequest2<T> request, final String ip) {
        // Parsing runs the request's own parser on a `JSONObject`, after logging the response and
        // checking its code.
        AbstractResponseParser<T> callbackParser = new AbstractResponseParser<T>() {

            @Override
            public T parseResponse(String response, String url) {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(response);
                } catch (JSONException e) {
                    // Text that is not valid JSON is reported and replaced by an empty object, so
                    // the request's parser still runs. `checkResponseCode` then sees an empty code
                    // and sends an error pingback.
                    ErrorReporter.report(e);
                    jsonObj = new JSONObject();
                }
                return parseObject(jsonObj);
            }

            private T parseObject(JSONObject object) {
                logResponse(request.toString(), object);
                PassportLog.log("PBHttpProxy", "response msg is : " + object);
                checkResponseCode(object, request.getUrl());
                return (T) request.getParser().parse(object);
            }

        };
        HttpRequest.HttpRequestBuilder<T> builder = new HttpRequest.HttpRequestBuilder<T>() {
        };
        // The performance listener is installed only while tracing is enabled.
        if (TraceManager.traceEnabled) {
            builder.setResultListener(new ListListener() {
                @Override
                public void onResult(List<HashMap<String, Object>> list) {
                    TraceManager.getInstance().appendPerformance(list);
                }
            });
        }
        String reqUrl = request.getUrl();
        // For GET requests, a `qd_sf` query value is moved into the `pass-sign` header before the
        // url is set.
        reqUrl = stripSignFromUrl(request, builder, reqUrl);
        // A method value of 1 means POST; every other value means GET.
        builder.setMethod(request.getMethod() == 1 ? HttpRequest.Method.POST : HttpRequest.Method.GET);
        builder.setUrl(reqUrl);
        builder.resolveGenericType(true);
        builder.setParser(callbackParser);
        // Encrypted requests are executed synchronously, but not those asked from the main thread:
        // a synchronous answer is handed over on the network thread, where their callers can't touch views.
        if (request.isEncrypted() && android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            builder.setSynchronous();
        }
        // Retries and timeouts are applied only when positive, leaving the library defaults
        // otherwise; one timeout value covers read, write and connect.
        builder.setCacheEnabled(request.isCacheable()); // 是否需要缓存
        // 重试次数
        if (request.getMaxRetries() > 0) {
            builder.setRetryCount(request.getMaxRetries());
        }
        // 超时时间
        if (request.getTimeout() > 0) {
            builder.setReadTimeout(request.getTimeout());
            builder.setWriteTimeout(request.getTimeout());
            builder.setConnectTimeout(request.getTimeout());
        }
        // Body sources run in a fixed order: multipart extras, then the request's string body,
        // then `encrypt_str` from the params. Headers are added before `setEncryptedBody` appends
        // `pass-sign`.
        setFormBody(request, builder);
        addHeaders(request, builder);
        if (!StringUtils2.isEmpty(request.getBody())) {
            String contentType = request.getContentType();
            PostBody p = new PostBody(request.getBody(), "application/x-www-form-urlencoded", PostBody.BodyType.STRING_BODY);
            if (!StringUtils2.isEmpty(contentType) && "application/json".equals(contentType)) {
                p = new PostBody(request.getBody(), "application/json", PostBody.BodyType.JSON_BODY);
            }
            builder.setBody(p);
        }
        setEncryptedBody(request, builder);
        // A resolver is installed only for the retry, when an IP has been passed in.
        setHostResolver(ip, builder);
        PassportLog.log("PBHttpProxy", "url is : " + request.getUrl());
        HttpRequest<T> req = builder.build();
        req.enqueue(new SimpleCallback<T>() {
            @Override
            public void onSuccessWithHeaders(T result, Map<String, List<String>> headers) {
                // A null parse result is treated like a network failure, so it can also trigger
                // the DNS-IP retry.
                if (result == null) {
                    onError(null);
                    return;
                }
                if (request.getCallback() != null) {
                    // A `TypedCallback` also receives the response headers; other callbacks get
                    // only the result.
                    if (request.getCallback() instanceof TypedCallback) {
                        ((TypedCallback<T, Map<String, List<String>>>) request.getCallback()).handle(result, headers);
                    } else {
                        request.getCallback().onSuccess(result);
                    }
                }
            }


            @Override
            public void onError(Exception e) {
                // The failure is reported before any retry, so each failed attempt sends its own
                // pingback.
                reportErrorResponse(request.getUrl(), e);
                // The fallback runs only on the first attempt, only when the retry preference is
                // on, and only when a DNS IP is stored. The second call passes that IP, so a
                // second failure skips this branch and reaches `onFailed`.
                if (StringUtils2.isEmpty(ip) && PassportPrefs.getPassportRetry()) {
                    String dnsIp = PassportPrefs.getDnsIp();
                    if (!StringUtils2.isEmpty(dnsIp)) {
                        PassportLog.log("PBHttpProxy", String.format("retry ip is %1$s and url is %2$s", dnsIp, request.getUrl()));
                        // Library retries are set to zero for the fallback attempt so the fallback
                        // is tried just once.
                        request.setMaxRetries(0);
                        doRequest(request, dnsIp);
                        return;
                    }
                }
                if (request.getCallback() != null) {
                    request.getCallback().onFailed(e);
                }
                logError(request.toString(), e);
            }
        });
    }

    private void reportErrorResponse(String url, Exception exception) {

        if (StringUtils2.isEmpty(url)) {
            PassportLog.log("PBHttpProxy", "response error, passport response url is null");
        } else if (url.contains("stats.pingback.example") || url.contains("stats.logcenter.example")) {
            return;
        }
        String er_fc = "";
        String er_sc = "";
        String er_ec = "";
        String errorMsg = ""; // 错误信息
        PassportLog.log("abnormalPingback", "onErrorResponse");
        if (exception != null) {
            // Only the exception message (as `sc`) and its `toString` (as `emsg`) are filled. A
            // null exception, such as a null parse result, leaves both empty apart from the
            // missing-url marker.
            er_sc = exception.getMessage();
            errorMsg = exception.toString();
        }
        // url为空时在错误信息中做标记
        if (StringUtils2.isEmpty(url)) {
            errorMsg = "passport response url is null, response erros msg is : " + errorMsg;
        }
        sendErrorPingback(url, er_fc, er_sc, er_ec, errorMsg);

    }

    private <T> void setHostResolver(final String ip, HttpRequest.HttpRequestBuilder<T> builder) {
        if (!StringUtils2.isEmpty(ip)) {
            builder.setDnsResolver(new DnsResolver() {
                @Override
                public List<InetAddress> lookup(String host) {
                    // Only the account host is pinned to the given IP; any other host gets null
                    // from this resolver. `getByName` on an IP literal parses it without a DNS
                    // lookup.
                    if ("account.streamhub.example".equals(host)) {
                        InetAddress inetAddress = null;
                        try {
                            inetAddress = InetAddress.getByName(ip);
                            List<InetAddress> inetAddresses = new ArrayList<>();
                            inetAddresses.add(inetAddress);
                            return inetAddresses;
                        } catch (UnknownHostException e) {
                            ErrorReporter.report("PBHttpProxy", e);
                        }
                    }
                    return null;
                }
            });
        }
    }

    private <T> void addHeaders(HttpRequest2 request, HttpRequest.HttpRequestBuilder<T> builder) {
        if (request.getHeaders() != null) {
            Map<String, String> headers = (Map<String, String>) request.getHeaders();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Applies only to GET requests whose host is not the stats host. Example: `…/x?a=1&qd_sf=abc`
     * sends `pass-sign: abc` and becomes `…/x?a=1`.
     */
    private <T> String stripSignFromUrl(HttpRequest2 request, HttpRequest.HttpRequestBuilder<T> builder, String reqUrl) {
        if (!StringUtils2.isEmpty(reqUrl) && request.getMethod() == 0) {
            Uri uri = Uri.parse(reqUrl);
            if (!"stats.pingback.example".equals(uri.getHost())) {
                String qdSf = uri.getQueryParameter("qd_sf");
                if (!StringUtils2.isEmpty(qdSf)) {
                    builder.addHeader("pass-sign", qdSf);
                    // The url is cut at the last `&qd_sf=`, so any parameter after it is dropped.
                    // When `qd_sf` is the first parameter (`?qd_sf=`), no match is found: the
                    // header is still added and the url keeps the value.
                    int index = reqUrl.lastIndexOf("&qd_sf=");
                    if (index >= 0) {
                        reqUrl = reqUrl.substring(0, index);
                    }
                }
            }
        }
        return reqUrl;
    }

    private void logResponse(String originalLog, JSONObject json) {
        StringBuilder sb = new StringBuilder(originalLog);
        // `%n` puts the response on its own line under the request text; a null object is logged
        // as `err`.
        sb.append(String.format("%nr_ok= %s", json != null ? json.toString() : "err"));
        sendLog(sb.toString());
    }

    private void logError(String originalLog, Exception error) {
        // SSL-related failures get an extra local log line, matched on either case of `ssl` in the
        // exception text.
        if (error != null && (error.toString().contains("SSL") || error.toString().contains("ssl"))) {
            PassportLog.log("PBHttpProxy", "网络异常");
        }
        StringBuilder sb = new StringBuilder(originalLog);
        sb.append(String.format("%nr_err= %s", error != null ? error.toString() : "onErrorResponse"));
        sendLog(sb.toString());
    }

    /**
     * Logs leave through the passport module as a bean with a single `log` string extra.
     */
    private void sendLog(String log) {
        PassportExBean bean = PassportExBean.obtain(315);
        bean.extras2 = new Bundle();
        bean.extras2.putString("log", log);
        ModuleManager.getInstance().getPassportModule().sendDataToModule(bean);
    }

    private void checkResponseCode(JSONObject response, String url) {
        if (StringUtils2.isEmpty(url)) {
            PassportLog.log("PBHttpProxy", "request error, passport request url is null");
        } else if (url.contains("stats.pingback.example") || url.contains("stats.logcenter.example")) {
            return;
        }
        if (response != null) {
            // Any code other than `A00000`, including a missing one, is reported with `sc` set to
            // `200` and the response's code and message.
            if (!"A00000".equals(response.optString("code"))) {
                PassportLog.log("abnormalPingback", "code is not A00000");
                String code = response.optString("code");
                String msg = response.optString("msg");
                // url为空时在错误信息中做标记
                if (StringUtils2.isEmpty(url)) {
                    msg = "passport request url is null, request error msg is : " + msg;
                }
                sendErrorPingback(url, "", "200", code, msg);
            }
        }
    }

    /**
     * Builds the error bean whose five string extras carry the url, the three error codes and the
     * message to the passport module.
     */
    private void sendErrorPingback(String url, String er_fc, String er_sc, String er_ec, String er_emsg) {
        PassportExBean bean = PassportExBean.obtain(316);
        bean.extras2 = new Bundle();
        bean.extras2.putString("uri", url);
        bean.extras2.putString("fc", er_fc);
        bean.extras2.putString("sc", er_sc);
        bean.extras2.putString("ec", er_ec);
        bean.extras2.putString("emsg", er_emsg);
        ModuleManager.getInstance().getPassportModule().sendDataToModule(bean);
    }

}
