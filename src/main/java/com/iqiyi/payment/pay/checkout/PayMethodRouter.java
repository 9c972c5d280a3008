/*
 * Picks which branch of the state's HandlerChain runs next from the order's payType and then
 * proceeds. It fails with no error object when there is no order data or the type is not listed.
 */
package com.iqiyi.payment.pay.checkout;

import com.iqiyi.payment.model.PayDoPayData;
import com.iqiyi.payment.pay.PayInterceptor;
import com.iqiyi.payment.pay.PayInterceptor.InterceptorCallback2;

/**
 * 根据 payType 选择 no_sign 或 sign 流程，其他类型直接失败
 */
public class PayMethodRouter implements PayInterceptor {

    @Override
    public void process(InterceptorCallback2 callback) {
        QiyiPayState payState = (QiyiPayState) callback;
        PayDoPayData payData = payState.payData;
        if (payData == null) {
            callback.fail(null);
            return;
        }
        String payType = payData.payType;
        // Types 64, 55 and 380 set the no_sign key and 65 sets the sign key; e.g. "55" goes to
        // no_sign, while "66" fails.
        if ("64".equals(payType) ||
                "55".equals(payType) ||
                "380".equals(payType)) {
            payState.runNextInterceptor();
            callback.proceed();
        } else if ("65".equals(payType)) {
            payState.flushQosData();
            callback.proceed();
        } else {
            callback.fail(null);
        }
    }

    @Override
    public void handle(Object o) {

    }
}
