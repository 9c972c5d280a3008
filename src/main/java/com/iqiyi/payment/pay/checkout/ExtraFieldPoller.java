/*
 * Overrides only the query parameters of RetryPoller, so it keeps the default of one retry with no
 * first delay; it sends serviceCode and orderCode but no orderNo.
 */
package com.iqiyi.payment.pay.checkout;

import com.iqiyi.payment.model.PayConfirmParams;
import com.iqiyi.payment.model.PayDoPayData;

/**
 * 查询支付结果时额外带上当前的支付类型
 */
public class ExtraFieldPoller extends RetryPoller {

    @Override
    public PayConfirmParams buildOrderInfo(QiyiPayState payState) {

        PayConfirmParams params = new PayConfirmParams();
        params.payType = payState.payData.payType;
        String referrer = payState.referrer;
        // selectedPayType comes from the state itself, while payType is the one returned by the
        // order request.
        params.selectedPayType = payState.getPayType();
        PayDoPayData payData = payState.payData;
        params.serviceCode = payData.serviceCode;
        String orderId = payData.orderId;
        params.orderCode = payData.orderCode;
        return params;
    }
}
