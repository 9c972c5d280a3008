/*
 * Drives QR code login. generateToken fetches a token and reports it on the main thread,
 * checkLogin asks once whether the token has logged in, and startPollingCheck repeats checkLogin
 * on a timer until stopPollingCheck disposes it. Each check passes its response through
 * analyseResponseBody, which keeps the raw text and parses it with Gson. Then sendWeb stores the
 * authcookie and triggers the SSO broadcast, and renew passes the uid to Passport, before
 * ITokenLogin hears whether a cookie came back. The poll handle lives in the disposable field, so
 * one INSTANCE runs at most one poll.
 */
package com.iqiyi.passportsdk.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.iqiyi.passportsdk.request.api.PHttpQRCode;
import com.iqiyi.passportsdk.request.requestbody.PPostTokenGen;
import com.iqiyi.passportsdk.request.requestbody.PPostTokenLogin;
import com.iqiyi.passportsdk.request.responsebody.PResponse;
import com.iqiyi.passportsdk.utils.L;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.ParameterizedType;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public enum PManagerQRCode {
    INSTANCE;

    private static final String TAG = "PManagerQRCode";
    /**
     * Set in onSubscribe and cleared by stopPollingCheck; null means no poll is running.
     */
    private Disposable disposable;
    private String response;
    /**
     * Lower bound for the polling interval, in milliseconds.
     */
    final private int default_interval = 1000;

    /**
     * 生成二维码token，回调在主线程.
     * @param reqBody : Request body in generateQRCode.
     */
    protected void generateToken(final PPostTokenGen.PReqBody reqBody, IGenerateToken tokenEvent) {
        // A null body is replaced by a default PPostTokenGen body, so callers may pass null.
        PPostTokenGen.PReqBody param;
        if (reqBody == null) {
            param = new PPostTokenGen.PReqBody();
        } else {
            param = reqBody;
        }

        PHttpQRCode.generateQRCode(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PResponse<PPostTokenGen.PRespBody>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PResponse<PPostTokenGen.PRespBody> response) {
                        if (tokenEvent != null) {
                            // A null response becomes onError, so onResult only sees non-null
                            // responses; with a null tokenEvent nothing is logged or reported.
                            if (response == null) {
                                L.error(TAG + ":generateQRCode", "generateToken: Response is null.");
                                tokenEvent.onError(new Throwable("Response is null."));
                            } else {
                                L.debug(TAG + ":generateQRCode", response.code + ":" + response.msg);
                                tokenEvent.onResult(response);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.error(e.toString());
                        if (tokenEvent != null) {
                            tokenEvent.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 二维码扫描结果校验.
     * <font color="#FF6600">!!!Callback on different thread.</font>
     *
     * @param reqBody    token参数.
     * @param tokenLogin 二维码登录回调
     */
    protected void checkLogin(final PPostTokenLogin.PReqBody reqBody, ITokenLogin tokenLogin) {
        // With no observeOn, onLogin and onFailure run on the delivering thread, not the main
        // thread. The time value tags the log lines so that overlapping checks from the poll can
        // be told apart.
        final long time = System.currentTimeMillis();
        // Holds the raw text of this check's own response.
        final String[] raw = new String[1];
        // sendWeb and renew run in doOnNext before the observer, so when onLogin reports true the
        // cookie is already stored and Passport.renew has already been called.
        PHttpQRCode.checkLogin(reqBody)
                .flatMap(analyseResponseBody(tokenLogin, raw))
                .doOnNext(sendWeb())
                .doOnNext(renew())
                .subscribe(new Observer<PResponse<PPostTokenLogin.PRespBody>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PResponse<PPostTokenLogin.PRespBody> response) {
                        L.debug(TAG + ":checkLogin_" + time, response.code + ":" + response.msg);
                        if (tokenLogin != null && response != null) {
                            // Uses the same test that sendWeb uses to store the cookie. Any other
                            // response, including error codes, reports false together with its raw
                            // text.
                            boolean isLogin = false;
                            if (response.data != null && !TextUtils.isEmpty(response.data.authcookie)) {
                                isLogin = true;
                            }

                            // The raw text comes from the holder filled in analyseResponseBody
                            // for this check alone.
                            tokenLogin.onLogin(isLogin, raw[0]);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.error(TAG + ":check_" + time, e.toString());
                        if (tokenLogin != null) {
                            tokenLogin.onFailure(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private Function<ResponseBody, ObservableSource<PResponse<PPostTokenLogin.PRespBody>>>
    analyseResponseBody(final ITokenLogin login, final String[] raw) {
        return new Function<ResponseBody, ObservableSource<PResponse<PPostTokenLogin.PRespBody>>>() {
            @Override
            public ObservableSource<PResponse<PPostTokenLogin.PRespBody>> apply(ResponseBody responseBody) throws Exception {
                L.debug(TAG, "analyseResponseBody");
                // An OkHttp body can be read only once, so its text is kept for both the raw
                // holder and Gson.
                final String text = responseBody.string();
                raw[0] = text;
                response = text;
                PResponse<PPostTokenLogin.PRespBody> body = new PResponse<>();
                Gson gson = new Gson();
                // Gson needs the full generic type here; with only the raw PResponse class, data
                // would not be parsed as a PRespBody.
                ParameterizedType type = PResponse.type(body.getClass(), PPostTokenLogin.PRespBody.class);
                PResponse<PPostTokenLogin.PRespBody> t = gson.fromJson(text, type);
                return Observable.just(t);
            }
        };
    }

    /**
     * Responses without data or a cookie pass through untouched; otherwise the cookie is stored
     * and then ssoLogin broadcasts LOGIN only if SSO is enabled.
     */
    private Consumer sendWeb() {
        return new Consumer<PResponse<PPostTokenLogin.PRespBody>>() {
            @Override
            public void accept(PResponse<PPostTokenLogin.PRespBody> tokenLoginPResponse) throws Exception {
                if (tokenLoginPResponse == null || tokenLoginPResponse.data == null
                        || TextUtils.isEmpty(tokenLoginPResponse.data.authcookie)) {
                    return;
                }

                L.debug(TAG + ":checkLogin", tokenLoginPResponse.code + ":" + tokenLoginPResponse.msg);
                Passport.INSTANCE.setAuthCookie(tokenLoginPResponse.data.authcookie);
                String authCookie = tokenLoginPResponse.data.authcookie;
                PManagerCookie.ssoLogin(authCookie);
            }
        };
    }

    /**
     * Same as PManagerCookie.loginRenew: the uid reaches Passport.renew only when the response,
     * its data and its userinfo are all present.
     */
    private Consumer renew() {
        return new Consumer<PResponse<PPostTokenLogin.PRespBody>>() {
            @Override
            public void accept(PResponse<PPostTokenLogin.PRespBody> pRespBodyPResponse) throws Exception {
                if (pRespBodyPResponse == null || pRespBodyPResponse.data == null
                        || pRespBodyPResponse.data.userinfo == null) {
                    return;
                }

                L.debug(TAG, "renew: "+ pRespBodyPResponse.data.userinfo.uid);
                Passport.INSTANCE.renew(pRespBodyPResponse.data.userinfo.uid);
            }
        };
    }

    /**
     * 二维码校验登录结果回调.
     */
    public interface ITokenLogin {
        /**
         * 登录结果回调.
         *
         * @param isLogin  是否已获取authcookie.
         * @param response 原始响应数据.
         */
        void onLogin(boolean isLogin, String response);

        /**
         * 失败回调.
         */
        void onFailure(Throwable e);
    }

    /**
     * 获取二维码结果回调.
     */
    public interface IGenerateToken {
        /**
         * 响应数据回调.
         * @param response : response body.
         */
        void onResult(PResponse<PPostTokenGen.PRespBody> response);

        /**
         * 失败回调.
         */
        void onError(Throwable throwable);
    }

    /**
     * 轮询检查登录结果.
     *
     * @param reqBody
     * @param interval : 轮询间隔(毫秒)，最小1000.
     */
    protected void startPollingCheck(final PPostTokenLogin.PReqBody reqBody, final ITokenLogin tokenLogin, int interval) {
        // Starting again replaces the running poll instead of adding a second one.
        if (disposable != null) {
            stopPollingCheck();
        }

        L.debug(TAG, "startPollingCheck");

        // Example: 500 becomes 1000, while 3000 stays 3000.
        if (interval < default_interval) {
            interval = default_interval;
        }

        // The first tick comes one interval after subscribing. Observable.interval emits on the
        // computation scheduler by default, so subscribeOn(io) does not move the ticks. Each tick
        // starts its own checkLogin without waiting for the previous one, so slow replies can
        // overlap, and polling goes on after a login until stopPollingCheck is called.
        Observable.interval(interval, interval, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that stopPollingCheck can cancel the timer later.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Every tick reuses the same reqBody and listener, so tokenLogin hears
                        // once per completed check.
                        PManagerQRCode.this.checkLogin(reqBody, tokenLogin);
                    }

                    /**
                     * onError下，轮询停止.
                     */
                    @Override
                    public void onError(Throwable e) {
                        L.error("startPollingCheck", e.toString());
                        stopPollingCheck();
                        if (tokenLogin != null) {
                            tokenLogin.onFailure(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 停止轮询.
     */
    protected void stopPollingCheck() {
        // The null check makes repeated calls harmless, and resetting to null tells the next
        // startPollingCheck that nothing is running.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
            L.debug(TAG, "stopPollingCheck");
        }
    }
}
