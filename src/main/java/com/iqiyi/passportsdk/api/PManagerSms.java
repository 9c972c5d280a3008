/*
 * Wraps the SMS side of the passport API: fetching area codes, sending a verification SMS,
 * verifying it and logging in with it. areaCode caches the returned countries in countryList
 * through setCountryList, and sendSms later checks the requested area code against that cache
 * through isSupportArea. Calling areaCode first therefore lets unsupported codes be rejected
 * locally. Until a non-empty list is cached, every area code is accepted and the server decides.
 * Login results go through LoginObserver on the Android main thread, while the other calls report
 * through their own callbacks.
 */
package com.iqiyi.passportsdk.api;

import com.iqiyi.passportsdk.config.PAreas;
import com.iqiyi.passportsdk.config.PCountry;
import com.iqiyi.passportsdk.request.PCode;
import com.iqiyi.passportsdk.request.PRequest;
import com.iqiyi.passportsdk.request.api.PHttpComman;
import com.iqiyi.passportsdk.request.api.PHttpLogin;
import com.iqiyi.passportsdk.request.requestbody.PPostAreaCode;
import com.iqiyi.passportsdk.request.requestbody.PPostSmsAuthSend;
import com.iqiyi.passportsdk.request.requestbody.PPostSmsAuthVerify;
import com.iqiyi.passportsdk.request.requestbody.PPostSmsLogin;
import com.iqiyi.passportsdk.request.responsebody.IDoubleCallback;
import com.iqiyi.passportsdk.request.responsebody.IResponseCallback;
import com.iqiyi.passportsdk.request.responsebody.LoginObserver;
import com.iqiyi.passportsdk.request.responsebody.PResponse;
import com.iqiyi.passportsdk.utils.L;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public enum PManagerSms {
    INSTANCE();
    private static final String TAG = "PManagerSms";

    /**
     * Flattened countries from the latest area-code response; null until areaCode succeeds with
     * area data, and read only by isSupportArea.
     */
    private List<PCountry> countryList;
    private PResponse<PPostSmsLogin.PRespBody> smsResult;

    public interface ISmsCallback {
        void onResult(PResponse response);

        void onTrouble(PResponse response);

        void onFailed(Throwable e);
    }

    public interface IAreaCode {
        void onResult(PResponse<PPostAreaCode.PRespBody> response);

        void onFailed(Throwable e);
    }

    /**
     * 获取手机区号
     *
     * @param reqBody 请求体，为空时使用默认请求体
     */
    protected void areaCode(PPostAreaCode.PReqBody reqBody, final IAreaCode iAreaCode) {
        // A null body is replaced by a default one, so the request is still sent, unlike sendSms,
        // which drops a null body.
        if (reqBody == null) {
            L.error(TAG + ":areaCode", "Request body is null");
            reqBody = new PPostAreaCode.PReqBody();
        }
        PHttpComman.getAreaCode(reqBody).subscribe(new Observer<PResponse<PPostAreaCode.PRespBody>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(PResponse<PPostAreaCode.PRespBody> response) {
                // With no listener the response is neither checked nor cached, so countryList only
                // updates when a callback is supplied.
                if (iAreaCode != null) {
                    if (response == null) {
                        L.debug(TAG + ":areaCode", "Response is null");
                        iAreaCode.onFailed(new Throwable("Response is null"));
                        return;
                    }
                    // Cached before onResult, so a listener that calls sendSms from onResult
                    // already checks against the new list.
                    setCountryList(response);
                    iAreaCode.onResult(response);
                }
            }

            @Override
            public void onError(Throwable e) {
                L.error(TAG + ":areaCode", e.toString());
                if (iAreaCode != null) {
                    iAreaCode.onFailed(e);
                }
            }
        });
    }

    /**
     * Replaces the list on every call that carries area data, flattening all area groups into one list. For example,
     * groups of 3 and 2 countries give 5 entries. Zero groups give an empty list, which
     * isSupportArea treats as unknown.
     */
    private void setCountryList(PResponse<PPostAreaCode.PRespBody> response) {
        if (response.data == null || response.data.areas == null) {
            return;
        }
        countryList = new ArrayList<>();
        for (PAreas areas : response.data.areas) {
            countryList.addAll(areas.value);
        }
    }

    private boolean isSupportArea(String areacode) {
        // No cached list means areaCode has not succeeded yet; returning true lets the request
        // reach the server instead of rejecting every code.
        if (countryList == null || countryList.isEmpty()) {
            L.error(TAG + ":isSupportArea", "Country list is empty.");
            return true;
        }
        for (PCountry country : countryList) {
            // Exact string match after sendSms strips the plus sign: an input of "+86" is compared
            // as "86" and matches only an acode of exactly "86".
            if (country.acode.equals(areacode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 发送短信
     *
     * @param reqBody 参考PPostSmsAuthSend.PReqBody
     */
    protected void sendSms(PPostSmsAuthSend.PReqBody reqBody,
                                           IResponseCallback<PResponse<PPostSmsAuthSend.PRespBody>> responseCallback) {
        if (reqBody == null) {
            L.error(TAG + ":sendSms", "Request body is null");
            return;
        }
        // Removes every plus sign, so "+86" becomes "86" before signing and before the area check.
        reqBody.area_code = reqBody.area_code.replace("+", "");
        // Runs after the plus sign is stripped, so sign() sees the area code in the form that is
        // sent.
        reqBody.sign();
        if (!isSupportArea(reqBody.area_code)) {
            L.error(TAG + ":sendSms", "Do not support this area code.");
            if (responseCallback != null) {
                // A locally built P00402 response goes to onResult rather than onFailed, so
                // callers see the rejection as an ordinary result code and no request is made.
                PResponse response = new PResponse();
                response.code = PCode.P00402.getValue();
                response.msg = PCode.P00402.getMsg();
                responseCallback.onResult(response);
            }
            return;
        }
        new PRequest(PHttpLogin.sendSms(reqBody), responseCallback).doRequest();
    }

    /**
     * 验证短信
     *
     * @param reqBody 参照PPostSmsAuthVerify.PReqBody
     */
    @Deprecated
    protected void verifySms(PPostSmsAuthVerify.PReqBody reqBody) {
        // The outcome is only logged: no callback is taken, and a null body returns silently.
        if (reqBody == null) {
            L.debug(TAG + ":verifySms", "reqBody is null.");
            return;
        }
        PHttpLogin.verifySms(reqBody).subscribe(new Observer<PResponse<PPostSmsAuthVerify.PRespBody>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(PResponse<PPostSmsAuthVerify.PRespBody> response) {
                L.d(response.code);
            }

            @Override
            public void onError(Throwable e) {
                L.error(TAG + ":verifySms", e.toString());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 短信登录
     *
     * @param reqBody  参考PPostSmsLogin.PReqBody
     * @param callback 回调
     */
    protected void smsLogin(PPostSmsLogin.PReqBody reqBody
            , IDoubleCallback<PPostSmsLogin.PRespBody> callback) {
        // A null body returns without calling callback, so a caller waiting on it is never
        // notified.
        if (reqBody == null) {
            L.debug(TAG + ":smsLogin", "reqBody is null.");
            return;
        }
        // LoginObserver is given the callback and the response class PPostSmsLogin.PRespBody;
        // observeOn delivers its events on the Android main thread.
        PHttpLogin.smsLogin(reqBody).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginObserver(callback, PPostSmsLogin.PRespBody.class));
    }
}
