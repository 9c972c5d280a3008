/*
 * Sends the password recovery requests: one finds the password for an account with an auth code,
 * and two set a new password from a mobile, a code and a password through separate endpoints.
 * findPasswd hands its call to PRequest, while the two setters subscribe a LoginObserver on the
 * Android main thread.
 */
package com.iqiyi.passportsdk.api;

import com.iqiyi.passportsdk.request.PRequest;
import com.iqiyi.passportsdk.request.api.PHttpAccount;
import com.iqiyi.passportsdk.request.requestbody.PPostFindPasswd;
import com.iqiyi.passportsdk.request.requestbody.PPostSetPasswd;
import com.iqiyi.passportsdk.request.requestbody.PPostSetPasswdBySms;
import com.iqiyi.passportsdk.request.responsebody.IDoubleCallback;
import com.iqiyi.passportsdk.request.responsebody.IResponseCallback;
import com.iqiyi.passportsdk.request.responsebody.LoginObserver;
import com.iqiyi.passportsdk.request.responsebody.PResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class PManagerForgetPwd {

    private static final String TAG = "PManagerForgetPwd";

    /**
     * The arguments go into the request body unchanged; doRequest starts the call, and PRequest
     * delivers the result to listener.
     */
    protected static void findPasswd(String account, String auth_code, String sim_type, IResponseCallback<PResponse<PPostFindPasswd.PRespBody>> listener) {
        PPostFindPasswd.PReqBody reqBody = new PPostFindPasswd.PReqBody(account, auth_code, sim_type);
        PRequest<PPostFindPasswd.PRespBody> request = new PRequest<>(PHttpAccount.findPassword(reqBody), listener);
        request.doRequest();
    }

    protected static void setPasswd(String mobile, String code, String pass, IDoubleCallback<PPostSetPasswd.PRespBody> callback) {
        PPostSetPasswd.PReqBody reqBody = new PPostSetPasswd.PReqBody(mobile, code, pass);
        // observeOn(mainThread) makes the LoginObserver, and through it the callback, receive
        // events on the Android main thread.
        PHttpAccount.setPassword(reqBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginObserver<>(callback, PPostSetPasswd.PRespBody.class));
    }

    protected static void setPasswdBySms(String mobile, String code, String pass,
                                         IDoubleCallback<PPostSetPasswdBySms.PRespBody> callback) {
        PPostSetPasswdBySms.PReqBody reqBody = new PPostSetPasswdBySms.PReqBody(mobile, code, pass);
        // Same flow as setPasswd, but through the SMS endpoint with its own response class.
        PHttpAccount.setPasswordBySms(reqBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginObserver<>(callback, PPostSetPasswdBySms.PRespBody.class));
    }
}
