/*
 * Queries the payment result and polls until it is confirmed or the retries run out. A response
 * counts as success only when code is A00000 and order_status is 1. Any other non-null response,
 * or a network error, schedules another query 2000 ms later on the main thread while retryCount is
 * below 3. A null response ends polling at once with ResponseNull. The final failure goes to
 * onResult with the last code or formatted exception.
 */
package com.iqiyi.payment.flow;

import android.os.Handler;
import android.os.Looper;

import com.iqiyi.basepay.utils.ParseUtils;
import com.iqiyi.payment.constants.ErrorMessages;
import com.iqiyi.payment.model.CashierPayResultInternal;
import com.iqiyi.payment.model.OrderCheckParams;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.request.order.OrderRequests;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ResponseCallback;

public class PayResultPoller {

    /**
     * Up to three extra queries follow the first, so there are at most four requests and 6000 ms
     * of waiting in total.
     */
    private static int maxRetryCount = 3;

    private Handler mainHandler;

    private int retryCount;

    private long retryDelayMillis;

    public String costTime = "";

    public PayResultPoller() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        retryDelayMillis = 2000;
        retryCount = 0;
    }

    private void retry(final OrderCheckParams orderCheckParams, final PayCallback callback) {
        // retryCount is only set to 0 in the constructor, so one poller gives one polling run;
        // PaymentFlow creates a new poller per query.
        retryCount++;
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPayResult(orderCheckParams, callback);
            }
        }, this.retryDelayMillis);
    }

    public void requestPayResult(final OrderCheckParams orderCheckParams, final PayCallback callback) {
        HttpRequest<CashierPayResultInternal> request = OrderRequests.buildOrderCheckRequest(orderCheckParams);
        costTime = "";
        final long startTime = System.nanoTime();
        request.enqueue(new ResponseCallback<CashierPayResultInternal> () {
            @Override
            public void onSuccess(CashierPayResultInternal cashierPayResultInternal) {
                long endTime = System.nanoTime();
                long costTimeNanos = (endTime - startTime)/1000000;

                // Measures this request only, since startTime is taken per request; anything under
                // 1 ms yields "-1".
                costTime = costTimeNanos > 0 ?String.valueOf(costTimeNanos):"-1";
                if (cashierPayResultInternal != null) {
                    if ("A00000".equals(cashierPayResultInternal.getCode()) && "1".equals(cashierPayResultInternal.getOrder_status())) {
                        callback.onSuccess(cashierPayResultInternal);
                    } else if (retryCount < maxRetryCount) {
                        retry(orderCheckParams, callback);
                    } else {
                        callback.onResult(PayError.type5Builder().errorCode(cashierPayResultInternal.getCode()).extra(costTime).errorMsg(ErrorMessages.PAY_RESULT_ERROR).build());
                    }
                } else {
                    // Unlike other failures, a null response is not retried.
                    callback.onResult(PayError.type5Builder().extra(costTime).errorMsg(ErrorMessages.PAY_RESULT_ERROR).errorCode("ResponseNull").build());
                }
            }

            @Override
            public void onError(Exception e) {
                if (retryCount < maxRetryCount) {
                    retry(orderCheckParams, callback);
                } else {
                    // costTime is set only on the final failure. Earlier errors leave it as
                    // cleared by requestPayResult.
                    long endTime = System.nanoTime();
                    long costTimeNanos = (endTime - startTime)/1000000;
                    costTime = costTimeNanos > 0 ?String.valueOf(costTimeNanos):"-1";
                    callback.onResult(PayError.type5Builder()
                            .errorCode(ParseUtils.formatError(e))
                            .errorMsg(ErrorMessages.PAY_RESULT_ERROR + "(0000)")
                            .extra(costTime)
                            .build());
                }
            }
        });

    }
}
