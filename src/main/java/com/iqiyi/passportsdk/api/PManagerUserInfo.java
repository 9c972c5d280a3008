/*
 * Fetches the signed-in user's profile and keeps Passport's session state in step with it.
 * afterLogin stores the auth cookie, starts SSO login, then runs the shared userInfo stream;
 * requestUserInfo runs the same stream for a caller that wants raw JSON. userInfo parses the raw
 * body in changeType, which updates Passport and the static userInfo JSON before anything
 * downstream sees the response. afterLogin's renew step and observer then run on the main thread.
 */
package com.iqiyi.passportsdk.api;

import android.text.TextUtils;

import com.iqiyi.passportsdk.request.PCode;
import com.iqiyi.passportsdk.request.api.PHttpComman;
import com.iqiyi.passportsdk.request.requestbody.PPostUserInfo;
import com.iqiyi.passportsdk.request.responsebody.IDoubleCallback;
import com.iqiyi.passportsdk.request.responsebody.IResponseCallback;
import com.iqiyi.passportsdk.request.responsebody.PResponse;
import com.iqiyi.passportsdk.utils.AnalyseResponseBodyUtils;
import com.iqiyi.passportsdk.utils.L;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

/**
 * 获取用户信息
 */

public class PManagerUserInfo {
    private static final String TAG = "PManagerUserInfo";
    /**
     * Raw JSON of the last A00000 user-info response; afterLogin passes it as the second argument
     * of onResult. It is static, so it persists across calls and keeps its old value when a later
     * request fails.
     */
    private static String userInfo;

    /**
     * 用户登录之后的操作：设置authcookie、sso登录并获取用户信息
     */
    protected static void afterLogin(String authCookie, String expiredTime,
                                     final IDoubleCallback<PPostUserInfo.PRespBody> callback) {
        // An empty cookie returns without calling callback.
        if (TextUtils.isEmpty(authCookie)) {
            return;
        }
        Passport.INSTANCE.setAuthCookie(authCookie);
        PManagerCookie.ssoLogin(authCookie);
        // doOnNext(renew()) runs before the observer's onNext, so Passport is renewed with the uid
        // before the callback sees the response.
        userInfo(authCookie, expiredTime, null).doOnNext(renew()).subscribe(new Observer<PResponse<PPostUserInfo.PRespBody>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(PResponse<PPostUserInfo.PRespBody> response) {
                if (callback != null) {
                    callback.onResult(response, userInfo);
                }
            }

            @Override
            public void onError(Throwable e) {
                L.error(TAG, e.toString());
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
        });
    }

    private static Consumer renew() {
        return new Consumer<PResponse<PPostUserInfo.PRespBody>>() {
            @Override
            public void accept(PResponse<PPostUserInfo.PRespBody> response) throws Exception {
                // Only A00000 renews; other codes pass through untouched.
                if (response.code.equals(PCode.A00000.getValue())) {
                    L.debug(TAG, "renew: " + response.data.userinfo.uid);
                    Passport.INSTANCE.renew(response.data.userinfo.uid);
                }
            }
        };
    }

    /**
     * 从服务器获取用户的详细信息
     */
    protected static void requestUserInfo(String authCookie, String expiredTime,
                                          final IResponseCallback<String> callback) {
        // The JSON reaches callback inside changeType, so onNext here has nothing left to do; only
        // errors are reported from this observer.
        userInfo(authCookie, expiredTime, callback).subscribe(new Observer<PResponse<PPostUserInfo.PRespBody>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(PResponse<PPostUserInfo.PRespBody> response) {
            }

            @Override
            public void onError(Throwable e) {
                L.error(TAG, e.toString());
                if (callback != null) {
                    callback.onFailed(e);
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private static Observable userInfo(String authCookie, String expiredTime, IResponseCallback<String> callback) {
        // observeOn comes after flatMap, so changeType, including the onResult call
        // requestUserInfo relies on, runs on the thread the request emits on, not on the main
        // thread.
        return PHttpComman.getUserInfo(new PPostUserInfo.PReqBody(authCookie, expiredTime))
                .flatMap(changeType(callback))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static Function<ResponseBody, Observable<PResponse<PPostUserInfo.PRespBody>>> changeType(IResponseCallback<String> callback) {
        return new Function<ResponseBody, Observable<PResponse<PPostUserInfo.PRespBody>>>() {
            @Override
            public Observable<PResponse<PPostUserInfo.PRespBody>> apply(ResponseBody responseBody) throws Exception {
                if (responseBody == null) {
                    return Observable.error(new NullPointerException("ResponseBody is null."));
                }
                // string() reads the body once; the same json is then used for parsing, storage
                // and the callback.
                String json = responseBody.string();
                PResponse<PPostUserInfo.PRespBody> response = AnalyseResponseBodyUtils.analyseResponseBody(json, PPostUserInfo.PRespBody.class);
                if (response == null) {
                    return Observable.error(new NullPointerException("UserInfo analyse failed:" + json));
                }
                // A00000 stores the user info and raw JSON; A00001 logs out. Any other code
                // changes no state, but the callback still gets the json and the response is still
                // emitted.
                if (response.code.equals(PCode.A00000.getValue())) {
                    Passport.INSTANCE.setUserInfo(response.data.userinfo);
                    userInfo = json;
                } else if (response.code.equals(PCode.A00001.getValue())) {
                    Passport.INSTANCE.logout(null);
                }
                if (callback != null) {
                    callback.onResult(json);
                }
                return Observable.just(response);
            }
        };
    }
}
