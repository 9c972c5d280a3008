/*
 * Logs the user out by sending the logout request. On a response it broadcasts LOGOUT inside this
 * app, clears the auth cookie, and then reports on the main thread to the caller's ILogout and to
 * the logout callback registered on PassportClient. On an error neither side effect runs, so the
 * cookie is kept and both listeners get the error.
 */
package com.iqiyi.passportsdk.api;

import android.content.Intent;

import com.iqiyi.passportsdk.request.api.PHttpLogin;
import com.iqiyi.passportsdk.request.requestbody.PPostLogout;
import com.iqiyi.passportsdk.request.responsebody.PResponse;
import com.iqiyi.passportsdk.utils.L;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class PManagerLogout {

    private static final String TAG = "PManagerLogout";

    /**
     * 退出登录.
     * @param logoutListen : 退出结果回调.
     */
    protected static void goLogout(final ILogout logoutListen) {
        // Both doOnNext steps run before observeOn, on the thread that delivers the response, and
        // they run for every response whatever its code; the broadcast goes out before the cookie
        // is cleared. Either listener may be null and is then skipped.
        logout()
                .doOnNext(logoutWeb())
                .doOnNext(unregisterAuth())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PResponse<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PResponse<String> response) {
                        L.debug(TAG + ":logout", response.code + ":" + response.msg);
                        if (logoutListen != null) {
                            logoutListen.onLogout(response);
                        }

                        if (PassportClient.INSTANCE.getLogoutCallback() != null) {
                            PassportClient.INSTANCE.getLogoutCallback().onResult(response.code);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.error(TAG + ":goLogout", e.toString());
                        if (logoutListen != null) {
                            logoutListen.onError(e);
                        }

                        if (PassportClient.INSTANCE.getLogoutCallback() != null) {
                            PassportClient.INSTANCE.getLogoutCallback().onFailed(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }});
    }

    /**
     * 退出登录请求.
     */
    protected static Observable logout() {
        // Builds a default logout body and returns PHttpLogin's stream as it is.
        PPostLogout.PReqBody reqBody = new PPostLogout.PReqBody();
        return PHttpLogin.logout(reqBody);
    }

    /**
     * 在本app内发送登出广播.
     */
    protected static Consumer logoutWeb() {
        return new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                L.debug(TAG, "logoutWeb");
                Intent intent = new Intent("com.iqiyi.passportsdk.action.LOGOUT");
                intent.setPackage(Passport.INSTANCE.getAppContext().getPackageName());
                Passport.INSTANCE.getAppContext().sendBroadcast(intent);
            }
        };
    }

    /**
     * 销毁本app的authcookie.
     */
    protected static Consumer unregisterAuth() {
        // Clears the cookie in two places: Passport's copy, set to an empty string, and the one in
        // WhiteBoxUtils, whose hasAuthCookie gates PManagerCookie's daily renew.
        return new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                L.debug(TAG, "unregisterAuth");
                Passport.INSTANCE.setAuthCookie("");
                WhiteBoxUtils.deleteAuthCookie();
            }
        };
    }

    /**
     * Both methods are called on the main thread, after goLogout's observeOn.
     */
    public interface ILogout {
        void onLogout(PResponse<String> response);
        void onError(Throwable throwable);
    }
}
