/*
 * Submits an order request and turns the response into a PayCallback outcome. startOrder resets
 * the retry counter and sends a first request, whose response goes to an OrderResponseCallback.
 * That callback calls onSuccess for SUC00000, onNeedAction with an OrderRetryCallback for the two
 * MINOR_CHECK_IDNO codes, and onResult for any other code, a null body or a network error. The
 * retry callback either reports failure (start) or resends on the main thread (stop) while the
 * shared retryCount allows it. costTime holds the elapsed milliseconds of the latest request.
 */
package com.iqiyi.payment.flow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iqiyi.basepay.utils.ParseUtils;
import com.iqiyi.payment.model.CashierPayOrderData;
import com.iqiyi.payment.model.PayRequest;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayLifecycle;
import com.iqiyi.payment.request.order.OrderRequests;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ResponseCallback;

public class PayOrderFetcher {

    /**
     * Bound to the main looper, so resends posted through it run on the main thread.
     */
    private Handler mainHandler;

    /**
     * Counts resends since the last startOrder; read by OrderRetryCallback.stop.
     */
    int retryCount;

    /**
     * Elapsed time of the latest request in milliseconds, as text. It is cleared when a request
     * starts and filled in when that request responds.
     */
    public String costTime = "";

    /**
     * OrderRetryCallback.stop() resends only while retryCount is below this. startOrder sets
     * retryCount to 0 and postRequest adds 1 to it.
     */
    static int maxRetryCount = 2;

    public PayOrderFetcher() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        retryCount = 0;
    }

    /**
     * 在主线程重新请求下单，并标记为重试请求
     * @param activity
     * @param payRequest
     * @param callback
     */
    final void postRequest(final Activity activity, final PayRequest payRequest, final PayCallback callback) {
        retryCount++;
        payRequest.requestType = "2";
        this.mainHandler.post(new Runnable() {
            @Override public void run() {
                requestOrder(activity, payRequest, callback);
            }
        });
    }

    public void requestOrder(final Activity activity, final PayRequest payRequest, final PayCallback callback) {
        // A new request object is built from payRequest on every call, including resends.
        HttpRequest<CashierPayOrderData> request = OrderRequests.buildOrderSubmitRequest(activity, payRequest);
        costTime = "";
        // nanoTime is monotonic, so the measured duration is unaffected by wall-clock changes.
        final long startTime = System.nanoTime();
        request.enqueue(new OrderResponseCallback(this, startTime, request, callback, activity, payRequest));
    }

    /**
     * Carries everything needed to report the result and, through OrderRetryCallback, to resend
     * the same payRequest to the same callback.
     */
    static class OrderResponseCallback implements ResponseCallback<CashierPayOrderData> {

        final PayOrderFetcher fetcher;

        final long startTime;

        final HttpRequest request;

        final PayCallback callback;

        final Activity activity;

        final PayRequest payRequest;

        OrderResponseCallback(PayOrderFetcher fetcher, long startTime, HttpRequest request, PayCallback callback, Activity activity, PayRequest payRequest) {
            this.fetcher = fetcher;
            this.startTime = startTime;
            this.request = request;
            this.callback = callback;
            this.activity = activity;
            this.payRequest = payRequest;
        }

        @Override
        public void onSuccess(CashierPayOrderData internal) {
            long endTime = System.nanoTime();
            // Nanoseconds divided by 1,000,000 give milliseconds, so 350,000,000 ns becomes "350".
            // A result of 0, meaning under one millisecond, is reported as "-1".
            long costTimeNanos = (endTime - startTime)/1000000;
            String costTime = costTimeNanos > 0 ?String.valueOf(costTimeNanos):"-1";
            fetcher.costTime = costTime;

            if (internal != null) {
                if ("SUC00000".equals(internal.code)) {
                    fetcher.costTime = costTime;
                    callback.onSuccess(internal);
                } else if ("MINOR_CHECK_IDNO".equals(internal.code) || "MINOR_CHECK_IDNO_LAST".equals(internal.code)) {
                    callback.onNeedAction(internal.code, internal.name, new OrderRetryCallback(this, internal, costTime));
                } else {
                    callback.onResult(PayError.type2Builder()
                            .errorCode(internal.code)
                            .extra(costTime).errorMsg(internal.message).
                                    build());
                }
            } else {
                // A null body is reported with the fixed code ResponseNull.
                callback.onResult(PayError.type2Builder()
                        .errorCode("ResponseNull")
                        .extra(costTime)
                        .build());

            }
        }

        @Override
        public void onError(Exception e) {
            long endTime = System.nanoTime();
            long costTimeNanos = (endTime - startTime)/1000000;
            String costTime = costTimeNanos > 0 ?String.valueOf(costTimeNanos):"-1";
            fetcher.costTime = costTime;
            // ParseUtils.formatError turns the exception into the error code. Network errors are
            // not resent.
            callback.onResult(PayError.type2Builder()
                    .errorCode(ParseUtils.formatError(e))
                    .extra(costTime)
                    .build());
        }
    }

    /**
     * Handed to the caller through onNeedAction. start() ends the flow with an error; stop() asks
     * for another order request.
     */
    static class OrderRetryCallback extends PayLifecycle {

        final OrderResponseCallback response;

        final CashierPayOrderData data;

        final String cost;

        OrderRetryCallback(OrderResponseCallback response, CashierPayOrderData data, String cost) {
            this.response = response;
            this.data = data;
            this.cost = cost;
        }

        /**
         * The report info gets "_err" appended, e.g. MINOR_CHECK_IDNO becomes MINOR_CHECK_IDNO_err.
         * The original code is kept as the error code and no tip is shown.
         */
        @Override public void start() {
            response.callback.onResult(PayError.type2Builder()
                    .reportInfo(data.code + "_err")
                    .extra(cost)
                    .errorCode(data.code)
                    .showToast(false)
                    .build());
        }

        @Override public void stop() {
            // With maxRetryCount 2, the first call sees 0 and resends (count becomes 1), and the
            // second sees 1 and resends (count becomes 2). A third call sees 2 and does nothing,
            // so at most two resends follow each startOrder.
            if (response.fetcher.retryCount < maxRetryCount) {
                response.fetcher.postRequest(response.activity, response.payRequest, response.callback);
            }
        }
    }

    public void startOrder(final Activity activity, final PayRequest payRequest, final PayCallback callback) {
        // Entry point for a new order. Resetting the counter restores the full resend allowance,
        // and requestType "1" marks a first request.
        retryCount = 0;
        payRequest.requestType = "1";
        requestOrder(activity, payRequest, callback);
    }
}
