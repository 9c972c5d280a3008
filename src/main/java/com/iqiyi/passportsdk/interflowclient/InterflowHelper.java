package com.iqiyi.passportsdk.interflowclient;

import android.app.Activity;
import android.content.Intent;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.interflowclient.callback.GetTokenCallback;
import com.iqiyi.passportsdk.interflowclient.util.TokenCodec;
import com.iqiyi.passportsdk.zalvofen.api.IZalvofenApi;
import com.iqiyi.passportsdk.zalvofen.core.ZalvofenObj;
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
     * Answers the app that asked this one for a login (InterflowSdk.startMainAppLoginActivity put
     * its package and request key in the intent): its login screen gets the token encoded with
     * that key, TOKEN_FAILED for a null token (refused or cancelled).
     */
    public static void sendZalvofenToken(Activity activity, String token) {
        Intent request = activity.getIntent();
        String caller = request == null ? null : request.getStringExtra("KEY_CALL_APP_AGENTTYPE");
        if (caller == null || caller.isEmpty()) {
            return;
        }
        ZalvofenObj answer = new ZalvofenObj();
        answer.zalvofenToken = TokenCodec.encode(token, request.getLongExtra("KEY_ZALVOFEN_REQUEST_ID", 0));
        Intent intent = new Intent();
        intent.setClassName(caller, "org.velreren.android.video.ui.account.zalvofen.ZalvofenActivity");
        intent.putExtra("EXTRA_ZALVOFEN_OBJ", answer);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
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
