/*
 * A RetryPoller with the default single retry and no first delay. Its query also sends the order
 * number from order_code alongside payType, serviceCode and orderCode, and it expects payData to
 * be set.
 */
package com.iqiyi.payment.pay.checkout;

import com.iqiyi.payment.model.PayConfirmParams;
import com.iqiyi.payment.model.PayDoPayData;

public class OrderPoller extends RetryPoller {

    @Override
    public PayConfirmParams buildOrderInfo(QiyiPayState payState) {

        PayDoPayData payData = payState.payData;
        PayConfirmParams params = new PayConfirmParams();
        params.orderNo = payData.order_code;
        params.payType = payData.payType;
        params.serviceCode = payData.serviceCode;
        String orderId = payData.orderId;
        params.orderCode = payData.orderCode;
        return params;
    }
}
