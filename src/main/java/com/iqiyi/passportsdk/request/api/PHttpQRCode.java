/*
 * Posts the QR login requests: generateQRCode parses the token answer into
 * PPostTokenGen.PRespBody, and checkLogin returns the raw body of the login check.
 */
package com.iqiyi.passportsdk.request.api;

import com.iqiyi.passportsdk.request.PRequest;
import com.iqiyi.passportsdk.request.requestbody.*;
import com.iqiyi.passportsdk.request.responsebody.PResponse;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

/**
 * QR code login requests of the api.Passport layer.
 */
public class PHttpQRCode {

    public static Observable<PResponse<PPostTokenGen.PRespBody>> generateQRCode(PPostTokenGen.PReqBody reqBody) {
        return PRequest.postFor("apis/qrcode/gen_login_token.action", reqBody.toMap(), PPostTokenGen.PRespBody.class);
    }

    public static Observable<ResponseBody> checkLogin(PPostTokenLogin.PReqBody reqBody) {
        return PRequest.post("apis/qrcode/is_token_login.action", reqBody.toMap());
    }
}
