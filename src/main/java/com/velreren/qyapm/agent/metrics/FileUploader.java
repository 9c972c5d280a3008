/*
 * Uploads one local file as a multipart form POST and reports the outcome through UploadCallback
 * with a string code. uploadFile checks the file and builds the form fields, and postMultipart
 * builds and enqueues the OkHttp request. The result arrives later on an OkHttp callback thread.
 * The codes are 0 for success, -31 for a missing file, -32 for a server code other than A00000,
 * -33 for a transport failure, -34 for unreadable response JSON and -35 for a non-2xx status.
 */
package com.velreren.qyapm.agent.metrics;

import com.velreren.qyapm.agent.logger.LogFacade;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import com.velreren.qyapm.agent.network.ApmHost;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class FileUploader {

    public static void uploadFile(final String fileName, final String filePath, String accessToken, final UploadCallback callback) {

        File file = new File(filePath);
        if (file.exists()) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("access_token", accessToken);
            // Takes the lowercased text after the last dot, so Trace.LOG gives log. With no dot,
            // lastIndexOf returns -1, so the whole name is used.
            params.put("file_type", file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase());
            params.put("file", file);
            postMultipart("https://upload.example/common_upload", filePath, params, fileName, callback);
        } else {
            // Reported at once on the caller's thread, before any request is made.
            callback.onUploadResult(false, filePath, "-31", "no such file：" + filePath, "");
        }
    }

    public static void postMultipart(String url, final String filePath, HashMap<String, Object> paramMap, final String finishLabel, final UploadCallback callback) {

        try {
            OkHttpClient httpClient = new OkHttpClient.Builder().build();

            String realUrl = String.format(url);
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(MultipartBody.FORM);
            // File values become file parts named after the file, with no media type. Every other
            // value is sent as its toString text, so a null value throws and ends up in the outer
            // catch.
            for (String key : paramMap.keySet()) {
                Object value = paramMap.get(key);
                if (value instanceof File) {
                    File file = (File) value;
                    multipartBuilder
                            .addFormDataPart(key, file.getName(),
                                    RequestBody.create(null, file));
                } else {
                    multipartBuilder.addFormDataPart(key, value.toString());
                }
            }

            RequestBody requestBody = multipartBuilder.build();
            // The URL goes through ApmHost.rewrite before the request is built.
            Request request = new Request.Builder()
                    .url(ApmHost.rewrite(realUrl))
                    .post(requestBody)
                    .build();
            // The derived client keeps the base builder's settings and adds a 50 second write
            // timeout for the upload body.
            OkHttpClient client = httpClient.newBuilder()
                    .writeTimeout(50, TimeUnit.SECONDS)
                    .build();
            Call call = client.newCall(request);
            // enqueue returns at once, and the result comes later through one of the branches
            // below, each of which calls the callback once.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogFacade.logError("APM upLoadFile fail !");
                    callback.onUploadResult(false, filePath, "-33", e.toString(), "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String uploadResult = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(uploadResult);
                            // Success needs both the A00000 code and data.httpInnerUrl. If either
                            // field is missing, the read throws into the catch, which reports -34
                            // rather than -32.
                            if ("A00000".equals(jsonObject.getString("code"))) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                String httpUrl = dataObject.getString("httpInnerUrl");
                                callback.onUploadResult(true, filePath, "0", uploadResult, httpUrl);
                            } else {
                                callback.onUploadResult(false, filePath, "-32", uploadResult, "");
                            }
                        } catch (Exception e) {
                            String fail_re = String.format("APM upLoadFile response josn decode fail %s", uploadResult);
                            LogFacade.logError(fail_re);
                            callback.onUploadResult(false, filePath, "-34", fail_re, "");
                        }
                    } else {
                        // Closes the unread body so the connection is released.
                        response.close();
                        LogFacade.logError("APM upLoadFile response fail !");
                        callback.onUploadResult(false, filePath, "-35", "APM upLoadFile response fail !", "");
                    }
                }
            });
        } catch (Exception e) {
            // Setup errors are only logged; the callback is not called on this path.
            String re = String.format("APM upLoadFile exception %s", e);
            LogFacade.logError(re);
        }
    }

    public interface UploadCallback {

        /**
         * url holds the file's httpInnerUrl on success and is empty otherwise. message carries the
         * raw response or the error text.
         */
        void onUploadResult(boolean success, String filePath, String code, String message, String url);
    }
}
