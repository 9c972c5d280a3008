/*
 * Routes the chain by payType like PayMethodRouter but with its own type sets: the no_sign branch,
 * the sign branch, or failure with no error object.
 */
package com.iqiyi.payment.pay.checkout;

import com.iqiyi.payment.model.PayDoPayData;
import com.iqiyi.payment.pay.PayInterceptor;
import com.iqiyi.payment.pay.PayInterceptor.InterceptorCallback2;

/**
 * 根据 payType 选择 no_sign 或 sign 流程，其他类型直接失败
 */
public class PayTypeRouter implements PayInterceptor {

    @Override
    public void process(InterceptorCallback2 callback) {
        QiyiPayState payState = (QiyiPayState) callback;
        PayDoPayData payData = payState.payData;
        if (payData == null) {
            callback.fail(null);
            return;
        }
        String payType = payData.payType;
        // Types 49, 404, 408, 412, 413, 414 and 420 select no_sign, and 84 and 426 select sign;
        // anything else, null included, fails.
        if ("49".equals(payType) || "404".equals(payType) ||
                "408".equals(payType) || "414".equals(payType) ||
                "412".equals(payType) || "413".equals(payType) ||
                "420".equals(payType)) {
            payState.runNextInterceptor();
            callback.proceed();
        } else if ("84".equals(payType) || "426".equals(payType)) {
            payState.flushQosData();
            // payState is the same object as callback, so this proceeds the chain just as the
            // first branch does.
            payState.proceed();
        } else {
            payState.fail(null);
        }
    }

    @Override
    public void handle(Object o) {

    }
}
