/*
 * Sends a like request for a piece of content and reports the result to a listener.
 * ApiErrorUtil.fromResponse classifies the reply, and transport errors forward the Throwable's
 * message.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.ContentLikeReq;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Call;
import retrofit2.Response;

public class ContentLikePresenter extends BasePresenter {

    public interface ContentLikeListener {
        void returnContentLikeSuccess(boolean isSuccess);

        void returnContentLikeFailed(String msg);
    }

    public void contentLike(ContentLikeReq contentLikeReq, ContentLikeListener listener) {
        // The raw BaseResponse type means no data payload is expected, only the envelope's status.
        Call<BaseResponse> call = FFNetApiManager.getInstance().getApi(FFNetApi.class).contentLike(contentLikeReq);
        call.enqueue(new RetrofitCallback<BaseResponse>() {
            @Override
            public void onResponse(Response<BaseResponse> response) {
                // No response work is done when there is no listener to receive the result.
                if (listener == null) {
                    return;
                }
                ApiErrorUtil.ApiResult apiResult = ApiErrorUtil.fromResponse(response);
                if (!apiResult.success) {
                    listener.returnContentLikeFailed(apiResult.message);
                    return;
                }
                // The boolean passed to the success callback is the envelope's own isSuccess flag,
                // read after fromResponse has accepted the response. It is not computed separately
                // here.
                boolean isSuccess = response.body().isSuccess();
                listener.returnContentLikeSuccess(isSuccess);
            }

            @Override
            public void onFailure(Throwable t) {
                if (listener != null) {
                    // getMessage may be null, so the failure message can be null.
                    listener.returnContentLikeFailed(t.getMessage());
                }
            }
        });
    }

}
