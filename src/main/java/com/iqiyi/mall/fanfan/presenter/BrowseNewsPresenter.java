/*
 * Loads a star's news items and reports to a listener given with that call. On success it passes
 * the payload; on failure it passes only an error code. The flow matches the other presenters:
 * enqueue, drop if destroyed or if the listener is missing, classify with ApiErrorUtil.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.BrowseConentReq;
import com.iqiyi.mall.fanfan.beans.BrowseNewsRsp;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Response;

/**
 * Loads a star's news (schedule/browseNews) for the prize viewer.
 */
public class BrowseNewsPresenter extends BasePresenter {

    public interface BrowseNewsListener {
        void returnBrowseNewsRsp(BrowseNewsRsp rsp);

        void returnBrowseNewsRspFailed(String code);
    }

    /**
     * Calls browseNewsItems, a different API method from BrowseContentPresenter's browseNews,
     * though both take the same request type.
     */
    public void browseNews(BrowseConentReq req, BrowseNewsListener listener) {
        FFNetApiManager.getInstance().getApi(FFNetApi.class).browseNewsItems(req).enqueue(new RetrofitCallback<BaseResponse<BrowseNewsRsp>>() {
            @Override
            public void onResponse(Response<BaseResponse<BrowseNewsRsp>> response) {
                if (mParam.isDestroy() || listener == null) {
                    return;
                }
                ApiErrorUtil.ApiResult result = ApiErrorUtil.fromResponse(response);
                if (!result.success) {
                    // Only the code reaches the listener; the message ApiErrorUtil produced is
                    // dropped.
                    listener.returnBrowseNewsRspFailed(result.code);
                    return;
                }
                listener.returnBrowseNewsRsp(response.body().getData());
            }

            @Override
            public void onFailure(Throwable t) {
                if (!mParam.isDestroy() && listener != null) {
                    listener.returnBrowseNewsRspFailed(ApiErrorUtil.fromThrowable(t).code);
                }
            }
        });
    }
}
