/*
 * Uploads one image file as a multipart part to the recognition service. It passes the code,
 * message and data back through the callback given at construction. Transport failures and empty
 * bodies reach the same callback with the error helper's code and message and null data. Nothing
 * is reported once the page is destroyed or when no callback was given.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.fans.AIPatternRecognitionBean;
import com.iqiyi.mall.fanfan.net.FFAINetApiManager;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Response;

/**
 * Sends a super-topic screenshot to the text-recognition job and hands its result to the page.
 */
public class AIPresenter extends BasePresenter {

    public interface OnAICallback {
        void OnAIResponse(String code, String msg, AIPatternRecognitionBean data);
    }

    private final OnAICallback mCallback;

    public AIPresenter(OnAICallback callback) {
        mCallback = callback;
    }

    public void useAiJob(File image) {
        Map<String, RequestBody> params = new HashMap<>();
        // The map key carries the part name and the file name together. Retrofit writes it into
        // the part header, which yields the part name "file" with the image's own file name. The
        // file is always labelled JPEG, whatever its real format.
        params.put("file\"; filename=\"" + image.getName(), RequestBody.create(MediaType.parse("image/jpeg"), image));
        FFAINetApiManager.getInstance().getApi(FFNetApi.class).useAIJob(params).enqueue(new RetrofitCallback<BaseResponse<AIPatternRecognitionBean>>() {
            @Override
            public void onResponse(Response<BaseResponse<AIPatternRecognitionBean>> response) {
                if (mParam.isDestroy() || mCallback == null) {
                    return;
                }
                ApiErrorUtil.ApiResult result = ApiErrorUtil.fromResponse(response);
                // Only a missing body falls back to the error helper's values.
                if (response == null || response.body() == null) {
                    mCallback.OnAIResponse(result.code, result.message, null);
                    return;
                }
                BaseResponse<AIPatternRecognitionBean> body = response.body();
                // The body's own code and message are passed through even when they report a
                // server-side error, so the page decides what a code means.
                mCallback.OnAIResponse(body.getCode(), body.getMsg(), body.getData());
            }

            @Override
            public void onFailure(Throwable t) {
                if (!mParam.isDestroy() && mCallback != null) {
                    ApiErrorUtil.ApiResult result = ApiErrorUtil.fromThrowable(t);
                    mCallback.OnAIResponse(result.code, result.message, null);
                }
            }
        });
    }
}
