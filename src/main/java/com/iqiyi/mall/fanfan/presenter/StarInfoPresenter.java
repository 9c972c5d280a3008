/*
 * Loads a star's info and sends a guard request for a star, reporting each to its own listener
 * interface. Both methods return early when the listener is null, so no request is sent without
 * something to receive the result. Both build RetrofitCallback with the inherited mParam.
 * Responses go through ApiErrorUtil.fromResponse and failures through fromThrowable, so listeners
 * get a message from the same helper in both cases.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.GuardStarResponse;
import com.iqiyi.mall.fanfan.beans.StarInfoRsp;
import com.iqiyi.mall.fanfan.beans.StarReq;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Response;

public class StarInfoPresenter extends BasePresenter {

    public void getStarInfo(StarReq req, StarInfoListener listener) {

        // This check comes before the request, not inside the callback, so the callbacks can call
        // the listener without their own guards.
        if (listener == null) {
            return;
        }

        FFNetApiManager.getInstance().getApi(FFNetApi.class).getStarInfo(req)
                .enqueue(new RetrofitCallback<BaseResponse<StarInfoRsp>>(mParam) {
                    @Override
                    public void onResponse(Response<BaseResponse<StarInfoRsp>> response) {


                        ApiErrorUtil.ApiResult result = ApiErrorUtil.fromResponse(response);
                        if (result.success) {
                            // The body is read only after fromResponse reports success.
                            StarInfoRsp starInfo = response.body().getData();
                            listener.returnStarInfoSuccess(starInfo);
                        } else {
                            listener.returnStarInfoFailed(result.message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // The throwable is turned into a message by ApiErrorUtil rather than
                        // passed on as t.getMessage().
                        ApiErrorUtil.ApiResult result = ApiErrorUtil.fromThrowable(t);
                        listener.returnStarInfoFailed(result.message);
                    }
                });
    }

    /**
     * Follows the same request pattern as getStarInfo, against the guardStar endpoint with a
     * GuardStarResponse result.
     */
    public void guardStar(StarReq req, GuardStarListener listener) {

        if (listener == null) {
            return;
        }

        FFNetApiManager.getInstance().getApi(FFNetApi.class).guardStar(req)
                .enqueue(new RetrofitCallback<BaseResponse<GuardStarResponse>>(mParam) {
                    @Override
                    public void onResponse(Response<BaseResponse<GuardStarResponse>> response) {

                        ApiErrorUtil.ApiResult result = ApiErrorUtil.fromResponse(response);
                        if (result.success) {
                            GuardStarResponse data = response.body().getData();
                            listener.returnGuardStarSuccess(data);
                        } else {
                            listener.returnGuardStarFailed(result.message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        ApiErrorUtil.ApiResult result = ApiErrorUtil.fromThrowable(t);
                        listener.returnGuardStarFailed(result.message);
                    }
                });
    }


    /**
     * Success gets the star info; failure gets ApiErrorUtil's message from either a response or a
     * thrown error.
     */
    public interface StarInfoListener {
        void returnStarInfoSuccess(StarInfoRsp rsp);

        void returnStarInfoFailed(String msg);
    }

    public interface GuardStarListener {
        void returnGuardStarSuccess(GuardStarResponse rsp);

        void returnGuardStarFailed(String msg);
    }
}
