/*
 * Sends the login request and reports the returned user info, or an error message, to a
 * caller-supplied FFLoginListener. The request takes no parameters. Success is decided by
 * ApiErrorUtil.fromResponse, while a transport failure passes the throwable's own message. A null
 * listener still lets the request go out, but its result is dropped.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.login.NewUserRsp;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Response;

public class LoginPresenter extends BasePresenter {

    public void login(FFLoginListener listener) {

        FFNetApiManager.getInstance().getApi(FFNetApi.class).login()
                .enqueue(new RetrofitCallback<BaseResponse<NewUserRsp>>() {
                    @Override
                    public void onResponse(Response<BaseResponse<NewUserRsp>> response) {

                        // The request has already been sent; with no listener the response is
                        // simply ignored.
                        if (listener == null) {
                            return;
                        }

                        ApiErrorUtil.ApiResult result = ApiErrorUtil.fromResponse(response);
                        if (!result.success) {
                            listener.returnUserInfoFailed(result.message);
                        } else {
                            listener.returnUserInfoSuccess(response.body().getData());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {

                        if (listener != null) {
                            listener.returnUserInfoFailed(t.getMessage());
                        }
                    }
                });
    }

    /**
     * Callback pair for login: success receives the response data, and failure receives a message
     * taken either from ApiErrorUtil or from the throwable.
     */
    public interface FFLoginListener {
        void returnUserInfoSuccess(NewUserRsp userInfo);

        void returnUserInfoFailed(String msg);
    }
}
