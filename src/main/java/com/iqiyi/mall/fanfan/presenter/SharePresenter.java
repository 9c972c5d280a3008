/*
 * Tells the server that a content share or a schedule share has finished. Each method sends its
 * ShareReq through the shared API and ignores the outcome. Both callbacks are empty, so callers
 * get no result and errors are dropped without a trace.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.ShareReq;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Response;

public class SharePresenter extends BasePresenter {

    /**
     * Returns right after enqueueing; nothing reports whether the server accepted the share.
     */
    public void finishContentShare(ShareReq param) {
        FFNetApiManager.getInstance().getApi(FFNetApi.class).contentShare(param)
                .enqueue(new RetrofitCallback<BaseResponse>() {
                    @Override
                    public void onResponse(Response<BaseResponse> response) {
                        // do nothing
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
    }

    /**
     * Works the same as finishContentShare, but the request goes to the scheduleShare endpoint.
     */
    public void finishScheduleShare(ShareReq param) {
        FFNetApiManager.getInstance().getApi(FFNetApi.class).scheduleShare(param)
                .enqueue(new RetrofitCallback<BaseResponse>() {
                    @Override
                    public void onResponse(Response<BaseResponse> response) {
                        // do nothing
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
    }
}
