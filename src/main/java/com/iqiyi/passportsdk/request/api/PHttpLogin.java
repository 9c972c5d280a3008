/*
 * Maps login, SMS, logout, renew and token operations to passport paths through PRequest. The
 * login calls return the raw answer body, while the SMS, logout, renew and authGen calls parse it
 * into a PResponse. Each observable is cold: the request is sent only on subscription.
 */
package com.iqiyi.passportsdk.request.api;

import com.iqiyi.passportsdk.request.PRequest;
import com.iqiyi.passportsdk.request.requestbody.*;
import com.iqiyi.passportsdk.request.responsebody.PResponse;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

/**
 * Login, logout, SMS and cookie requests of the api.Passport layer.
 */
public class PHttpLogin {

    public static Observable<ResponseBody> smsLogin(PPostSmsLogin.PReqBody reqBody) {
        return PRequest.post("apis/reglogin/cellphone_authcode_login.action", reqBody.toMap());
    }

    public static Observable<ResponseBody> passwdLogin(PPostPasswdLogin.PReqBody reqBody) {
        return PRequest.post("apis/reglogin/login.action", reqBody.toMap());
    }

    /**
     * Posts a third-party token body to the generic third-party login path.
     */
    public static Observable<ResponseBody> qqLogin(PPostThirdPartyTokenLogin.PReqBody reqBody) {
        return PRequest.post("apis/thirdparty/login.action", reqBody.toMap());
    }

    public static Observable<ResponseBody> wechatLogin(PGetWechatLogin.PReqBody reqBody) {
        return PRequest.post("apis/thirdparty/wx_login.action", reqBody.toMap());
    }

    public static Observable<PResponse<PPostSmsAuthSend.PRespBody>> sendSms(PPostSmsAuthSend.PReqBody reqBody) {
        return PRequest.postFor("apis/phone/secure_send_cellphone_authcode.action", reqBody.toMap(), PPostSmsAuthSend.PRespBody.class);
    }

    public static Observable<PResponse<PPostSmsAuthVerify.PRespBody>> verifySms(PPostSmsAuthVerify.PReqBody reqBody) {
        return PRequest.postFor("apis/phone/new_verify_cellphone_authcode.action", reqBody.toMap(), PPostSmsAuthVerify.PRespBody.class);
    }

    /**
     * The answer's data is parsed as a plain String.
     */
    public static Observable<PResponse<String>> logout(PPostLogout.PReqBody reqBody) {
        return PRequest.postFor("apis/user/logout.action", reqBody.toMap(), String.class);
    }

    /**
     * The answer is parsed into PPostAuthRenew.PRespBody but returned as a raw PResponse; generics
     * are erased, so the cast succeeds at runtime and callers must cast data themselves.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Observable<PResponse> renew(PPostAuthRenew.PReqBody reqBody) {
        return (Observable) PRequest.postFor("apis/reglogin/renew_authcookie.action", reqBody.toMap(), PPostAuthRenew.PRespBody.class);
    }

    public static Observable<PResponse<Object>> authGen(PPostAuthGen.PReqBody reqBody) {
        // The data type passed is Object, not PPostAuthGen.PRespBody, so the answer's data is not
        // read into that class here.
        return PRequest.postFor("apis/reglogin/gen_auth_token.action", reqBody.toMap(), Object.class);
    }
}
