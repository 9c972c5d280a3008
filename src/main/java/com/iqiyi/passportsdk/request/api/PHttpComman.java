/*
 * Posts the supported area code request, parsed into PPostAreaCode.PRespBody, and the profile info
 * request, whose raw body is handed back unparsed.
 */
package com.iqiyi.passportsdk.request.api;

import com.iqiyi.passportsdk.request.PRequest;
import com.iqiyi.passportsdk.request.requestbody.*;
import com.iqiyi.passportsdk.request.responsebody.PResponse;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

/**
 * Area code and user info requests of the api.Passport layer.
 */
public class PHttpComman {

    public static Observable<PResponse<PPostAreaCode.PRespBody>> getAreaCode(PPostAreaCode.PReqBody reqBody) {
        return PRequest.postFor("apis/phone/get_support_areacode.action", reqBody.toMap(), PPostAreaCode.PRespBody.class);
    }

    public static Observable<ResponseBody> getUserInfo(PPostUserInfo.PReqBody reqBody) {
        return PRequest.post("apis/profile/info.action", reqBody.toMap());
    }
}
