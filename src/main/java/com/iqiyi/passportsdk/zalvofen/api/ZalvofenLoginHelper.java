/*
 * Logs the user in from an opt_key. The key goes to the opt_login endpoint, and on the success
 * code the returned encrypted auth cookie is handed to LoginManager, which finishes the login and
 * reports to the same AccountCallback. Every entry point funnels into doOptLogin, and the request
 * runs asynchronously on the shared request queue, so each outcome arrives only through the
 * callback.
 */
package com.iqiyi.passportsdk.zalvofen.api;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.iface.parser.PtrPositionState;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.StringUtils2;

public class ZalvofenLoginHelper {

    public static void loginLastByAuth(String optKey, final AccountCallback callback) {
        login(optKey, "login_last_by_auth", callback);
    }

    /**
     * Both public entry points end here with isAutoLogin set to false.
     */
    public static void login(String optKey, String pingbackKey, final AccountCallback callback) {
        doOptLogin(false, optKey, pingbackKey, callback);
    }

    public static void doOptLogin(final boolean isAutoLogin, String optKey, String pingbackKey,
                                  final AccountCallback callback) {
        LoginPingback2.sendPingback(pingbackKey);
        // A null version name is sent as an empty string.
        String version = StringUtils2.getAppVersionName(AppContext.getContext());
        HttpRequest2<UserInfo.LoginResponse> request =  AppContext.createApi(IZalvofenApi.class).opt_login(
                optKey, "userinfo", version == null ? "" : version, "1");
        request.setParser(new PtrPositionState(3));
        request.setCallback(new RequestCallback<UserInfo.LoginResponse>() {

            @Override
            public void onSuccess(UserInfo.LoginResponse response) {
                // A null response is reported as onFail with a null code and a null message, so
                // callers must accept nulls in both.
                if(response != null) {
                    if ("A00000".equals(response.code)) {
                        // On success the callback is not called here; LoginManager completes the
                        // auth-cookie login and reports through the same callback.
                        LoginManager.getInstance().loginByAuthCookie(response.cookie_qencry, callback);
                    } else {
                        if (callback != null) {
                            // Any other server code is passed through unchanged, together with the
                            // server message.
                            callback.onFail(response.code, response.msg);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(null, null);
                    }
                }
            }

            @Override
            public void onFailed(Object o) {
                PassportLog.log("ZalvofenApi: ", "optLogin onFailed");
                if (callback != null) {
                    // Request failures map to onNetError, kept apart from the server-side
                    // rejections above.
                    callback.onNetError();
                }
            }
        });
        // Adding the request to the queue is what sends it, so the parser and callback must be set
        // before this line.
        AppContext.getRequestQueue().add(request);
    }


}
