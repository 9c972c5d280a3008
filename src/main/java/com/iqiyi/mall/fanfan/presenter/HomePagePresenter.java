/*
 * Loads one page of home-page data and hands the outcome to a ResultView. fetchHomePageData builds
 * a request holding the page number and enqueues it through the shared API manager. The callback
 * turns either the response or the thrown error into a code, a message and optional data via
 * ApiErrorUtil. Every result is tagged with TYPE_GET_HOME_PAGE, so a view that serves several
 * requests can tell this one apart.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.HomePageReq;
import com.iqiyi.mall.fanfan.beans.HomePageRsp;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Response;

public class HomePagePresenter extends BasePresenter {

    /**
     * Receives every result of this presenter, from both callbacks; it is set once in the
     * constructor.
     */
    protected ResultView iCallbackView;
    /**
     * Request-type tag passed as the first argument of onResult so the view can route the result.
     */
    final public static int TYPE_GET_HOME_PAGE = 0;

    public HomePagePresenter(ResultView iCallbackView) {
        this.iCallbackView = iCallbackView;
    }

    public void fetchHomePageData(int page) {
        HomePageReq param = new HomePageReq();
        param.pageNo = page;
        FFNetApiManager.getInstance().getApi(FFNetApi.class).getHomePageIndex(
                param).enqueue(new RetrofitCallback<BaseResponse<HomePageRsp>>() {
            @Override
            public void onResponse(Response<BaseResponse<HomePageRsp>> response) {
                ApiErrorUtil.ApiResult result = ApiErrorUtil.fromResponse(response);
                // Data is read from the body only when ApiErrorUtil reports success; otherwise the
                // view gets null along with the code and message.
                HomePageRsp rsp =  result.success ? response.body().getData() : null;
                iCallbackView.onResult(TYPE_GET_HOME_PAGE, result.code, rsp, result.message);
            }
            @Override
            public void onFailure(Throwable t) {
                // A transport failure reports fromThrowable's code and message, with no data.
                ApiErrorUtil.ApiResult result = ApiErrorUtil.fromThrowable(t);
                iCallbackView.onResult(TYPE_GET_HOME_PAGE, result.code, null, result.message);
            }
        });
    }
}
