/*
 * Queries the Weibo open API through FFWeiboApiManager for the follow status between two users and
 * for a user's account info, passing results to a WeiBoInfoListener. Both methods put the token
 * and ids into a query map, enqueue the call, and turn the response into one listener callback
 * carrying a success flag, a message and a bean. Non-2xx replies are kept rather than dropped:
 * their error body is parsed with the shared Gson into the same bean type.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.common.util.ThirdPartyToolOwner;
import com.iqiyi.mall.fanfan.beans.weibo.FriendShipsBean;
import com.iqiyi.mall.fanfan.beans.weibo.WeiBoAccountInfoBean;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFWeiboApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class WeiBoPresenter extends BasePresenter {

    /**
     * Not null-checked; every callback path calls it directly.
     */
    protected WeiBoInfoListener listener;

    public WeiBoPresenter(WeiBoInfoListener listener) {
        this.listener = listener;
    }

    /**
     * fromUserId is sent as source_id and toUserId as target_screen_name, alongside access_token.
     */
    public void queryFollowStatus(String token, String fromUserId, String toUserId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("source_id", fromUserId);
        params.put("target_screen_name", toUserId);
        FFWeiboApiManager.getInstance().getApi(FFNetApi.class)
                .checkFollowStatus(params).enqueue(new RetrofitCallback<FriendShipsBean>() {
            @Override
            public void onFailure(Throwable t) {
                listener.onFolowStatusCallback(false, t.getMessage(), null);
            }

            @Override
            public void onResponse(Response<FriendShipsBean> response) {
                // The flag starts false and stays false for a non-2xx reply with an error body,
                // which still delivers the parsed bean so the listener can read its fields.
                boolean isSuccess = false;
                FriendShipsBean friendShipsBean = null;
                if (response == null) {
                    listener.onFolowStatusCallback(false, "error", null);
                    return;
                }
                if (response.isSuccessful()) {
                    friendShipsBean = response.body();
                    isSuccess = true;

                } else {
                    if (response.errorBody() != null) {

                        // Reading or parsing the error body may throw. The exception is only
                        // printed and the bean stays null, so the listener then gets false, a null
                        // message and null data.
                        try {
                            String errorStr = response.errorBody().string();

                            friendShipsBean = ThirdPartyToolOwner.getInstance().getGson().fromJson(errorStr,
                                    FriendShipsBean.class);

                        } catch (Exception e) {

                            e.printStackTrace();


                        }

                    } else {
                        isSuccess = true;
                    }

                }
                // The message is null on every path that reaches here; only onFailure and a null
                // response supply one.
                listener.onFolowStatusCallback(isSuccess, null, friendShipsBean);

            }
        });
    }

    /**
     * 获取用户微博用户信息
     */
    public void queryWeiboAccountInfo(String token, String userId) {
        // Follows the same flow as queryFollowStatus, sending uid in place of the source and
        // target ids and ending in onWeiBoAccountInfoCallback.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("uid", userId);
        FFWeiboApiManager.getInstance().getApi(FFNetApi.class)
                .getUserWeiBoInfo(params).enqueue(new RetrofitCallback<WeiBoAccountInfoBean>() {
            @Override
            public void onFailure(Throwable t) {
                listener.onWeiBoAccountInfoCallback(false, t.getMessage(), null);
            }

            @Override
            public void onResponse(Response<WeiBoAccountInfoBean> response) {
                boolean isSuccess = false;
                WeiBoAccountInfoBean weiBoAccountInfoBean = null;
                if (response == null) {
                    listener.onWeiBoAccountInfoCallback(false, "error", null);
                    return;
                }
                if (response.isSuccessful()) {
                    weiBoAccountInfoBean = response.body();
                    isSuccess = true;

                } else {
                    // As with the follow query, an error body is parsed into WeiBoAccountInfoBean
                    // with isSuccess left false, and a parse failure leaves the bean null.
                    if (response.errorBody() != null) {

                        try {
                            String errorStr = response.errorBody().string();

                            weiBoAccountInfoBean = ThirdPartyToolOwner.getInstance().getGson().fromJson(errorStr,
                                    WeiBoAccountInfoBean.class);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        isSuccess = true;
                    }

                }
                listener.onWeiBoAccountInfoCallback(isSuccess, null, weiBoAccountInfoBean);

            }
        });
    }

    /**
     * Each query reports through its own method; data may hold either a 2xx body or a parsed error
     * body, so callers check isSuccess before trusting it.
     */
    public interface WeiBoInfoListener {
        void onFolowStatusCallback(boolean isSuccess, String msg, FriendShipsBean data);

        void onWeiBoAccountInfoCallback(boolean isSuccess, String msg, WeiBoAccountInfoBean data);
    }
}
