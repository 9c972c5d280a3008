/*
 * Maps each account operation to its passport path and posts the request body's toMap() fields
 * through PRequest. findPassword and realNameValidate parse the answer into a PResponse of their
 * response-body class; every other method returns the raw ResponseBody, which the caller must read
 * itself. Nothing is sent until the returned observable is subscribed, and each subscription sends
 * the request again.
 */
package com.iqiyi.passportsdk.request.api;

import com.iqiyi.passportsdk.request.PRequest;
import com.iqiyi.passportsdk.request.requestbody.*;
import com.iqiyi.passportsdk.request.responsebody.PResponse;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

/**
 * Account requests (password, binding, real-name) of the api.Passport layer.
 */
public class PHttpAccount {

    public static Observable<PResponse<PPostFindPasswd.PRespBody>> findPassword(PPostFindPasswd.PReqBody reqBody) {
        return PRequest.postFor("apis/user/find_password.action", reqBody.toMap(), PPostFindPasswd.PRespBody.class);
    }

    /**
     * The raw body can be read only once; string() consumes and closes it.
     */
    public static Observable<ResponseBody> setPassword(PPostSetPasswd.PReqBody reqBody) {
        return PRequest.post("apis/user/set_password.action", reqBody.toMap());
    }

    public static Observable<ResponseBody> setPasswordBySms(PPostSetPasswdBySms.PReqBody reqBody) {
        return PRequest.post("apis/user/set_password_by_sms.action", reqBody.toMap());
    }

    public static Observable<ResponseBody> directBind(PPostDirectBindPhone.PReqBody reqBody) {
        return PRequest.post("apis/phone/direct_bind.action", reqBody.toMap());
    }

    public static Observable<PResponse<PPostRealNameVerify.PRespBody>> realNameValidate(PPostRealNameVerify.PReqBody reqBody) {
        return PRequest.postFor("apis/user/real_name_verify.action", reqBody.toMap(), PPostRealNameVerify.PRespBody.class);
    }

    /**
     * The four real-name account calls take the same body class and differ only in the path they
     * post to.
     */
    public static Observable<ResponseBody> realBindAccount(PPostRealVerifyAccount.PReqBody reqBody) {
        return PRequest.post("apis/user/real_bind.action", reqBody.toMap());
    }

    public static Observable<ResponseBody> realSwitchAccount(PPostRealVerifyAccount.PReqBody reqBody) {
        return PRequest.post("apis/user/real_switch.action", reqBody.toMap());
    }

    public static Observable<ResponseBody> realVerifyAccount(PPostRealVerifyAccount.PReqBody reqBody) {
        return PRequest.post("apis/user/real_verify.action", reqBody.toMap());
    }

    public static Observable<ResponseBody> realRegisterAccount(PPostRealVerifyAccount.PReqBody reqBody) {
        return PRequest.post("apis/user/real_register.action", reqBody.toMap());
    }
}
