/*
 * Fetches IP-pool data for a star name and exposes it as LiveData. getIPPool returns a fresh
 * MutableLiveData at once, and the network callback later posts either the response data or null,
 * so observers see null on any failure. An empty name returns the LiveData without starting a
 * request, so in that case it never receives a value.
 */
package com.iqiyi.mall.fanfan.presenter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.iqiyi.mall.common.util.LogUtils;
import com.iqiyi.mall.common.util.StringUtils;
import com.iqiyi.mall.fanfan.beans.IPPool.IPPoolBean;
import com.iqiyi.mall.fanfan.beans.IPPool.IPPoolReq;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Response;

public class IPPoolPresenter extends BasePresenter {

    public static LiveData<IPPoolBean> getIPPool(String star_name){
        MutableLiveData<IPPoolBean> data = new MutableLiveData<>();
        // A name that StringUtils.isEmpty rejects stops here, and the returned LiveData stays
        // unset, unlike the null posted on failures.
        if(StringUtils.isEmpty(star_name)){
            LogUtils.e("search_star_name_ivalid");
            return data;
        }
        IPPoolReq param = new IPPoolReq(star_name);
        FFNetApiManager.getInstance().getApi(FFNetApi.class).getIPPool(param)
                .enqueue(new RetrofitCallback<BaseResponse<IPPoolBean>>() {
                    @Override
                    public void onResponse(Response<BaseResponse<IPPoolBean>> response) {
                        // All four checks must hold for data to be posted. postValue works from
                        // any thread, so this does not depend on which thread runs the callback.
                        if(response != null && response.isSuccessful() && response.body() != null && response.body().isSuccess()){
                            data.postValue(response.body().getData());
                        }else{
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
}
