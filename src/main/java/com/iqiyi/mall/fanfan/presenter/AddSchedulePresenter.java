/*
 * Sends schedule add and delete requests through the FF network API and reports each outcome to a
 * listener given with that call. Both methods take the same path: enqueue the call, drop the
 * answer if mParam reports destroyed or no listener was given, then turn the response or throwable
 * into an ApiErrorUtil result and call the listener's success or failure method. No state is kept
 * between calls, so several requests can be in flight at once, each with its own listener.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.AddScheduleReq;
import com.iqiyi.mall.fanfan.beans.AddScheduleRsp;
import com.iqiyi.mall.fanfan.beans.DeleteScheduleReq;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Response;

/**
 * Adds and deletes a star's schedule (schedule/add, schedule/delete).
 */
public class AddSchedulePresenter extends BasePresenter {

    /**
     * For each addSchedule request one of these two methods is called, or neither if the presenter
     * is destroyed or the listener is null.
     */
    public interface AddScheduleListener {
        void addScheduleSuccess(AddScheduleRsp rsp);

        void addScheduleFailed(String msg);
    }

    public interface DeleteScheduleListener {
        void deleteScheduleSuccess();

        void deleteScheduleFailed(String msg);
    }

    public void addSchedule(AddScheduleReq req, AddScheduleListener listener) {
        FFNetApiManager.getInstance().getApi(FFNetApi.class).addSchedule(req).enqueue(new RetrofitCallback<BaseResponse<AddScheduleRsp>>() {
            @Override
            public void onResponse(Response<BaseResponse<AddScheduleRsp>> response) {
                // Checked first, so an answer that arrives after the screen is gone never reaches
                // its listener.
                if (mParam.isDestroy() || listener == null) {
                    return;
                }
                ApiErrorUtil.ApiResult result = ApiErrorUtil.fromResponse(response);
                if (!result.success) {
                    listener.addScheduleFailed(result.message);
                    return;
                }
                // The payload is passed as the server sent it and is not checked for null here.
                listener.addScheduleSuccess(response.body().getData());
            }

            @Override
            public void onFailure(Throwable t) {
                // Network and conversion failures come here; the message is built from the
                // throwable, not from a server answer.
                if (!mParam.isDestroy() && listener != null) {
                    listener.addScheduleFailed(ApiErrorUtil.fromThrowable(t).message);
                }
            }
        });
    }

    /**
     * Same flow as addSchedule, but success carries no data, so the payload is never read.
     */
    public void deleteSchedule(DeleteScheduleReq req, DeleteScheduleListener listener) {
        FFNetApiManager.getInstance().getApi(FFNetApi.class).deleteSchedule(req).enqueue(new RetrofitCallback<BaseResponse>() {
            @Override
            public void onResponse(Response<BaseResponse> response) {
                if (mParam.isDestroy() || listener == null) {
                    return;
                }
                ApiErrorUtil.ApiResult result = ApiErrorUtil.fromResponse(response);
                if (!result.success) {
                    listener.deleteScheduleFailed(result.message);
                    return;
                }
                listener.deleteScheduleSuccess();
            }

            @Override
            public void onFailure(Throwable t) {
                if (!mParam.isDestroy() && listener != null) {
                    listener.deleteScheduleFailed(ApiErrorUtil.fromThrowable(t).message);
                }
            }
        });
    }
}
