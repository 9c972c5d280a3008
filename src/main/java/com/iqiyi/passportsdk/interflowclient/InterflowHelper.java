package com.iqiyi.passportsdk.interflowclient;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.interflowclient.callback.GetTokenCallback;
import com.iqiyi.passportsdk.zalvofen.api.IZalvofenApi;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;

import org.json.JSONObject;

/**
 * Token hand-over to another app of the account: an opt_key made from the logged-in user's
 * authcookie (generate_opt), which the other app logs in with (opt_login).
 */
public class InterflowHelper {

    /** The opt_key handed to the other apps of the account. */
    public static void generateOptKey(GetTokenCallback callback) {
        generateOptKey(0, callback);
    }

    /** Fails without a request when nobody is logged in; else answers with data.opt_key. */
    public static void generateOptKey(int type, final GetTokenCallback callback) {
        String authCookie = PassportAccountInfo.getAuthCookie();
        if (authCookie == null || authCookie.isEmpty()) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        HttpRequest2<JSONObject> request = AppContext.createApi(IZalvofenApi.class).generate_opt(authCookie, type);
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject data = json == null ? null : json.optJSONObject("data");
                String optKey = data == null ? null : data.optString("opt_key", null);
                if (json != null && "A00000".equals(json.optString("code")) && optKey != null && !optKey.isEmpty()) {
                    if (callback != null) {
                        callback.onSuccess(optKey);
                    }
                } else if (callback != null) {
                    callback.onFail();
                }
            }

            @Override
            public void onFailed(Object error) {
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
        AppContext.getRequestQueue().add(request);
    }

    /**
     * Asks the server whether the calling app (its sign) may take this app's account: onSuccess,
     * onFail with the server's code, or onNetError.
     */
    public static void verifyGameSign(String callSign, String calledSign, final AccountCallback callback) {
        HttpRequest2<JSONObject> request = AppContext.createApi(IZalvofenApi.class).check_app_sign(callSign, calledSign);
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                String code = json == null ? "" : json.optString("code");
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else {
                    callback.onFail(code, json == null ? null : json.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                callback.onNetError();
            }
        });
        AppContext.getRequestQueue().add(request);
    }
}
