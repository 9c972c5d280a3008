/*
 * Fetches the list of followed stars and unfollows a star, reporting each result to a caller-given
 * listener. Responses are judged by ApiErrorUtil.fromResponse, but transport failures pass the
 * throwable's own message rather than going through fromThrowable. Both requests are sent even
 * when the listener is null, and the callbacks then return or skip without reporting.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.StarListResp;
import com.iqiyi.mall.fanfan.beans.StarReq;
import com.iqiyi.mall.fanfan.beans.UnfollowStarResp;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Response;

public class StarMgrPresenter extends BasePresenter {

    public void getFollowStarList(FollowStarListListener listener) {

        FFNetApiManager.getInstance().getApi(FFNetApi.class).getFollowStarList()
                .enqueue(new RetrofitCallback<BaseResponse<StarListResp>>() {
                    @Override
                    public void onResponse(Response<BaseResponse<StarListResp>> response) {

                        // The list request has already run; without a listener its result is
                        // dropped.
                        if (listener == null) {
                            return;
                        }

                        ApiErrorUtil.ApiResult result = ApiErrorUtil.fromResponse(response);
                        if (!result.success) {
                            listener.returnFollowStarListFailed(result.message);
                        } else {
                            // The body is read only once fromResponse reports success.
                            listener.returnFollowStarListSuccess(response.body().getData());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // The stack trace is printed before the message is passed on; getMessage
                        // can return null for a throwable that carries no message.
                        t.printStackTrace();
                        if (listener != null) {
                            listener.returnFollowStarListFailed(t.getMessage());
                        }
                    }
                });
    }

    /**
     * The StarReq is sent as given, and the listener is checked only inside the callbacks, after
     * the request has run.
     */
    public void unfollowStar(StarReq star, UnfollowStarListener listener) {
        FFNetApiManager.getInstance().getApi(FFNetApi.class).unfollowStar(star)
                .enqueue(new RetrofitCallback<BaseResponse<UnfollowStarResp>>() {
                    @Override
                    public void onResponse(Response<BaseResponse<UnfollowStarResp>> response) {
                        if (listener == null) {
                            return;
                        }

                        ApiErrorUtil.ApiResult result = ApiErrorUtil.fromResponse(response);
                        if (!result.success) {
                            listener.returnUnfollowStarFailed(result.message);
                        } else {
                            listener.returnUnfollowStarSuccess(response.body().getData());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (listener != null) {
                            listener.returnUnfollowStarFailed(t.getMessage());
                        }
                    }
                });
    }


    /**
     * Success receives the list data; failure receives either ApiErrorUtil's message or the
     * throwable's message.
     */
    public interface FollowStarListListener {
        void returnFollowStarListSuccess(StarListResp starListResp);

        void returnFollowStarListFailed(String msg);
    }

    /**
     * Success receives the unfollow response data; failure receives a message from the same two
     * sources as FollowStarListListener.
     */
    public interface UnfollowStarListener {
        void returnUnfollowStarSuccess(UnfollowStarResp rsp);

        void returnUnfollowStarFailed(String msg);
    }
}
