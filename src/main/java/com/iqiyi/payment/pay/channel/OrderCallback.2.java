package com.iqiyi.payment.pay.channel;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.basepay.pingback.ErrorCodes;
import com.iqiyi.basepay.utils.ParseUtils;
import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.payment.model.CashierPayOrderData;
import com.iqiyi.payment.model.PayRequest;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayInterceptor;
import com.iqiyi.payment.pay.PayView;
import com.velreren.net.adapter.ResponseCallback;

/**
 * Handles the submit answer. It stores the order on the task, proceeds on SUC00000, shows the
 * minor ID check, and fails on anything else.
 */
class OrderCallback implements ResponseCallback<CashierPayOrderData> {


    final long nanoTime;
    final CashierOrderTask orderTask;
    final PayView view;
    final PayRequest request;
    final PayInterceptor.InterceptorCallback callback;
    final CreateOrderHandler owner;

    OrderCallback(CreateOrderHandler owner, long startNanos,
            final CashierOrderTask task, final PayView view, PayRequest param,
            final PayInterceptor.InterceptorCallback callback) {
        this.owner = owner;
        this.nanoTime = startNanos;
        this.orderTask = task;
        this.view = view;
        this.request = param;
        this.callback = callback;
    }

    @Override
    public void onSuccess(CashierPayOrderData response) {
        // Time since the submit started. It goes to sourceTag and to the pingback info.
        final String payerTime = TimeUtils.getElapsedTime(nanoTime);
        orderTask.sourceTag = payerTime;

        // Dialogs are dismissed before any branch, so the error view and every failure start
        // without them.
        view.dismissDialogs();
        if (response != null) {
            // Request-side values are copied onto the response before it becomes orderData. Later
            // steps read them from there; platform holds the user id.
            response.cardId = request.cardId;
            response.partner = request.partner;
            response.isFingerprintOpen = request.isFingerprintOpen;
            response.platform = PayBaseInfoUtils.getUserId();
            response.market_display = request.marketDisplay;
            // Stored whatever the code is, so failure handling and reports can still read it.
            orderTask.orderData = response;
            ((CashierOrderTask) callback).setPingbackInfo(payerTime, response.pay_type);
            if ("SUC00000".equals(response.code)) {
                callback.proceed();
            } else if ("MINOR_CHECK_IDNO".equals(response.code)
                    || "MINOR_CHECK_IDNO_LAST".equals(response.code)) {
                // Either minor check code shows an error view. RetryCallback fails the pipeline on
                // start and resubmits on stop.
                view.showError(response.code, response.name, new RetryCallback(this, response, payerTime));
            } else {
                ((CashierOrderTask) callback).recordError(ErrorCategory.reqError, response.code);
                callback.fail(PayError.orderBuilder().setCode(response.code)
                        .setSdkTime(payerTime).setSubCode(response.code).setMessage(response.message)
                        .build());
            }
        } else {
            ((CashierOrderTask) callback).setPingbackInfo(payerTime, "");
            ((CashierOrderTask) callback).recordError(ErrorCategory.reqError, ErrorCodes.emptyData);
            callback.fail(PayError.orderBuilder().setSubCode("ResponseNull")
                    .setSdkTime(payerTime).setCode("ResponseNull").build());
        }
    }

    @Override
    public void onError(Exception e) {
        final String payerTime = TimeUtils.getElapsedTime(nanoTime);
        orderTask.sourceTag = payerTime;
        ((CashierOrderTask) callback).setPingbackInfo(payerTime, "");
        ((CashierOrderTask) callback).recordError(ErrorCategory.netError, ErrorCodes.fromException(e));
        view.dismissDialogs();
        // Network errors fail at once. This callback does not retry.
        callback.fail(PayError.orderBuilder().setSubCode(ParseUtils.formatError(e))
                .setSdkTime(payerTime).setCode("ErrorResponse").build());
    }
}
