/*
 * Configures RetryPoller for two queries in all, the first one after the 3000 ms delay, with query
 * parameters built from the order result.
 */
package com.iqiyi.payment.pay.checkout;

import com.iqiyi.payment.model.PayConfirmParams;
import com.iqiyi.payment.model.PayDoPayData;

/**
 * 首次延时查询支付结果，最多重试 2 次
 */
public class PaySubmitPoller extends RetryPoller {

    /**
     * With delayed true the first query is itself a scheduled retry, so retryCount is already 1
     * when it runs and only one more fits under the limit of 2.
     */
    public PaySubmitPoller() {
        super(2, true);
    }

    @Override
    public PayConfirmParams buildOrderInfo(QiyiPayState payState) {

        PayDoPayData payData = payState.payData;
        PayConfirmParams params = new PayConfirmParams();
        params.payType = payData.payType;
        String referrer = payState.referrer;
        params.serviceCode = payData.serviceCode;
        String orderId = payData.orderId;
        params.orderNo = payData.order_code;
        params.orderCode = payData.orderCode;
        return params;
    }

}
