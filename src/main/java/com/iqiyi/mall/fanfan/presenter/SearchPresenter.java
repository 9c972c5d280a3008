/*
 * Runs a star search, looks up the first followed star and follows a star, all through static
 * calls that need no presenter instance. The two lookups return a new MutableLiveData right away
 * and post either the body's data or null once the request ends, so observers should treat null as
 * failure. followStar sends its request and only logs problems, returning nothing, so the caller
 * cannot learn whether the follow took effect. Empty input to searchStar or followStar stops
 * before any request is made.
 */
package com.iqiyi.mall.fanfan.presenter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.iqiyi.mall.common.util.LogUtils;
import com.iqiyi.mall.common.util.StringUtils;
import com.iqiyi.mall.fanfan.beans.StarSearchReq;
import com.iqiyi.mall.fanfan.beans.StarSearchResult;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Response;

public class SearchPresenter extends BasePresenter {


    /**
     * Returns at once, and the value arrives later through postValue, which can be called from any
     * thread.
     */
    public static LiveData<StarSearchResult> searchStar(String star_name) {
        MutableLiveData<StarSearchResult> data = new MutableLiveData<>();
        // With an empty name the LiveData is returned without a request, so it never receives a
        // value, not even null.
        if (StringUtils.isEmpty(star_name)) {
            LogUtils.e("search_star_name_ivalid");
            return data;
        }
        StarSearchReq param = new StarSearchReq(star_name);
        FFNetApiManager.getInstance().getApi(FFNetApi.class).searchStar(param)
                .enqueue(new RetrofitCallback<BaseResponse<StarSearchResult>>() {
                    @Override
                    public void onResponse(Response<BaseResponse<StarSearchResult>> response) {
                        // Data is posted only when the response exists, has a 2xx status and a
                        // body, and the body is flagged successful; every other case posts null.
                        if (response != null && response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                            data.postValue(response.body().getData());
                        } else {
                            LogUtils.e("search_star_name_failed_but_response");
                            data.postValue(null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        LogUtils.e("search_star_name_failed");
                        data.postValue(null);
                    }
                });
        return data;
    }


    /**
     * Takes no input and does no logging; any failure, whether in the response or in transport,
     * posts null.
     */
    public static LiveData<StarSearchResult.FollowInfo> getFirstFollowStar() {
        MutableLiveData<StarSearchResult.FollowInfo> data = new MutableLiveData<>();
        FFNetApiManager.getInstance().getApi(FFNetApi.class).getFirstFollowStar()
                .enqueue(new RetrofitCallback<BaseResponse<StarSearchResult.FollowInfo>>() {
                    @Override
                    public void onResponse(Response<BaseResponse<StarSearchResult.FollowInfo>> response) {
                        if (response != null && response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                            data.postValue(response.body().getData());
                        } else {
                            data.postValue(null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        data.postValue(null);
                    }
                });
        return data;
    }

    /**
     * Returns before the request finishes and reports no result; outcomes appear only in the log.
     */
    public static void followStar(String star_id) {

        if (StringUtils.isEmpty(star_id)) {
            LogUtils.e("follow_star_star_id_invalid");
            return;
        }
        StarSearchReq.FollowReq param = new StarSearchReq.FollowReq(star_id);
        FFNetApiManager.getInstance().getApi(FFNetApi.class).followStar(param)
                .enqueue(new RetrofitCallback<BaseResponse>() {
                    @Override
                    public void onResponse(Response<BaseResponse> response) {
                        // An HTTP success with a missing or unsuccessful body and an HTTP error
                        // are logged with different messages, each including the star id.
                        if (response != null && response.isSuccessful()) {
                            if (response.body() == null || !response.body().isSuccess()) {
                                LogUtils.e("follow_star_star_failed_data_error(id=" + star_id + ")");
                            }
                        } else {
                            LogUtils.e("follow_star_star_failed_http_error(id=" + star_id + ")");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        LogUtils.e("follow_star_star_failed");
                    }
                });
    }
}
