/*
 * Payment state for the checkout flow. It holds the source and the order result and drives a
 * HandlerChain of interceptors grouped under mode keys. Interceptors are registered with paySign,
 * payWithoutSign or payWithMode. A router later picks the key through runNextInterceptor
 * (no_sign), flushQosData (sign) or selectPayMode. Pingback data is enriched from the request
 * parameters.
 */
package com.iqiyi.payment.pay.checkout;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.payment.model.PayDoPayData;
import com.iqiyi.payment.model.PayRequestParams;
import com.iqiyi.payment.pay.BasePay;
import com.iqiyi.payment.pay.HandlerChain;
import com.iqiyi.payment.pay.PayContext;
import com.iqiyi.payment.pay.PayInterceptor;
import com.iqiyi.payment.pay.PayResultData;

/**
 * 奇艺支付，按 no_sign / sign 模式执行支付流程
 */
public class QiyiPayState extends BasePay<PayRequestParams, PayResultData> {

    /**
     * 来源
     */
    public String referrer;
    /**
     * 下单结果
     */
    public PayDoPayData payData;

    public QiyiPayState(PayContext payContext, String referrer) {
        super(payContext, new HandlerChain());
        this.referrer = referrer;
        setSkipSuccessPingback(false);
    }

    public void payWithMode(String payMode, PayInterceptor interceptor) {
        getPayFlow().addInterceptor(payMode, interceptor);
    }

    public void payWithoutSign(PayInterceptor interceptor) {
        payWithMode("no_sign", interceptor);
    }

    /**
     * The constructor hands a HandlerChain to the base class, and this cast depends on that.
     */
    public HandlerChain getPayFlow() {
        return (HandlerChain) super.getInterceptors();
    }

    public void runNextInterceptor() {
        getPayFlow().setCurrentKey("no_sign");
    }

    public void flushQosData() {
        getPayFlow().setCurrentKey("sign");
    }

    /**
     * Adds source, productId and amount from the request, and the value of getQiyiId as
     * clientVersion; with no request set, only the base fields are filled.
     */
    @Override
    protected void fillPingback(PingbackData data) {
        super.fillPingback(data);
        PayRequestParams request = getRequest();
        if (request == null) {
            return;
        }
        data.source = request.source;
        data.clientVersion = PayBaseInfoUtils.getQiyiId();
        data.productId = request.productId;
        data.amount = request.amount;
    }

    public void selectPayMode(String payMode) {
        getPayFlow().setCurrentKey(payMode);
    }

    public void paySign(PayInterceptor interceptor) {
        payWithMode("sign", interceptor);
    }

}
