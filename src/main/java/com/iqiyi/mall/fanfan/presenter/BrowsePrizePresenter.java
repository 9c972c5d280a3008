/*
 * Asks the server for the browse-prize result of a content request and passes the outcome to a
 * listener. One asynchronous call is made per request, and its reply goes through three branches:
 * a usable envelope, a business failure, or an HTTP or transport failure.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.BrowseConentReq;
import com.iqiyi.mall.fanfan.beans.BrowsePrizeRsp;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Call;
import retrofit2.Response;

public class BrowsePrizePresenter extends BasePresenter {

    public interface BrowsePrizeListener {
        void returnBrowsePrizeSuccess(BrowsePrizeRsp data);

        void returnBrowsePrizeFailed(String msg);
    }
    public BrowsePrizePresenter() {
    }

    /**
     * Sends the request asynchronously. The listener gets exactly one callback; an unsuccessful
     * HTTP status or a null body is reported as a failure with a null message.
     */
    public void browsePrize(BrowseConentReq req, BrowsePrizeListener listener) {
        // Each invocation builds its own Call from the shared API manager and captures its own
        // listener, so overlapping requests report separately.
        Call<BaseResponse<BrowsePrizeRsp>> call = FFNetApiManager.getInstance().getApi(FFNetApi.class).browsePrize(req);
        call.enqueue(new RetrofitCallback<BaseResponse<BrowsePrizeRsp>>() {
            @Override
            public void onResponse(Response<BaseResponse<BrowsePrizeRsp>> response) {
                if (response != null && response.isSuccessful()) {
                    if (null == response.body()) {
                        if (listener != null) {
                            listener.returnBrowsePrizeFailed(null);
                        }
                        return;
                    }
                    // A 2xx reply can still be a business failure. The envelope's isSuccess flag
                    // decides, and getData is read only when that flag is set.
                    if (response.body().isSuccess()) {
                        BrowsePrizeRsp data = response.body().getData();
                        if (listener != null) {
                            listener.returnBrowsePrizeSuccess(data);
                        }
                    } else {
                        if (listener != null) {
                            // Only this branch forwards a server message, so a non-null msg can
                            // only come from a business failure; HTTP and transport failures
                            // always send null.
                            listener.returnBrowsePrizeFailed(response.body().getMsg());
                        }
                    }
                } else if (listener != null) {
                    listener.returnBrowsePrizeFailed(null);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (listener != null) {
                    // The Throwable is dropped, so the listener gets no cause for network errors.
                    listener.returnBrowsePrizeFailed(null);
                }
            }
        });
    }
}
