/*
 * Sends an edited schedule to the server and returns the server's AddScheduleRsp to a listener.
 * ApiErrorUtil.fromResponse decides success and supplies the failure message. Transport errors
 * pass the Throwable's message instead.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.AddScheduleReq;
import com.iqiyi.mall.fanfan.beans.AddScheduleRsp;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Call;
import retrofit2.Response;

public class EditSchedulePresenter extends BasePresenter {

    public interface EditScheduleListener {
        void editScheduleSuccess(AddScheduleRsp data);

        void editScheduleFailed(String msg);
    }

    public void editSchedule(AddScheduleReq paramsMap, EditScheduleListener listener) {
        // Editing reuses the add-schedule request and response types, so the same bean shapes
        // serve both operations.
        Call<BaseResponse<AddScheduleRsp>> call = FFNetApiManager.getInstance().getApi(FFNetApi.class).editSchedule(paramsMap);
        call.enqueue(new RetrofitCallback<BaseResponse<AddScheduleRsp>>() {
            @Override
            public void onResponse(Response<BaseResponse<AddScheduleRsp>> response) {
                // Any response that fromResponse rejects ends here with its message, and body() is
                // never read on that path.
                ApiErrorUtil.ApiResult apiResult = ApiErrorUtil.fromResponse(response);
                if (!apiResult.success) {
                    listener.editScheduleFailed(apiResult.message);
                    return;
                }

                // The data object is forwarded as received, with no check on its contents.
                AddScheduleRsp rsp = response.body().getData();
                listener.editScheduleSuccess(rsp);
            }

            @Override
            public void onFailure(Throwable t) {
                if (listener != null) {
                    listener.editScheduleFailed(t.getMessage());
                }
            }
        });
    }
}
