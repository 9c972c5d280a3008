/*
 * Fetches a schedule list for a given request and reports it to a ScheduleListener. The call is
 * built with mParam, a member inherited from BasePresenter, passed into RetrofitCallback. Every
 * kind of failure, from a thrown error to a body flagged as unsuccessful, ends in the same failure
 * callback with no arguments. Every listener call is null-checked, so the request runs even
 * without a listener.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.ScheduleEntity;
import com.iqiyi.mall.fanfan.beans.ScheduleListReq;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Response;

public class ScheduleListPresenter extends BasePresenter {

    public void getScheduleList(ScheduleListReq scheduleListReq, ScheduleListener listener) {

        FFNetApiManager.getInstance().getApi(FFNetApi.class).getScheduleList(scheduleListReq)
                .enqueue(new RetrofitCallback<BaseResponse<ScheduleEntity>>(mParam) {
                    @Override
                    public void onResponse(Response<BaseResponse<ScheduleEntity>> response) {

                        // A null response, a non-2xx status or a missing body is reported to the
                        // listener as a failure.
                        if (response == null || !response.isSuccessful()
                                || response.body() == null) {
                            if (listener != null) {
                                listener.returnScheduleListFailed();
                            }
                            return;
                        }
                        // Only a body whose own success flag is set is passed on; a false flag
                        // falls back to the same failure callback as an HTTP error.
                        if (response.body().isSuccess()) {
                            ScheduleEntity scheduleEntity = response.body().getData();
                            if (listener != null) {
                                listener.returnScheduleListSuccess(scheduleEntity);
                            }
                        } else {
                            if (listener != null) {
                                listener.returnScheduleListFailed();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {

                        if (listener != null) {
                            listener.returnScheduleListFailed();
                        }
                    }
                });
    }


    /**
     * The failure callback takes no message, so implementers cannot tell network errors from
     * server-side rejections.
     */
    public interface ScheduleListener {
        void returnScheduleListSuccess(ScheduleEntity entity);

        void returnScheduleListFailed();
    }
}
