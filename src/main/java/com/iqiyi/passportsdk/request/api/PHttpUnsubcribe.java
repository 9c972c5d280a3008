/*
 * Posts the account-close steps and the environment check, each to its own path under apis/user.
 * Every method here uses postFor and parses the answer into the matching response-body class.
 */
package com.iqiyi.passportsdk.request.api;

import com.iqiyi.passportsdk.request.PRequest;
import com.iqiyi.passportsdk.request.requestbody.*;
import com.iqiyi.passportsdk.request.responsebody.PResponse;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

/**
 * Account close requests and the environment check of the api.Passport layer.
 */
public class PHttpUnsubcribe {

    /**
     * Each call builds a new cold observable, so subscribing twice sends the request twice.
     */
    public static Observable<PResponse<PPostCloseApply.PRespBody>> unsubscribeApply(PPostCloseApply.PReqBody reqBody) {
        return PRequest.postFor("apis/user/close_apply.action", reqBody.toMap(), PPostCloseApply.PRespBody.class);
    }

    public static Observable<PResponse<PPostCloseDetect.PRespBody>> unsubscribeDetectStatus(PPostCloseDetect.PReqBody reqBody) {
        return PRequest.postFor("apis/user/close_detect.action", reqBody.toMap(), PPostCloseDetect.PRespBody.class);
    }

    public static Observable<PResponse<PPostCloseComfirm.PRespBody>> confirmCloseAccount(PPostCloseComfirm.PReqBody reqBody) {
        return PRequest.postFor("apis/user/close_confirm.action", reqBody.toMap(), PPostCloseComfirm.PRespBody.class);
    }

    public static Observable<PResponse<PPostCloseCancel.PRespBody>> unsubscribeCancel(PPostCloseCancel.PReqBody reqBody) {
        return PRequest.postFor("apis/user/close_cancel.action", reqBody.toMap(), PPostCloseCancel.PRespBody.class);
    }

    public static Observable<PResponse<PPostCloseProgress.PRespBody>> unsubscribeProgress(PPostCloseProgress.PReqBody reqBody) {
        return PRequest.postFor("apis/user/close_progress.action", reqBody.toMap(), PPostCloseProgress.PRespBody.class);
    }

    public static Observable<PResponse<PPostEnvironmentVerify.PRespBody>> environmentCheck(PPostEnvironmentVerify.PReqBody reqBody) {
        return PRequest.postFor("apis/user/check_environment.action", reqBody.toMap(), PPostEnvironmentVerify.PRespBody.class);
    }
}
