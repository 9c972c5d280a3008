/*
 * Submits a fan-station application and reports back through the view's onUploadFinished. The
 * meaning of the second argument follows the first: the new group id when true, an error message
 * when false. The flow is enqueue, drop if destroyed or if the view is missing, classify the
 * response with ApiErrorUtil, then read the payload only on success.
 */
package com.iqiyi.mall.fanfan.presenter;

import android.content.Context;

import com.iqiyi.mall.fanfan.beans.AuthFansGroupReq;
import com.iqiyi.mall.fanfan.beans.AuthResponse;
import com.iqiyi.mall.fanfan.listener.UploadView;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Response;

/**
 * Sends a fan-station application (fansgroup/auth); the view hears the outcome through
 * onUploadFinished, with the new group id on success or the error message.
 */
public class AuthFansGroupPresenter extends BasePresenter {

    private final Context mContext;
    private final UploadView mView;

    public AuthFansGroupPresenter(Context context, UploadView view) {
        mContext = context;
        mView = view;
    }

    /**
     * Each request ends in at most one onUploadFinished call, and in none when mParam reports
     * destroyed or the view is null.
     */
    public void authFansGroup(AuthFansGroupReq req) {
        FFNetApiManager.getInstance().getApi(FFNetApi.class).authFansGroup(req).enqueue(new RetrofitCallback<BaseResponse<AuthResponse>>() {
            @Override
            public void onResponse(Response<BaseResponse<AuthResponse>> response) {
                if (mParam.isDestroy() || mView == null) {
                    return;
                }
                ApiErrorUtil.ApiResult result = ApiErrorUtil.fromResponse(response);
                if (!result.success) {
                    mView.onUploadFinished(false, result.message);
                    return;
                }
                AuthResponse data = response.body().getData();
                // A success with no payload still reports true, but with a null id, so the view
                // must cope with success without a group id.
                mView.onUploadFinished(true, data == null ? null : data.groupId);
            }

            @Override
            public void onFailure(Throwable t) {
                if (!mParam.isDestroy() && mView != null) {
                    // Throwable failures report false with a message, just as server errors do, so
                    // the view cannot tell the two apart by the flag.
                    mView.onUploadFinished(false, ApiErrorUtil.fromThrowable(t).message);
                }
            }
        });
    }
}
