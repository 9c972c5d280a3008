/*
 * Keeps the login cookie fresh and tells the app about login changes through package-scoped
 * broadcasts. renewAuth chains four steps: isTimeToRenew decides whether a renew is due, getDfp
 * turns the a_2 callback into a string, renew posts that string in a signed request, and
 * webAuthRenew broadcasts RENEW. The stored uid and last renew date are read through PrefUtils
 * with the context that renewAuth captures, so the check must only run inside renewAuth's chain.
 * sendWeb, loginRenew and ssoLogin are consumers and helpers for login response streams: they
 * store the cookie, pass the uid to Passport.renew and broadcast LOGIN.
 */
package com.iqiyi.passportsdk.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iqiyi.passportsdk.prefs.PrefUtils;
import com.iqiyi.passportsdk.request.api.PHttpLogin;
import com.iqiyi.passportsdk.request.requestbody.PPostAuthRenew;
import com.iqiyi.passportsdk.request.requestbody.PPostTokenLogin;
import com.iqiyi.passportsdk.request.responsebody.PResponse;
import com.iqiyi.passportsdk.utils.L;
import com.iqiyi.security.fingerprint.a_2;
import com.iqiyi.security.fingerprint.b.a;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public enum PManagerCookie {
    INSTANCE;

    private static final String TAG = "PManagerCookie";

    private String storeUid;

    /**
     * Set at the start of each renewAuth and read by isTimeToRenew; held weakly so this enum
     * singleton does not keep a context alive.
     */
    private WeakReference<Context> contextReference;

    /**
     * Day-level format, so two times on the same calendar day parse to equal dates; it is used
     * only inside the synchronized block of isTimeToRenew, since SimpleDateFormat is not
     * thread-safe.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 一天更新一次token
     *
     * @param uid : uid.
     */
    protected void renewAuth(String uid) {
        // The context is captured before the chain is built because the check reads it on the io
        // thread. A false decision maps to an empty string, which renew() turns into a bare
        // PResponse without a request, so a skipped renew still ends in onNext. With no observeOn,
        // the logging runs on whichever thread emits.
        contextReference = new WeakReference<>(Passport.INSTANCE.getAppContext());

        isTimeToRenew(uid)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Boolean b) throws Exception {
                        if (b) {
                            return getDfp();
                        }
                        return Observable.just("");
                    }
                })
                .flatMap(renew())
                .doOnNext(webAuthRenew())
                .subscribe(new Observer<PResponse<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PResponse<String> response) {
                        L.debug(TAG + ":renewAuth", response.code + ":" + response.msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.error(TAG + ":renewAuth", e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * No renew when authcookie or uid is empty.
     * Renew when:
     * 1.uid is not stored or changed.
     * 2.renewDate is empty or before today.
     *
     * @param uid : uid.
     * @return is to renew.
     */
    private Observable<Boolean> isTimeToRenew(final String uid) {
        // No auth cookie or an empty uid gives false before any preference is read. A missing or
        // different stored uid, a missing date, or a stored date before today gives true and
        // stores today. Example: the same uid with yesterday stored gives true, and a second call
        // that day gives false. The date is written as soon as true is emitted, so a failed
        // request is not retried that day.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                if (!WhiteBoxUtils.hasAuthCookie()) {
                    L.debug(TAG, "authCookie is null.");
                    emitter.onNext(false);
                    return;
                }

                if (TextUtils.isEmpty(uid)) {
                    L.debug(TAG, "uid is null.");
                    emitter.onNext(false);
                    return;
                }

                // Locks on the enum instance, so two overlapping renewAuth calls cannot both read
                // the old date and both emit true.
                synchronized (PManagerCookie.this) {
                    long todayMillis = System.currentTimeMillis();
                    String today = sdf.format(new Date(todayMillis));

                    storeUid = PrefUtils.getUid(contextReference.get());
                    if (TextUtils.isEmpty(storeUid) || !uid.equals(storeUid)) { // 没有记录uid 或 和真实的uid不同
                        L.debug(TAG, "First renew.");
                        emitter.onNext(true);

                        PrefUtils.setUid(contextReference.get(), uid);
                        PrefUtils.setRenewDate(contextReference.get(), today);
                        return;
                    }

                    String renewDate = PrefUtils.getRenewDate(contextReference.get());
                    if (TextUtils.isEmpty(renewDate)) {
                        L.debug(TAG, "First date's renew.");
                        emitter.onNext(true);

                        PrefUtils.setRenewDate(contextReference.get(), today);
                        return;
                    }

                    // A stored date later than today, as after a clock change, falls to the false
                    // branch.
                    if (sdf.parse(renewDate).before(sdf.parse(today))) {
                        L.debug(TAG, "Renew in new day.");
                        emitter.onNext(true);

                        PrefUtils.setRenewDate(contextReference.get(), today);
                    } else {
                        L.debug(TAG, "Has renewed.");
                        emitter.onNext(false);
                    }
                }
            }
        });
    }

    /**
     * onSuccess emits the received string; onFailed emits an error carrying the failure text,
     * which ends renewAuth's chain in onError.
     */
    private static Observable<String> getDfp() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                a_2.a().a(Passport.INSTANCE.getAppContext(), new a() {
                    @Override
                    public void onSuccess(String s) {
                        L.debug(TAG, "Success in dfp.");
                        e.onNext(s);
                    }

                    @Override
                    public void onFailed(String s) {
                        L.error("Failed in dfp", s);
                        e.onError(new Throwable(s));
                    }
                });
            }
        });
    }

    /**
     * An empty string means no renew is due. Otherwise sign() runs after dfp is set and before the
     * body goes to PHttpLogin.renew.
     */
    private static Function<String, ObservableSource<PResponse>> renew() {
        return new Function<String, ObservableSource<PResponse>>() {
            @Override
            public ObservableSource<PResponse> apply(String s) throws Exception {
                if (TextUtils.isEmpty(s)) {
                    return Observable.just(new PResponse());
                }

                PPostAuthRenew.PReqBody rb = new PPostAuthRenew.PReqBody();
                rb.dfp = s;
                rb.sign();
                return PHttpLogin.renew(rb);
            }
        };
    }

    /**
     * The broadcast goes out only for a non-null response with a non-empty code. setPackage limits
     * it to this app's receivers, and as a doOnNext step it lets the response pass on either way.
     */
    private static Consumer webAuthRenew() {
        return new Consumer<PResponse<String>>() {
            @Override
            public void accept(PResponse<String> response) throws Exception {
                if (response == null || TextUtils.isEmpty(response.code)) {
                    return;
                }

                L.debug(TAG, "Has sent broadcast to web.");
                Intent intent = new Intent("com.iqiyi.passportsdk.action.RENEW");
                intent.setPackage(Passport.INSTANCE.getAppContext().getPackageName());
                Passport.INSTANCE.getAppContext().sendBroadcast(intent);
            }
        };
    }

    /* ---------------------------------- 二维码/手机号登录  ---------------------------------- */
    /**
     * 手机号/二维码登录后，保存authcookie并发送登录广播.
     */
    protected static Consumer sendWeb() {
        // Does nothing without a non-empty authcookie. The cookie is stored before LOGIN is
        // broadcast, so receivers run after the store. Unlike PManagerQRCode's sendWeb, this one
        // ignores the SSO setting.
        return new Consumer<PResponse<PPostTokenLogin.PRespBody>>() {
            @Override
            public void accept(PResponse<PPostTokenLogin.PRespBody> tokenLoginPResponse) throws Exception {
                if (tokenLoginPResponse == null || tokenLoginPResponse.data == null
                        || TextUtils.isEmpty(tokenLoginPResponse.data.authcookie)) {
                    return;
                }

                L.debug(TAG + ":checkLogin", tokenLoginPResponse.code + ":" + tokenLoginPResponse.msg);
                Context context = Passport.INSTANCE.getAppContext();
                Passport.INSTANCE.setAuthCookie(tokenLoginPResponse.data.authcookie);

                Intent intent = new Intent("com.iqiyi.passportsdk.action.LOGIN");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        };
    }

    /**
     * Skips when the response, its data or its userinfo is null, so only responses with user info
     * reach Passport.renew.
     */
    protected static Consumer loginRenew() {
        return new Consumer<PResponse<PPostTokenLogin.PRespBody>>() {
            @Override
            public void accept(PResponse<PPostTokenLogin.PRespBody> pRespBodyPResponse) throws Exception {
                if (pRespBodyPResponse == null || pRespBodyPResponse.data == null
                        || pRespBodyPResponse.data.userinfo == null) {
                    return;
                }

                L.debug(TAG, "renew: " + pRespBodyPResponse.data.userinfo.uid);
                Passport.INSTANCE.renew(pRespBodyPResponse.data.userinfo.uid);
            }
        };
    }

    /**
     * 登录同步：SSO开启时发送登录广播.
     */
    protected static void ssoLogin(String authCookie) {
        // Broadcasts only when the configs enable SSO; it stores nothing itself, so callers such
        // as PManagerQRCode.sendWeb store the cookie first.
        boolean enableSSO = Passport.INSTANCE.configs().getEnableSSO();
        if (!enableSSO) {
            L.d(TAG, "Unable sso.");
            return;
        }

        Context context = Passport.INSTANCE.getAppContext();
        Intent intent = new Intent("com.iqiyi.passportsdk.action.LOGIN");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
