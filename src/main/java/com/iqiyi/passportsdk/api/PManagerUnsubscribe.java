/*
 * Exposes the account-closing requests as static helpers with no state of their own. Each method
 * passes its request body to the matching PHttpUnsubcribe call. It then hands that stream and the
 * caller's callback to a new PRequest, whose doRequest starts it. Results and errors reach the
 * caller only through that callback.
 */
package com.iqiyi.passportsdk.api;

import com.iqiyi.passportsdk.request.PRequest;
import com.iqiyi.passportsdk.request.api.PHttpUnsubcribe;
import com.iqiyi.passportsdk.request.requestbody.PPostCloseApply;
import com.iqiyi.passportsdk.request.requestbody.PPostCloseCancel;
import com.iqiyi.passportsdk.request.requestbody.PPostCloseComfirm;
import com.iqiyi.passportsdk.request.requestbody.PPostCloseDetect;
import com.iqiyi.passportsdk.request.requestbody.PPostCloseProgress;
import com.iqiyi.passportsdk.request.responsebody.IResponseCallback;
import com.iqiyi.passportsdk.request.responsebody.PResponse;

/**
 * 账号注销接口封装管理类
 */
public class PManagerUnsubscribe {
    private static final String TAG = "PManagerUnsubscribe";

    /**
     * 提交账号注销申请
     */
    protected static void unsubscribeApply(PPostCloseApply.PReqBody reqBody,
                                           IResponseCallback<PResponse<PPostCloseApply.PRespBody>> callback) {
        // Neither body nor callback is checked here; how PRequest and PHttpUnsubcribe handle null
        // decides the outcome.
        new PRequest<>(PHttpUnsubcribe.unsubscribeApply(reqBody), callback)
            .doRequest();
    }

    protected static void detectCloseAccount(PPostCloseDetect.PReqBody reqBody,
                                             IResponseCallback<PResponse<PPostCloseDetect.PRespBody>> callback) {
        // Same pattern as unsubscribeApply; here the service method is unsubscribeDetectStatus, so
        // wrapper and endpoint names differ.
        new PRequest<>(PHttpUnsubcribe.unsubscribeDetectStatus(reqBody), callback)
            .doRequest();
    }

    protected static void confirmCloseAccount(PPostCloseComfirm.PReqBody reqBody,
                                            IResponseCallback<PResponse<PPostCloseComfirm.PRespBody>> callback) {
        new PRequest<>(PHttpUnsubcribe.confirmCloseAccount(reqBody), callback)
            .doRequest();
    }

    protected static void cancelCloseAccount(PPostCloseCancel.PReqBody reqBody,
                                                IResponseCallback<PResponse<PPostCloseCancel.PRespBody>> callback) {
        new PRequest<>(PHttpUnsubcribe.unsubscribeCancel(reqBody), callback)
            .doRequest();
    }

    protected static void progressCloseAccount(PPostCloseProgress.PReqBody reqBody,
                                             IResponseCallback<PResponse<PPostCloseProgress.PRespBody>> callback) {
        // Like the other helpers, the wrapper name differs from the PHttpUnsubcribe method it
        // calls, here unsubscribeProgress.
        new PRequest<>(PHttpUnsubcribe.unsubscribeProgress(reqBody), callback)
            .doRequest();
    }
}
