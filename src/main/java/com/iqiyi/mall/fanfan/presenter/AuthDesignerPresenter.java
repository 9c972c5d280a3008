/*
 * Submits a designer application and reports the outcome to the view given at construction, in one
 * onUploadFinished(success, message) call. The stored context is not read in this class; the view
 * is the only receiver of results.
 */
package com.iqiyi.mall.fanfan.presenter;

import android.content.Context;

import com.iqiyi.mall.fanfan.beans.AuthDesignerReq;
import com.iqiyi.mall.fanfan.listener.UploadView;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Response;

/**
 * Sends a designer application (designer/auth); the view hears the outcome through
 * onUploadFinished with the server's message.
 */
public class AuthDesignerPresenter extends BasePresenter {

    private final Context mContext;
    private final UploadView mView;

    public AuthDesignerPresenter(Context context, UploadView view) {
        mContext = context;
        mView = view;
    }

    /**
     * Each request ends in at most one onUploadFinished call, and in none when mParam reports
     * destroyed or the view is null.
     */
    public void authFansGroup(AuthDesignerReq req) {
        FFNetApiManager.getInstance().getApi(FFNetApi.class).authDesigner(req).enqueue(new RetrofitCallback<BaseResponse>() {
            @Override
            public void onResponse(Response<BaseResponse> response) {
                if (mParam.isDestroy() || mView == null) {
                    return;
                }
                ApiErrorUtil.ApiResult result = ApiErrorUtil.fromResponse(response);
                // On success the text is the msg field of the server's envelope; on failure it is
                // the message ApiErrorUtil derived from the response.
                mView.onUploadFinished(result.success, result.success ? response.body().getMsg() : result.message);
            }

            @Override
            public void onFailure(Throwable t) {
                if (!mParam.isDestroy() && mView != null) {
                    mView.onUploadFinished(false, ApiErrorUtil.fromThrowable(t).message);
                }
            }
        });
    }
}
