package com.iqiyi.payment.pay.channel;

import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.payment.model.CashierPayOrderData;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayLifecycle;

/**
 * Lifecycle of the minor ID check error view.
 */
class RetryCallback extends PayLifecycle {

    final OrderCallback orderCallback;
    final CashierPayOrderData data;
    final String time;

    RetryCallback(OrderCallback orderCallback, CashierPayOrderData data, String time) {
        this.orderCallback = orderCallback;
        this.data = data;
        this.time = time;
    }

    @Override
    public void start() {
        ((CashierOrderTask) orderCallback.callback)
                .recordError(ErrorCategory.reqError, data.code);
        // Not retryable. The subCode adds "_err", e.g. "MINOR_CHECK_IDNO_err".
        orderCallback.callback.fail(PayError.orderBuilder().setSubCode(data.code + "_err")
                .setSdkTime(time).setCode(data.code).setRetryable(false).build());
    }

    @Override
    public void stop() {
        // The resubmit is posted to the main looper and marked as a retry.
        if (orderCallback.owner.retryMode < CreateOrderHandler.maxRetry) {
            orderCallback.owner.postOrderRequest(orderCallback.callback);
        }
    }
}
