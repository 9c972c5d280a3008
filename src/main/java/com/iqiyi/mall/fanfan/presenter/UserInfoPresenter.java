/*
 * Loads and updates the user profile over FFNetApi and reports the results to a ProfileView. Both
 * calls check connectivity first, then apply one response rule. onProfileLoaded fires only when
 * the HTTP call succeeds and the BaseResponse reports success. Otherwise onProfileError receives
 * the body's message, else the HTTP message, else "error".
 */
package com.iqiyi.mall.fanfan.presenter;

import android.app.Activity;

import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.login.ProfileEntity;
import com.iqiyi.mall.fanfan.listener.ProfileView;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Response;

public class UserInfoPresenter extends BasePresenter {

    private ProfileView userInfoView;

    public UserInfoPresenter(ProfileView userInfoView) {
        this.userInfoView = userInfoView;
    }

    /**
     * When offline, the error reaches the view only if the view is an Activity, because the
     * no-network text is loaded through it; any other view gets no callback at all.
     */
    public void getProfile() {
        if (!DeviceUtil.isNetworkConnected()) {
            if (userInfoView instanceof Activity) {
                userInfoView.onProfileError(((Activity) userInfoView).getString(R.string.no_network));
            }
            return;
        }

        FFNetApiManager.getInstance().getApi(FFNetApi.class)
            .getProfile().enqueue(new RetrofitCallback<BaseResponse<ProfileEntity>>() {

            @Override
            public void onFailure(Throwable t) {
                userInfoView.onProfileError(t.getMessage());
            }

            @Override
            public void onResponse(Response<BaseResponse<ProfileEntity>> response) {
                if (response != null && response.isSuccessful()) {
                    // A null body and a body reporting failure both land in the error branch; the
                    // body's message is used only when a body exists.
                    if (response.body() != null && response.body().isSuccess()) {
                        ProfileEntity profileEntity = response.body().getData();
                        userInfoView.onProfileLoaded(profileEntity);
                    } else {
                        userInfoView.onProfileError(response.body() != null ? response.body().getMsg() : "error");
                    }
                } else {
                    // Covers non-2xx replies; the HTTP status message is passed on as the error
                    // text.
                    userInfoView.onProfileError(response != null ? response.message() : "error");
                }
            }
        });
    }

    /**
     * The reply carries no profile data, so on success the view receives the same entity that was
     * sent, treated as the current profile.
     */
    public void updateProfile(final ProfileEntity entity) {
        if (!DeviceUtil.isNetworkConnected()) {
            if (userInfoView instanceof Activity) {
                userInfoView.onProfileError(((Activity) userInfoView).getString(R.string.no_network));
            }
            return;
        }

        FFNetApiManager.getInstance().getApi(FFNetApi.class)
            .updateProfile(entity).enqueue(new RetrofitCallback<BaseResponse>() {

            @Override
            public void onFailure(Throwable t) {
                // Network or conversion failures surface only as the throwable's message.
                userInfoView.onProfileError(t.getMessage());
            }

            @Override
            public void onResponse(Response<BaseResponse> response) {
                if (response != null && response.isSuccessful()) {
                    if (response.body() != null && response.body().isSuccess()) {
                        userInfoView.onProfileLoaded(entity);
                    } else {
                        userInfoView.onProfileError(response.body() != null ? response.body().getMsg() : "error");
                    }
                } else {
                    userInfoView.onProfileError(response != null ? response.message() : "error");
                }
            }
        });
    }
}
