/*
 * Handles the order-submit response for a cashier task. It copies the request's card, partner,
 * fingerprint and market settings into the returned order data and stores that data on the task.
 * It then proceeds, fails with a type 2 error, or shows a minor-check dialog backed by
 * RetryCallback. Each path records the elapsed request time as the task's sourceTag and pingback
 * info. Each constructor sets exactly one of orderPay and owner, and RetryCallback uses that to
 * pick the submitter that resubmits.
 */
package com.iqiyi.payment.pay.channel;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.utils.ParseUtils;
import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.basepay.pingback.ErrorCode2;
import com.iqiyi.payment.model.CashierPayOrderData;
import com.iqiyi.payment.model.PayRequest;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayInterceptor.InterceptorCallback2;
import com.iqiyi.payment.pay.PayView;
import com.velreren.net.adapter.ResponseCallback;

/**
 * Turns the order-submit response into proceed, fail, or a minor-check dialog. Serves both order
 * submits: OrderPay and the easy cashier's CreateOrderHandler (owner), which RetryCallback resubmits
 * through.
 */
class OrderCallback implements ResponseCallback<CashierPayOrderData> {
    final OrderPay orderPay;
    /**
     * The nanoTime taken just before the request was queued; elapsed time is measured from it.
     */
    final long startTime;
    final CashierOrderTask task;
    final PayView view;
    final PayRequest request;
    final InterceptorCallback2 callback2;
    /**
     * Null when built by OrderPay; RetryCallback checks it to choose the resubmit path.
     */
    final CreateOrderHandler owner;

     OrderCallback(OrderPay orderPay, long startTime, CashierOrderTask task, PayView view, PayRequest request, InterceptorCallback2 callback2) {
        this.orderPay = orderPay;
        this.owner = null;
        this.startTime = startTime;
        this.task = task;
        this.view = view;
        this.request = request;
        this.callback2 = callback2;
    }

    OrderCallback(CreateOrderHandler owner, long startNanos,
            final CashierOrderTask task, final PayView view, PayRequest param,
            final InterceptorCallback2 callback) {
        this.orderPay = null;
        this.owner = owner;
        this.startTime = startNanos;
        this.task = task;
        this.view = view;
        this.request = param;
        this.callback2 = callback;
    }

    @Override
    public void onSuccess(CashierPayOrderData cashierPayOrderData) {
        String sourceTag = TimeUtils.getElapsedTime(startTime);
        task.sourceTag = sourceTag;
        view.dismissDialogs();
        if (cashierPayOrderData != null) {
            // Later steps read these from orderData, such as FinanceSdkPay's card lookup and
            // fingerprint flag, and the partner and platform in failure reports.
            cashierPayOrderData.cardId = request.cardId;
            cashierPayOrderData.partner = request.partner;
            cashierPayOrderData.isFingerprintOpen = request.fingerprintOpen;
            cashierPayOrderData.platform = PayBaseInfoUtils.getUserId();
            cashierPayOrderData.market_display = request.marketDisplay;
            task.orderData = cashierPayOrderData;
            ((CashierOrderTask) callback2).setPingbackInfo(sourceTag, cashierPayOrderData.pay_type);
            // Only "SUC00000" proceeds. The two minor-check codes open a dialog and neither
            // proceed nor fail the chain here. Any other code fails the chain, using that code as
            // both error code and report tag.
            if ("SUC00000".equals(cashierPayOrderData.code)) {
                callback2.proceed();
            } else if (("MINOR_CHECK_IDNO".equals(cashierPayOrderData.code)) || ("MINOR_CHECK_IDNO_LAST".equals(cashierPayOrderData.code))) {
                // The sourceTag becomes the RetryCallback message, which ends up as the error's
                // extra.
                view.showError(cashierPayOrderData.code, cashierPayOrderData.name, new RetryCallback(OrderCallback.this, cashierPayOrderData, sourceTag));
            } else {
                ((CashierOrderTask) callback2).markSecondStepFail(ErrorCategory.reqError, cashierPayOrderData.code);
                PayError.Builder builder = PayError.type2Builder();
                builder.reportInfo(cashierPayOrderData.code);
                builder.extra(sourceTag);
                builder.errorCode(cashierPayOrderData.code);
                builder.errorMsg(cashierPayOrderData.message);
                callback2.fail(builder.build());
            }
        } else {
            ((CashierOrderTask) callback2).setPingbackInfo(sourceTag, "");
            ((CashierOrderTask) callback2).markSecondStepFail(ErrorCategory.reqError, ErrorCode2.emptyData);
            // A null body has already set pingback info with an empty pay type and marked
            // emptyData. It fails with "ResponseNull" as both code and report tag.
            PayError.Builder builder = PayError.type2Builder();
            builder.reportInfo("ResponseNull");
            builder.extra(sourceTag);
            builder.errorCode("ResponseNull");
            callback2.fail(builder.build());
        }
    }

    /**
     * A transport error marks a network-category failure whose code is derived from the exception.
     * It fails with error code "ErrorResponse" and the formatted exception as the report text.
     */
    @Override
    public void onError(Exception e) {
        String sourceTag = TimeUtils.getElapsedTime(startTime);
        task.sourceTag = sourceTag;
        ((CashierOrderTask) callback2).setPingbackInfo(sourceTag, "");
        ((CashierOrderTask) callback2).markSecondStepFail(ErrorCategory.netError, ErrorCode2.fromException(e));
        view.dismissDialogs();
        PayError.Builder builder = PayError.type2Builder();
        builder.reportInfo(ParseUtils.formatError(e));
        builder.extra(sourceTag);
        builder.errorCode("ErrorResponse");
        callback2.fail(builder.build());
    }
}
