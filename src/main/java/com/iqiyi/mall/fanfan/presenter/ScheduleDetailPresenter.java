/*
 * Fetches one schedule item for a given request and reports it to a ScheduleDetailListener. The
 * callback checks in two stages. Transport and HTTP problems yield a failure with a null message,
 * while a delivered body is judged by its own success flag, passing the server message on failure.
 * Every listener call is guarded, so a null listener lets the request run but discards its result.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.ScheduleDetailReq;
import com.iqiyi.mall.fanfan.beans.ScheduleItem;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Response;

public class ScheduleDetailPresenter extends BasePresenter {


    public void getScheduleDetail(ScheduleDetailReq scheduleDetailReq, ScheduleDetailListener listener) {

        FFNetApiManager.getInstance().getApi(FFNetApi.class).getScheduleDetail(scheduleDetailReq)
                .enqueue(new RetrofitCallback<BaseResponse<ScheduleItem>>() {
                    @Override
                    public void onResponse(Response<BaseResponse<ScheduleItem>> response) {

                        // A null response, a non-2xx status or a missing body ends here and
                        // reports a failure with a null message.
                        if (response == null || !response.isSuccessful()
                                || response.body() == null) {
                            if (listener != null) {
                                listener.returnScheduleDetailFailed(null);
                            }
                            return;
                        }
                        // A body that arrived but reports failure passes its server message, so
                        // the listener can tell this case from the null-message cases.
                        if (response.body().isSuccess()) {
                            ScheduleItem scheduleItem = response.body().getData();
                            if (listener != null) {
                                listener.returnScheduleDetailSuccess(scheduleItem);
                            }
                        } else {
                            if (listener != null) {
                                listener.returnScheduleDetailFailed(response.body().getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {

                        // A thrown error is reported like an HTTP failure, with a null message;
                        // the throwable itself is not passed on.
                        if (listener != null) {
                            listener.returnScheduleDetailFailed(null);
                        }
                    }
                });
    }


    /**
     * Success carries the parsed item. A null message in the failure callback means no server
     * message was available.
     */
    public interface ScheduleDetailListener {
        void returnScheduleDetailSuccess(ScheduleItem scheduleItem);

        void returnScheduleDetailFailed(String msg);
    }
}
