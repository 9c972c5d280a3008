/*
 * Runs three content-viewer requests through one shared callback that tags every answer with its
 * request type, so one ResultView can tell stats, news and contents apart. Each public method only
 * builds or passes a request and hands the call to request(). request() does the destroyed and
 * view check, classifies the answer with ApiErrorUtil and calls onResult once.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.BrowseConentReq;
import com.iqiyi.mall.fanfan.beans.BrowseConentRsp;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Content viewer requests. Results reach the view's onResult(type, code, data, message):
 * type 0 = content stats, 1 = news page, 2 = a schedule's contents; code "" means success.
 */
public class BrowseContentPresenter extends BasePresenter {

    public static final int TYPE_STATS = 0;
    public static final int TYPE_NEWS = 1;
    public static final int TYPE_CONTENT = 2;

    private final ResultView mView;

    public BrowseContentPresenter(ResultView view) {
        mView = view;
    }

    /**
     * Builds the request itself from the two ids, unlike the other two methods, which take a
     * request built by the caller.
     */
    public void getContentStats(String scheduleId, String starId) {
        BrowseConentReq req = new BrowseConentReq();
        req.scheduleId = scheduleId;
        req.starId = starId;
        request(TYPE_STATS, FFNetApiManager.getInstance().getApi(FFNetApi.class).getContentStats(req));
    }

    public void browseNews(BrowseConentReq req) {
        request(TYPE_NEWS, FFNetApiManager.getInstance().getApi(FFNetApi.class).browseNews(req));
    }

    public void browseContent(BrowseConentReq req) {
        request(TYPE_CONTENT, FFNetApiManager.getInstance().getApi(FFNetApi.class).browseContent(req));
    }

    /**
     * Generic over the payload type, so one callback body serves all three endpoints whatever
     * payload each declares.
     */
    private <T> void request(int type, Call<BaseResponse<T>> call) {
        call.enqueue(new RetrofitCallback<BaseResponse<T>>() {
            @Override
            public void onResponse(Response<BaseResponse<T>> response) {
                if (mParam.isDestroy() || mView == null) {
                    return;
                }
                ApiErrorUtil.ApiResult result = ApiErrorUtil.fromResponse(response);
                if (!result.success) {
                    // A failure with no code is reported as "error", so the view never gets ""
                    // (which means success) or null for a failed response.
                    mView.onResult(type, result.code == null ? "error" : result.code, null, result.message);
                    return;
                }
                // Success is signalled by the empty code together with a null message.
                mView.onResult(type, "", response.body().getData(), null);
            }

            @Override
            public void onFailure(Throwable t) {
                if (!mParam.isDestroy() && mView != null) {
                    ApiErrorUtil.ApiResult result = ApiErrorUtil.fromThrowable(t);
                    // Unlike the response path, the code from the throwable is passed as it is,
                    // with no "error" fallback.
                    mView.onResult(type, result.code, null, result.message);
                }
            }
        });
    }
}
