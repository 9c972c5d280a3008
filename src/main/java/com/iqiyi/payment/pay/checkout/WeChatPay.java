/*
 * Builds the WeChat request for the invoke action from the order result. When openWebview is true
 * it is an OpenWebview request on the sign URL; otherwise it is a PayReq filled from the order's
 * payment fields.
 */
package com.iqiyi.payment.pay.checkout;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.payment.model.PayDoPayData;
import com.iqiyi.payment.pay.PayInterceptor.InterceptorCallback2;
import com.iqiyi.payment.pay.process.WxInvokeAction;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * 微信支付
 */
public class WeChatPay extends WxInvokeAction {

    /**
     * 是否拉webview
     */
    private boolean openWebview;
    public WeChatPay(boolean openWebview) {
        this.openWebview = openWebview;
    }

    @Override
    public void handle(Object interceptor) {
        super.handle(interceptor);

    }

    @Override
    protected BaseReq buildRequest(InterceptorCallback2 callback) {
        QiyiPayState payState = (QiyiPayState) callback;
        // Sets the inherited idCheck flag on every build, before the request type is chosen.
        idCheck = true;
        if (openWebview) {
            OpenWebview.Req req = new OpenWebview.Req();
            req.url = payState.payData.wxsign_url;
            return req;
        } else {
            PayDoPayData payData = payState.payData;
            PayReq request = new PayReq();
            // appId comes from PayBaseInfoUtils.getRegion, and extData carries order_code so the
            // order number travels with the request.
            request.appId = PayBaseInfoUtils.getRegion();
            request.partnerId = payData.partnerId;
            request.prepayId = payData.prepayId;
            request.nonceStr = payData.nonceNum;
            request.timeStamp = payData.timeStamp;
            request.packageValue = payData.wpackage;
            request.sign = payData.sign;
            request.extData = payData.order_code;
            return request;
        }
    }
}
