/*
 * Builds a getAds request from a star id and a type, queues it, and reports back through a
 * listener. Any answer without an image counts as a failure. Results are dropped once the page
 * behind the presenter is destroyed. The id check reuses the launch-ad fetch and compares the
 * cached id with the fetched one.
 */
package com.iqiyi.mall.fanfan.presenter;

import android.text.TextUtils;

import com.iqiyi.mall.fanfan.beans.ADReq;
import com.iqiyi.mall.fanfan.beans.Ads;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Response;

/**
 * Fetches ads through getAds: type "0" is the launch ad, a tab position asks for that tab's ad.
 */
public class ADPresenter extends BasePresenter {

    public interface OnFetchADResultListener {
        void onFetchADResultSuccess(Ads ad);

        void onFetchADResultFailed();
    }

    public interface onAdIdVerifyResultListener {
        void onAdIdVerifyFail();

        void onAdIdVerifySucess();
    }

    /** The launch ad. */
    public void fetchAdInfo(String type, OnFetchADResultListener listener) {
        // Only the star id is left null; the type is whatever the caller passes.
        fetchAdInfo(null, type, listener);
    }

    public void fetchAdInfo(String starId, String type, OnFetchADResultListener listener) {
        ADReq req = new ADReq();
        req.type = type;
        req.starId = starId;
        FFNetApiManager.getInstance().getApi(FFNetApi.class).getAds(req).enqueue(new RetrofitCallback<BaseResponse<Ads>>() {
            @Override
            public void onResponse(Response<BaseResponse<Ads>> response) {
                // Nothing is reported after the page is gone or when no listener was given, so a
                // late answer cannot reach a torn-down page.
                if (mParam.isDestroy() || listener == null) {
                    return;
                }
                ApiErrorUtil.ApiResult result = ApiErrorUtil.fromResponse(response);
                // The body is read only when the error helper calls the response a success;
                // otherwise the ad is treated as missing.
                Ads ads = result.success ? response.body().getData() : null;
                // An ad with no image counts as a failure even on a successful answer, since there
                // is nothing to show.
                if (ads == null || TextUtils.isEmpty(ads.getImg())) {
                    listener.onFetchADResultFailed();
                } else {
                    listener.onFetchADResultSuccess(ads);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (!mParam.isDestroy() && listener != null) {
                    listener.onFetchADResultFailed();
                }
            }
        });
    }

    /**
     * The cached splash ad is shown only while the server's current launch ad has the same id.
     */
    public void verifyAdIDV2(String adId, onAdIdVerifyResultListener listener) {
        // Asks for type "0" with no star id. The listener is called without a null check here, so
        // callers must pass one.
        fetchAdInfo("0", new OnFetchADResultListener() {
            @Override
            public void onFetchADResultSuccess(Ads ad) {
                // Succeeds only when the cached id is non-null and equals the fetched ad's id. A
                // fetch failure, an ad without an image, or a null cached id all lead to fail.
                if (adId != null && adId.equals(ad.getId())) {
                    listener.onAdIdVerifySucess();
                } else {
                    listener.onAdIdVerifyFail();
                }
            }

            @Override
            public void onFetchADResultFailed() {
                listener.onAdIdVerifyFail();
            }
        });
    }
}
