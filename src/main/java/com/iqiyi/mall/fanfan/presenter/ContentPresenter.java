/*
 * Deletes a piece of content identified by a ContentReq and tells a listener whether it worked.
 * Success carries no payload. Failure carries either the message from ApiErrorUtil.fromResponse or
 * the transport Throwable's message.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.ContentReq;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Call;
import retrofit2.Response;

public class ContentPresenter extends BasePresenter {

    public interface DeleteContentListener {
        void deleteContentSuccess();

        void deleteContentFailed(String msg);
    }

    public void deleteContent(ContentReq idReq, DeleteContentListener listener) {
        Call<BaseResponse> call = FFNetApiManager.getInstance().getApi(FFNetApi.class).deleteContent(idReq);
        call.enqueue(new RetrofitCallback<BaseResponse>() {
            @Override
            public void onFailure(Throwable t) {
                if (listener != null) {
                    listener.deleteContentFailed(t.getMessage());
                }
            }

            @Override
            public void onResponse(Response<BaseResponse> response) {
                // fromResponse alone chooses the outcome. No body data is read, so a successful
                // delete produces no value beyond the callback itself.
                ApiErrorUtil.ApiResult apiResult = ApiErrorUtil.fromResponse(response);
                if (!apiResult.success) {
                    listener.deleteContentFailed(apiResult.message);
                } else {
                    listener.deleteContentSuccess();
                }

            }
        });
    }


}
