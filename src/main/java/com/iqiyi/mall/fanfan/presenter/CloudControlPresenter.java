/*
 * Fetches the server-side switch settings as a CloudControlResp and reports them to a listener.
 * ApiErrorUtil.fromResponse alone decides success and supplies the failure message. Transport
 * errors forward the Throwable's message instead.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.CloudControlResp;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Call;
import retrofit2.Response;

public class CloudControlPresenter extends BasePresenter {
    public interface OnCloudSwitchListener {
        void returnCloudSwitchSuccess(CloudControlResp resp);

        void returnCloudSwitchFailed(String msg);
    }

    public void getCloudSwitch(OnCloudSwitchListener listener) {
        Call<BaseResponse<CloudControlResp>> call = FFNetApiManager.getInstance().getApi(FFNetApi.class).getCloudSwitch();
        call.enqueue(new RetrofitCallback<BaseResponse<CloudControlResp>>() {
            @Override
            public void onResponse(Response<BaseResponse<CloudControlResp>> response) {
                // With no listener there is no one to notify, so the response is not inspected at
                // all.
                if (listener == null) {
                    return;
                }
                ApiErrorUtil.ApiResult apiResult = ApiErrorUtil.fromResponse(response);
                if (!apiResult.success) {
                    listener.returnCloudSwitchFailed(apiResult.message);
                    return;
                }
                // body() is read only after fromResponse has reported success, and the data object
                // is forwarded as received.
                CloudControlResp cloudControlResp = response.body().getData();
                listener.returnCloudSwitchSuccess(cloudControlResp);
            }

            @Override
            public void onFailure(Throwable t) {
                if (listener != null) {
                    // Throwable.getMessage can return null, so msg may be null on this path.
                    listener.returnCloudSwitchFailed(t.getMessage());
                }
            }
        });
    }

}
