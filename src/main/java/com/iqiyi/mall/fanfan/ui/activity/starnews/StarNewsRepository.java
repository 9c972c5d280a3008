/*
 * Wraps two asynchronous API calls, one for the news update time and one for the star news itself,
 * and returns each as a new LiveData. Both methods follow the same path. An empty star id posts
 * null at once; otherwise the request is enqueued, and its callback posts the response data on
 * success or null on any failure. Null is therefore the only error signal callers check.
 */
package com.iqiyi.mall.fanfan.ui.activity.starnews;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.iqiyi.mall.common.util.LogUtils;
import com.iqiyi.mall.common.util.StringUtils;
import com.iqiyi.mall.fanfan.beans.StarNewsBean;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Response;

public class StarNewsRepository extends BasePresenter {

    /**
     * Each call creates its own LiveData and request; nothing is cached or shared between calls.
     */
    public static LiveData<StarNewsBean.NewsUpdateTimeBeans> fetchNewsUpdateTime(String starId){
        MutableLiveData<StarNewsBean.NewsUpdateTimeBeans > result = new MutableLiveData<>();
        if(StringUtils.isEmpty(starId)){
            LogUtils.DebugError();
            // postValue delivers on the main thread later, so an observer attached after this
            // return still receives the null.
            result.postValue(null);
            return result;
        }
        StarNewsBean.NewsReq newsReq = new StarNewsBean.NewsReq(starId);
       FFNetApiManager.getInstance().getApi(FFNetApi.class).getNewsUpdateTime(newsReq).enqueue(
                new RetrofitCallback<BaseResponse<StarNewsBean.NewsUpdateTimeBeans>>() {
                    @Override
                    public void onFailure(Throwable t) {
                        LogUtils.DebugError();
                        result.postValue(null);
                    }

                    @Override
                    public void onResponse(Response<BaseResponse<StarNewsBean.NewsUpdateTimeBeans>> response) {
                        // Success needs an HTTP success code, a body, and the body's own isSuccess
                        // flag; getData may still be null, which reaches observers like a failure.
                        if (response != null && response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                            result.postValue(response.body().getData());
                        } else {
                            LogUtils.DebugError();
                            result.postValue(null);
                        }
                    }
                }
        );
        return result;
    }

    /**
     * Same flow as fetchNewsUpdateTime, against getStarNews.
     */
    public static LiveData<StarNewsBean> fetchStarNews(String starId){
        MutableLiveData<StarNewsBean > result = new MutableLiveData<>();
        if(StringUtils.isEmpty(starId)){
            LogUtils.DebugError();
            result.postValue(null);
            return result;
        }
        StarNewsBean.NewsReq newsReq = new StarNewsBean.NewsReq(starId);
       FFNetApiManager.getInstance().getApi(FFNetApi.class).getStarNews(newsReq).enqueue(
                new RetrofitCallback<BaseResponse<StarNewsBean>>() {
                    @Override
                    public void onFailure(Throwable t) {
                        LogUtils.DebugError();
                        result.postValue(null);
                    }

                    @Override
                    public void onResponse(Response<BaseResponse<StarNewsBean>> response) {
                        if (response != null && response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                            result.postValue(response.body().getData());
                        } else {
                            LogUtils.DebugError();
                            result.postValue(null);
                        }
                    }
                }
        );
        return result;
    }


}
