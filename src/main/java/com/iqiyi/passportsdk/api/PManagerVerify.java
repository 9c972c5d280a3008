/*
 * Groups the real-name and environment verification requests. envByPhone and envByEmail validate
 * their input, build a PPostEnvironmentVerify body with the step as a string, and share
 * environmentCheck. environmentCheck delivers results on the main thread through an
 * IResponseCallback. realNameVerify follows the same observer pattern against PHttpAccount.
 * realVerify picks one of four account endpoints by PRealVerifyType and hands the stream to
 * LoginObserver, so those results arrive through IDoubleCallback instead.
 */
package com.iqiyi.passportsdk.api;

import android.text.TextUtils;

import com.iqiyi.passportsdk.request.api.PHttpAccount;
import com.iqiyi.passportsdk.request.api.PHttpUnsubcribe;
import com.iqiyi.passportsdk.request.requestbody.PPostEnvironmentVerify;
import com.iqiyi.passportsdk.request.requestbody.PPostRealNameVerify;
import com.iqiyi.passportsdk.request.requestbody.PPostRealVerifyAccount;
import com.iqiyi.passportsdk.request.responsebody.IDoubleCallback;
import com.iqiyi.passportsdk.request.responsebody.IResponseCallback;
import com.iqiyi.passportsdk.request.responsebody.LoginObserver;
import com.iqiyi.passportsdk.request.responsebody.PResponse;
import com.iqiyi.passportsdk.utils.L;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * 实名认证接口管理类
 */

public enum PManagerVerify {
    INSTANCE();
    private static final String TAG = "PManagerVerify";

    private PResponse<PPostRealVerifyAccount.PRespBody> verifyResponse;

    protected static void envByPhone(String phoneNumber, String areaCode, String token,
                                     int step, IResponseCallback<PResponse<PPostEnvironmentVerify.PRespBody>> callback) {
        // Both phone and area code are required; the token is passed through unchecked, and a
        // failure goes to onFailed without any request being made.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(areaCode)) {
            L.error(TAG + ":envByPhone", "Arguments can not be null.");
            if (callback != null) {
                callback.onFailed(new NullPointerException("Arguments can not be null."));
            }
            return;
        }
        // The phone flow sends null for the email field; a step of 2, for example, is sent as "2".
        PPostEnvironmentVerify.PReqBody body = new PPostEnvironmentVerify.PReqBody(
                phoneNumber, areaCode, null, String.valueOf(step), token);
        environmentCheck(body, callback);
    }

    protected static void envByEmail(String email, String token,
                                     int step, IResponseCallback<PResponse<PPostEnvironmentVerify.PRespBody>> callback) {
        // Only the email is checked; the token may be empty.
        if (TextUtils.isEmpty(email)) {
            L.error(TAG + ":envByEmail", "Arguments can not be null.");
            if (callback != null) {
                callback.onFailed(new NullPointerException("Arguments can not be null."));
            }
            return;
        }
        // The email flow fills phone and area code with empty strings, while the phone flow sends
        // a null email, so the two bodies fill their unused fields differently.
        PPostEnvironmentVerify.PReqBody body = new PPostEnvironmentVerify.PReqBody(
                "", "", email, String.valueOf(step), token);
        environmentCheck(body, callback);
    }

    private static void environmentCheck(PPostEnvironmentVerify.PReqBody body,
                                         final IResponseCallback<PResponse<PPostEnvironmentVerify.PRespBody>> cb) {
        // Results are moved to the main thread before the observer below runs.
        PHttpUnsubcribe.environmentCheck(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PResponse<PPostEnvironmentVerify.PRespBody>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(PResponse<PPostEnvironmentVerify.PRespBody> response) {
                        // A null response is turned into a NullPointerException for onFailed
                        // instead of passing null to onResult.
                        if (response == null) {
                            L.error(TAG + ":environmentCheck", "Environment request has returned a null object.");
                            cb.onFailed(new NullPointerException("Environment request has returned a null object."));
                            return;
                        }
                        if (cb != null) {
                            cb.onResult(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.error(TAG + ":environmentCheck", e.toString());
                        if (cb != null) {
                            cb.onFailed(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    protected static void realNameVerify(PPostRealNameVerify.PReqBody body,
                                         final IResponseCallback<PResponse<PPostRealNameVerify.PRespBody>> cb) {
        // Same shape as environmentCheck, against PHttpAccount.realNameValidate.
        PHttpAccount.realNameValidate(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PResponse<PPostRealNameVerify.PRespBody>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(PResponse<PPostRealNameVerify.PRespBody> response) {
                        // A null response becomes onFailed with a NullPointerException, matching
                        // environmentCheck.
                        if (response == null) {
                            L.error(TAG + ":realNameVerify", "RealNameValidate request has returned a null object.");
                            cb.onFailed(new NullPointerException("RealNameValidate request has returned a null object."));
                            return;
                        }
                        if (cb != null) {
                            cb.onResult(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.error(TAG + ":realNameVerify", e.toString());
                        if (cb != null) {
                            cb.onFailed(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Selects the endpoint that getRealVerify calls; all four values go through realVerify with
     * the same request body.
     */
    public enum PRealVerifyType {
        Bind,
        Switch,
        Verify,
        Register
    }

    private static Observable getRealVerify(PRealVerifyType type, PPostRealVerifyAccount.PReqBody reqBody) {
        // Each value maps to its own PHttpAccount method. Verify and the default both use
        // realVerifyAccount, so a value added to the enum without a case here is sent as a
        // verification.
        switch (type) {
            case Bind:
                return PHttpAccount.realBindAccount(reqBody);
            case Switch:
                return PHttpAccount.realSwitchAccount(reqBody);
            case Verify:
                return PHttpAccount.realVerifyAccount(reqBody);
            case Register:
                return PHttpAccount.realRegisterAccount(reqBody);
            default:
                return PHttpAccount.realVerifyAccount(reqBody);
        }
    }

    /**
     * 实名认证
     *
     * @param type     请求的类型
     * @param reqBody  请求body
     * @param callback 回调
     */
    protected static void realVerify(PRealVerifyType type, PPostRealVerifyAccount.PReqBody reqBody,
                                     IDoubleCallback<PPostRealVerifyAccount.PRespBody> callback) {
        // LoginObserver is given PPostRealVerifyAccount.PRespBody whichever endpoint was chosen,
        // so all four endpoints are read as that type.
        getRealVerify(type, reqBody).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginObserver(callback, PPostRealVerifyAccount.PRespBody.class));
    }

}
