/*
 * Loads the user's home content and sends a receive request of a given type, reporting each
 * outcome to a MineView set at construction. Unlike the ApiErrorUtil-based presenters, both
 * methods check the HTTP layer first and then the body's own success flag, building the code and
 * message by hand. getMineData reports through onMineLoaded with data, code and message. receive
 * reports through onMineUpdated with a boolean and a message.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.MineBean;
import com.iqiyi.mall.fanfan.beans.MineReceiveReq;
import com.iqiyi.mall.fanfan.listener.MineView;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Call;
import retrofit2.Response;

public class MinePresenter extends BasePresenter {

    private MineView iMineView;

    public MinePresenter(MineView view) {
        iMineView = view;
    }

    public void getMineData() {
        Call<BaseResponse<MineBean>> call = FFNetApiManager.getInstance().getApi(FFNetApi.class).getMyHomeContent();
        call.enqueue(new RetrofitCallback<BaseResponse<MineBean>>() {
            @Override
            public void onResponse(Response<BaseResponse<MineBean>> response) {

                // HTTP-level failure: the code is the status as text, so a status of 500 becomes
                // "500", passed with the status message. A null response uses "error" for both.
                if (response == null || !response.isSuccessful()) {
                    iMineView.onMineLoaded(null, response == null ? "error" : response.code() + "", response == null ? "error" : response.message());
                    return;
                }

                // The HTTP call succeeded but the body is missing or not marked successful; the
                // body's code and message are used when a body exists, otherwise "error".
                if (response.body() == null || !response.body().isSuccess()) {
                    iMineView.onMineLoaded(null, response.body() == null ? "error" : response.body().getCode(), response.body() == null ? "error" : response.body().getMsg());
                } else {
                    MineBean data = response.body().getData();
                    iMineView.onMineLoaded(data, response.body().getCode(), "");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                // A transport failure reports an empty code and the throwable's message.
                iMineView.onMineLoaded(null, "", t.getMessage());
            }
        });
    }

    public void receive(String type) {
        MineReceiveReq request = new MineReceiveReq();
        request.type = type;

        Call<BaseResponse> call = FFNetApiManager.getInstance().getApi(FFNetApi.class).receiveFanPiao(request);
        call.enqueue(new RetrofitCallback<BaseResponse>() {
            @Override
            public void onResponse(Response<BaseResponse> response) {
                if (response == null || !response.isSuccessful()) {
                    iMineView.onMineUpdated(false, response == null ? "error" : response.message());
                    return;
                }

                // Only a present body whose isSuccess is true counts as a completed receive, and
                // the empty message goes with that success.
                if (response.body() == null || !response.body().isSuccess()) {
                    iMineView.onMineUpdated(false, response.body() == null ? "error" : response.body().getMsg());
                } else {
                    iMineView.onMineUpdated(true, "");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                iMineView.onMineUpdated(false, t.getMessage());
            }
        });
    }
}
