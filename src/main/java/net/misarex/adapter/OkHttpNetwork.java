/*
 * Runs HTTP requests through OkHttp behind an HttpEngine interface. buildRequest turns an
 * HttpRequest into an OkHttp Request; params go into the URL for methods other than POST, and into
 * a form body for a POST without its own body. submit queues the call and stores it on the request
 * so cancel can stop it, while execute runs it on the calling thread. parseResponse turns the
 * reply into an HttpResponse according to the requested response type. For queued calls,
 * deliverResult picks the thread on which DeliveryTask hands the result or error to the callback.
 */
package net.misarex.adapter;

import android.os.Handler;
import android.os.Looper;

import com.velreren.net.adapter.HttpEngine;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.HttpResponse;
import com.velreren.net.adapter.PostBody;
import com.velreren.net.adapter.ResponseCallback;
import com.velreren.net.adapter.ResponseParser;
import com.velreren.net.adapter.SimpleCallback;
import com.velreren.net.adapter.multipart.MultipartForm;
import com.velreren.net.adapter.parser.AbstractResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 网络请求对象
 */
public class OkHttpNetwork implements HttpEngine {

    private OkHttpClient client;
    /**
     * Posts each task to the main thread's Looper through a fresh Handler. It is also used to
     * report the dead-looper error in deliverResult.
     */
    private final Executor mainExecutor;

    /**
     * Delivers one result to a callback. An error always wins over a response, a missing response
     * becomes an "empty response." error, an error stored in the response (a parser failure) goes
     * to onError, and SimpleCallback also receives the response headers.
     * The request argument is not kept.
     */
    private class DeliveryTask implements Runnable {
        HttpResponse response;
        ResponseCallback callback;
        Exception error;

        public DeliveryTask(HttpRequest<?> request, HttpResponse response, ResponseCallback callback, Exception error) {
            this.response = response;
            this.callback = callback;
            this.error = error;
        }

        @Override
        public void run() {
            if (error != null) {
                callback.onError(error);
            } else {
                if (response == null) {
                    callback.onError(new Exception("empty response."));
                } else if (response.getError() != null) {
                    callback.onError(response.getError());
                } else {
                    if (callback instanceof SimpleCallback) {
                        ((SimpleCallback) callback).onSuccessWithHeaders(response.getData(), response.getHeaders());
                    } else {
                        callback.onSuccess(response.getData());
                    }
                }
            }
        }
    }


    public OkHttpNetwork(OkHttpClient client) {
        this.client = client;

        mainExecutor = new Executor() {
            @Override
            public void execute(Runnable task) {
                // Posting only queues the task, so the callback runs later on the main thread and
                // never inline in execute.
                new Handler(Looper.getMainLooper()).post(task);
            }
        };
    }


    /**
     * 创建okhttp的RequestBody，用于POST请求
     */
    private RequestBody createRequestBody(HttpRequest request) {
        // A POST without a body sends its params form-encoded as UTF-8. A POST that has a body
        // sends just that body. Every other method goes to createPostBody, which yields null when
        // there is no body.
        if (request.getBody() == null && request.getMethod().equals(HttpRequest.Method.POST)) {
            return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), encodeForm(request.getParams(), "UTF-8"));
        } else {
            return createPostBody(request.getBody());
        }
    }

    /**
     * 创建okhttp Request对象
     */
    private <T> Request buildRequest(HttpRequest<T> request) {
        String url = request.getUrl();
        // POST keeps the URL as given; every other method gets its params appended as a query
        // string.
        if (request.getMethod().equals(HttpRequest.Method.POST)) {
            url = request.getUrl();
        } else {
            url = appendParams(url, request.getParams());
        }
        Request.Builder builder = new Request.Builder().url(url);
        // The method name comes from the enum's toString. The body is null for a GET without a
        // body, which OkHttp requires for GET.
        builder.method(request.getMethod().toString(), createRequestBody(request));
        // Keys are cast to String. header() replaces any earlier value for the same name, so each
        // name is sent once.
        for (Object key : request.getHeaders().keySet()) {
            builder.header((String) key, request.getHeaders().get(key));
        }
        return builder.build();
    }

    /**
     * 提交请求对象
     */
    @Override
    public <T> void submit(final HttpRequest<T> request) {
        Request okRequest = buildRequest(request);
        Call call = client.newCall(okRequest);
        // The Call is stored before it is queued, so cancel can find it as soon as the request is
        // in flight. Submitting the same request object again overwrites this tag.
        request.setTag(call);
        call.enqueue(createCallback(request, request.getCallback(), request.getResponseType()));
    }

    /**
     * 取消请求
     */
    @Override
    public <T> void cancel(HttpRequest<T> request) {
        // Requests that were never submitted, or whose tag is some other object, are left
        // untouched.
        if (request.getTag() != null && request.getTag() instanceof Call) {
            ((Call) request.getTag()).cancel();
        }
    }


    /**
     * 同步获取的对象
     */
    @Override
    public <T> HttpResponse<T> execute(HttpRequest<T> request) {
        // Runs on the caller's thread and ignores the request's callback. Network failures come
        // back as the error inside the HttpResponse instead of being thrown; a response type with
        // no parser still throws.
        Request okRequest = buildRequest(request);
        try {
            Response response = client.newCall(okRequest).execute();
            return parseResponse(request, response, request.getResponseType());
        } catch (IOException e) {
            e.printStackTrace();
            HttpResponse.HttpResponseBuilder builder = new HttpResponse.HttpResponseBuilder<T>();
            builder.setError(e);
            return builder.build();
        }
    }


    /**
     * Reads the charset parameter that follows the media type in a Content-Type header. Example:
     * "application/json; charset=gbk" splits into "application/json" and " charset=gbk"; the
     * second trims to "charset=gbk" and splits into two parts, so "gbk" is returned. The header
     * name and "charset" must match case exactly, and "charset = x" is missed. Any miss yields
     * defaultCharset.
     */
    public static String extractCharset(Map<String, String> headers, String defaultCharset) {
        String charset = null;
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            String[] fields = contentType.split(";");
            for (int i = 1; i < fields.length; i++) {
                String temp = fields[i].trim();
                String[] params = temp.split("=");
                if (params.length == 2 && params[0].equals("charset")) {
                    charset = params[1];
                    break;
                }
            }
        }
        if (charset == null) {
            charset = defaultCharset;
        }
        return charset;
    }


    private HttpResponse parseResponse(HttpRequest request, Response response, Class responseType) throws IOException {

        HttpResponse.HttpResponseBuilder builder = new HttpResponse.HttpResponseBuilder();
        // The cost-time slot receives the body's declared length in bytes, which OkHttp reports as
        // -1 when unknown, not a duration.
        builder.setCostTime(response.body().contentLength());
        builder.setStatusCode(response.code());
        builder.setHeaders(response.headers().toMultimap());
        // The message holds the URL of the request that produced this response, which can differ
        // from the submitted one after redirects.
        builder.setMessage(response.request().url().toString());
        // Every branch except InputStream reads the whole body, which closes it. The InputStream
        // branch leaves the body open for the callback to read and close.
        if (byte[].class.equals(responseType)) {
            builder.setData(response.body().bytes());
        } else if (String.class.equals(responseType) || Object.class.equals(responseType)) {
            // OkHttp's string() takes the charset from the response's Content-Type and falls back
            // to UTF-8.
            builder.setData(response.body().string());
        } else if (InputStream.class.equals(responseType)) {
            builder.setData(response.body().byteStream());
        } else if (JSONObject.class.equals(responseType)) {
            // This charset comes from the request headers, not from the response headers.
            final String charset = extractCharset(request.getHeaders(), "UTF-8");
            builder.setData(JsonParser2.parseJson(response.body().bytes(), charset));
        } else {
            // 其他情况认为是解析为Object
            final ResponseParser parser = request.getParser();
            final String charset = extractCharset(request.getHeaders(), "UTF-8");
            // An AbstractResponseParser gets the body as a string, while any other parser gets the
            // raw bytes. Parser exceptions are stored as the response error, so DeliveryTask
            // routes them to onError.
            if (parser != null && parser instanceof AbstractResponseParser) {
                Object result = null;
                try {
                    result = ((AbstractResponseParser) parser).parseResponse(response.body().string(), charset);
                    builder.setData(result);
                } catch (Exception e) {
                    builder.setError(e);
                }

            } else if (parser != null) {
                Object result = null;
                try {
                    result = parser.parse(response.body().bytes(), charset);
                    builder.setData(result);
                } catch (Exception e) {
                    builder.setError(e);
                }
            } else {
                // execute and onResponse catch only IOException, so this exception is not turned
                // into an error response.
                throw new UnsupportedOperationException();
            }

        }
        return builder.build();
    }

    /**
     * 创建okhttp回调
     *
     * @param responseType 相应数据类型
     */
    private Callback createCallback(HttpRequest request, ResponseCallback callback, Class responseType) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures, including those from a cancelled call, reach the callback
                // as the error with no response.
                deliverResult(request, null, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                HttpResponse httpResponse;
                try {
                    // An IOException while reading the body, such as a connection dropped
                    // mid-stream, is delivered as an error instead of being thrown back to OkHttp.
                    httpResponse = parseResponse(request, response, responseType);
                } catch (IOException e) {
                    deliverResult(request, null, callback, e);
                    return;
                }
                deliverResult(request, httpResponse, callback, null);
            }

        };
    }

    /**
     * 构建POST请求Body。
     */
    private RequestBody createPostBody(PostBody body) {
        // A missing body or missing content yields null, which buildRequest passes to OkHttp as
        // the request body.
        if (body == null || body.getContent() == null) {
            return null;
        }
        String charset = "UTF-8";
        switch (body.getBodyType()) {
            case FORM_BODY:
                // The content is cast unchecked; if the body type and the content's class
                // disagree, a ClassCastException is thrown here.
                Map<String, String> params = (Map<String, String>) body.getContent();
                return RequestBody.create(MediaType.parse(body.getContentType()), encodeForm(params, charset));
            case JSON_BODY:
            case STRING_BODY:
                return RequestBody.create(MediaType.parse(body.getContentType()), (String) body.getContent());
            case BYTE_ARRAY_BODY:
                return RequestBody.create(MediaType.parse(body.getContentType()), (byte[]) body.getContent());
            case POST_FILE_BODY:
                // The body's content type is applied to each file part, not to the multipart body
                // itself.
                return createMultipartBody((MultipartForm) body.getContent(), body.getContentType());
            default:
                throw new UnsupportedOperationException();
        }

    }

    /**
     * Pairs are URL-encoded and joined with '&', and a trailing '&' is left in place. For example,
     * {"q": "a b"} becomes "q=a+b&", and an empty map gives an empty array.
     */
    private byte[] encodeForm(Map<String, String> params, String charset) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), charset));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), charset));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(charset);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + charset, uee);
        }
    }

    private RequestBody createMultipartBody(MultipartForm form, String contentType) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // FORM makes the whole body multipart/form-data. File parts are added first, then plain
        // text fields.
        builder.setType(MultipartBody.FORM);
        if (form.getParts() != null) {
            for (MultipartForm.FormFile file : form.getParts()) {
                // A file takes precedence over bytes, and a part with neither is skipped.
                if (file.getFile() != null) {
                    builder.addFormDataPart(file.getName(),
                            file.getFileName(),
                            RequestBody.create(MediaType.parse(contentType), file.getFile()));
                } else if (file.getBytes() != null) {
                    builder.addFormDataPart(file.getName(),
                            file.getFileName(),
                            RequestBody.create(MediaType.parse(contentType), file.getBytes()));
                }

            }
        }
        if (form.getFormFields() != null) {
            for (String key : form.getFormFields().keySet()) {
                builder.addFormDataPart(key, form.getFormFields().get(key));
            }
        }
        return builder.build();

    }

    private String appendParams(String url, Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return url;
        }
        StringBuilder stringBuilder = new StringBuilder(url);
        if (!url.contains("?")) {
            stringBuilder.append("?");
        } else {
            if (!url.endsWith("?")) {
                stringBuilder.append("&");
            }

        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            stringBuilder.append((entry.getKey()));
            stringBuilder.append('=');
            stringBuilder.append((entry.getValue()));
            stringBuilder.append('&');
        }
        if (stringBuilder.toString().endsWith("&")) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        return stringBuilder.toString();
    }

    /**
     * 发送回调结果
     */
    private void deliverResult(HttpRequest request, HttpResponse response, ResponseCallback callback, IOException error) {
        DeliveryTask task = new DeliveryTask(request, response, callback, error);
        // 如果用户指定了Looper，则在用户Looper回调
        if (request.isSynchronous()) {
            task.run();
        } else {
            if (request.getLooper() == null || request.getLooper() == Looper.getMainLooper()) {
                // With the main Looper or no Looper, an InputStream result is delivered on the
                // OkHttp callback thread, so the stream is read off the main thread. Every other
                // result is posted to the main thread.
                if (request.getResponseType() == InputStream.class) {
                    task.run();
                } else {
                    mainExecutor.execute(task);
                }
            } else {
                // For any other Looper, the task is posted there while its thread is alive.
                // Otherwise the callback gets this error on the main thread, and any response is
                // dropped.
                if (request.getLooper().getThread().isAlive()) {
                    new Handler(request.getLooper()).post(task);
                } else {
                    Exception exeption = new Exception("request thread is dead and cannot deliver normal response to a dead thread");
                    // 在主Looper回调
                    mainExecutor.execute(new DeliveryTask(request, response, callback, exeption));
                }
            }
        }

    }

}
