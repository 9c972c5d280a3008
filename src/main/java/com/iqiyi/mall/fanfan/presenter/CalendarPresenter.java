/*
 * Loads two kinds of calendar data for the same CalendarDateReq: the schedule items and the list
 * of date strings to mark. Both methods enqueue one call each and use the same branching. On a 2xx
 * reply with a body, the envelope's isSuccess decides between handing the data array to the
 * listener and calling its no-argument failed method. A transport error also calls the failed
 * method. Neither failure callback carries a message or a cause, so a listener can only show a
 * generic error.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.CalendarDateReq;
import com.iqiyi.mall.fanfan.beans.ScheduleItem;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class CalendarPresenter extends BasePresenter {
    public CalendarPresenter() {
    }

    /**
     * Failures here carry no message, so callers cannot tell a server rejection from a network
     * error.
     */
    public interface CalendarSummaryListener {
        void returnCalendarSummarySuccess(ArrayList<ScheduleItem> data);

        void returnCalendarSummaryFailed();
    }

    public void getCalendarSummary(CalendarDateReq paramsMap, CalendarSummaryListener listener) {
        Call<BaseResponse<ArrayList<ScheduleItem>>> call = FFNetApiManager.getInstance().getApi(FFNetApi.class).getCalendarSummary(paramsMap);
        call.enqueue(new RetrofitCallback<BaseResponse<ArrayList<ScheduleItem>>>() {
            @Override
            public void onResponse(Response<BaseResponse<ArrayList<ScheduleItem>>> response) {
                if (response != null && response.isSuccessful()) {
                    // A null body returns with no callback. A non-2xx status also ends without a
                    // callback because the outer if has no else branch. In both cases no listener
                    // method runs for this request.
                    if (null == response.body()) {
                        return;
                    }
                    // isSuccess is the server's business flag inside a transport-level success, so
                    // both must hold before data is passed on.
                    if (response.body().isSuccess()) {
                        ArrayList<ScheduleItem> data = response.body().getData();
                        if (listener != null) {
                            listener.returnCalendarSummarySuccess(data);
                        }
                    } else {
                        if (listener != null) {
                            listener.returnCalendarSummaryFailed();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (listener != null) {
                    listener.returnCalendarSummaryFailed();
                }
            }
        });
    }

    /**
     * Same callback shape as CalendarSummaryListener, but the payload is a list of plain strings.
     */
    public interface CalendarDatesListener {
        void returnCalendarDatesSuccess(ArrayList<String> data);

        void returnCalendarDatesFailed();
    }

    /**
     * Same flow as getCalendarSummary against the getCalendarDates endpoint. The strings are
     * passed through unparsed, so their format is whatever the server sends.
     */
    public void getCalendarMarkedDates(CalendarDateReq paramsMap, CalendarDatesListener listener) {
        Call<BaseResponse<ArrayList<String>>> call = FFNetApiManager.getInstance().getApi(FFNetApi.class).getCalendarDates(paramsMap);
        call.enqueue(new RetrofitCallback<BaseResponse<ArrayList<String>>>() {
            @Override
            public void onResponse(Response<BaseResponse<ArrayList<String>>> response) {
                if (response != null && response.isSuccessful()) {
                    // As in getCalendarSummary, a null body or a non-2xx status produces no
                    // listener call.
                    if (null == response.body()) {
                        return;
                    }
                    if (response.body().isSuccess()) {
                        ArrayList<String> data = response.body().getData();
                        if (listener != null) {
                            listener.returnCalendarDatesSuccess(data);
                        }
                    } else {
                        if (listener != null) {
                            listener.returnCalendarDatesFailed();
                        }
                    }
                }
            }

            // Only transport errors reach this method; HTTP error statuses are handled, or
            // dropped, in onResponse.
            @Override
            public void onFailure(Throwable t) {
                if (listener != null) {
                    listener.returnCalendarDatesFailed();
                }
            }
        });
    }


}
