/*
 * Backs the minor-check dialog opened by OrderCallback. start fails the chain with a type 2 error
 * that shows no toast. stop resubmits the order through whichever submitter built the
 * OrderCallback, if that submitter is under its retry limit.
 */
package com.iqiyi.payment.pay.channel;

import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.payment.model.CashierPayOrderData;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayLifecycle;

class RetryCallback extends PayLifecycle {

    final OrderCallback orderCallback;
    final CashierPayOrderData data;
    /**
     * The sourceTag from the response that raised the check.
     */
    final String message;

     RetryCallback(OrderCallback orderCallback, CashierPayOrderData data, String message) {
        this.orderCallback = orderCallback;
        this.data = data;
        this.message = message;
    }

    @Override
    public void start() {
        ((CashierOrderTask) orderCallback.callback2).markSecondStepFail(ErrorCategory.reqError, data.code);
        PayError.Builder builder = PayError.type2Builder();
        // The "_err" suffix separates this report tag from the plain code used for other order
        // failures, for example "MINOR_CHECK_IDNO_err".
        builder.reportInfo(data.code + "_err");
        builder.extra(message);
        builder.errorCode(data.code);
        builder.showToast(false);
        orderCallback.callback2.fail(builder.build());
    }

    @Override
    public void stop() {
        // The easy cashier's resubmit is posted to the main looper and marked as a retry.
        if (orderCallback.owner != null) {
            if (orderCallback.owner.retryMode < CreateOrderHandler.maxRetry) {
                orderCallback.owner.postOrderRequest(orderCallback.callback2);
            }
            return;
        }
        if (orderCallback.orderPay.retryCount < OrderPay.maxRetry)
            orderCallback.orderPay.retry(orderCallback.callback2);
    }
}
