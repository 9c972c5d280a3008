/*
 * Binds a third-party account and reads back bind details through FFNetApi, reporting to a
 * BindView2. bindThirdPartAccountInfo sends a ThirdPartyInfo built from its arguments and answers
 * through onBindResult. fetchBindInfo answers through onBindInfoLoaded. Both count a call as
 * successful only when the HTTP call succeeds and the BaseResponse reports success.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.BindInfo;
import com.iqiyi.mall.fanfan.beans.ThirdPartyInfo;
import com.iqiyi.mall.fanfan.listener.BindView2;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Response;

public class UserInfoSettingPresenter extends BasePresenter {

    private BindView2 userInfoView;

    public UserInfoSettingPresenter(BindView2 userInfoView) {
        this.userInfoView = userInfoView;
    }


    /**
     * 绑定第三方账号信息
     */
    public void bindThirdPartAccountInfo(String type, String weiboId, String accessToken, String refreshToken, String expiryTime) {
        // Each argument is copied unchanged into the request with no checks or conversion, so
        // expiryTime is sent in whatever string form the caller gives.
        ThirdPartyInfo thirdPartyInfo = new ThirdPartyInfo();
        thirdPartyInfo.type = type;
        thirdPartyInfo.weiboId = weiboId;
        thirdPartyInfo.accessToken = accessToken;
        thirdPartyInfo.refreshToken = refreshToken;
        thirdPartyInfo.expiryTime = expiryTime;
        FFNetApiManager.getInstance().getApi(FFNetApi.class)
                .updateThirdParty(thirdPartyInfo).enqueue(new RetrofitCallback<BaseResponse>() {

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                userInfoView.onBindResult(false,t.getMessage());
            }

            @Override
            public void onResponse(Response<BaseResponse> response) {
                // On failure, the message comes from the body when one exists, then from the HTTP
                // status message, else "error"; on success it is null.
                if (response != null && response.isSuccessful()) {
                    if (response.body() != null && response.body().isSuccess()) {
                        userInfoView.onBindResult(true,null);
                        return;
                    }
                    userInfoView.onBindResult(false,response.body() != null ? response.body().getMsg() : "error");
                    return;
                }
                userInfoView.onBindResult(false,response != null ? response.message() : "error");
            }
        });
    }

    /**
     * 查询绑定详细信息
     */
    public void fetchBindInfo() {
        // Network, HTTP and business failures all yield onBindInfoLoaded(null), as does a
        // successful reply without data. The view cannot tell these cases apart and must treat
        // null as no information.
        FFNetApiManager.getInstance().getApi(FFNetApi.class)
                .fetchBindInfo().enqueue(new RetrofitCallback<BaseResponse<BindInfo>>() {

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                userInfoView.onBindInfoLoaded(null);
            }

            @Override
            public void onResponse(Response<BaseResponse<BindInfo>> response) {
                if (response != null && response.isSuccessful()) {
                    if (response.body() != null && response.body().isSuccess()) {
                        BindInfo bindInfo = response.body().getData();
                        userInfoView.onBindInfoLoaded(bindInfo);
                        return;
                    }
                    userInfoView.onBindInfoLoaded(null);
                    return;
                }
                userInfoView.onBindInfoLoaded(null);
            }
        });
    }

}
