/*
 * Queries the payment result and retries failing codes after a fixed delay on a main-looper
 * Handler; subclasses reuse it by overriding buildOrderInfo. process shows step 4 and either
 * queries at once or, when delayed is set, schedules the first query. Each reply records its time
 * in sourceId and the result on the state. A00000 proceeds, other non-null codes retry until
 * retryCount reaches maxRetries, and null replies or transport errors fail with a type-5 error.
 */
package com.iqiyi.payment.pay.checkout;

import android.os.Handler;
import android.os.Looper;

import com.iqiyi.basepay.utils.ParseUtils;
import com.iqiyi.payment.model.PayConfirmParams;
import com.iqiyi.payment.model.PayDoPayData;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayInterceptor;
import com.iqiyi.payment.pay.PayInterceptor.InterceptorCallback2;
import com.iqiyi.payment.pay.PayResultData;
import com.iqiyi.payment.pay.PayView;
import com.iqiyi.payment.request.order.PayRequests;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ResponseCallback;

/**
 * 带重试的支付结果查询
 */
public class RetryPoller implements PayInterceptor {

    private Handler handler;
    private long delayMillis;
    /**
     * 最多重试次数
     */
    private int maxRetries;
    /**
     * Raised only in scheduleRetry, so an immediate first query is not counted while a delayed one
     * is.
     */
    private int retryCount;
    /**
     * 第一次是否需要延时
     */
    private boolean delayed;

    /**
     * Defaults to one retry with no first delay: one immediate query, plus at most one more 3000
     * ms later.
     */
    public RetryPoller() {
        this(1, false);
    }

    public RetryPoller(int maxRetries, boolean delayed) {
        this(maxRetries, delayed, 3000L);
    }

    /**
     * The later assignments replace the defaults set just before them, so the arguments decide
     * maxRetries, delayed and delayMillis.
     */
    public RetryPoller(int maxRetries, boolean delayed, long delay) {
        this.handler = new Handler(Looper.getMainLooper());
        this.delayMillis = 3000L;
        this.retryCount = 0;
        this.delayed = false;
        this.maxRetries = maxRetries;
        this.delayed = delayed;
        this.delayMillis = delay;
    }

    private void requestPay(final InterceptorCallback2 payState) {

        final QiyiPayState state = (QiyiPayState) payState;
        final PayView view = state.getPayContext().getView();
        // peopleId from the order result is added after buildOrderInfo, so subclass queries carry
        // it as well whenever payData exists.
        PayConfirmParams params = buildOrderInfo(state);
        PayDoPayData payData = state.payData;
        if (payData != null) {
            params.peopleId = payData.peopleId;
        }
        HttpRequest<PayResultData> request = PayRequests.buildPayResultRequest(params);

        state.sourceId = "";
        final long beginTime = System.nanoTime();
        request.enqueue(new ResponseCallback<PayResultData>() {

            @Override
            public void onSuccess(PayResultData payData) {
                long endTime = System.nanoTime();
                // Elapsed nanoseconds become milliseconds, and "-1" stands in when that comes to 0
                // or less.
                long useTime = (endTime - beginTime) / 1000000;
                String time = useTime > 0 ? String.valueOf(useTime) : "-1";
                state.sourceId = time;
                state.setResult(payData);
                if (payData != null && "A00000".equals(payData.code)) {
                    view.dismissDialogs();
                    payState.proceed();
                } else if (payData != null) {
                    // Example with the defaults: a first failing reply with retryCount 0 schedules
                    // a retry because 0 < 1 (count becomes 1). A second failing reply then fails
                    // the chain with the server code, message and time.
                    if (retryCount < maxRetries) {
                        scheduleRetry(payState);
                    } else {
                        view.dismissDialogs();
                        PayError.Builder builder = PayError.type5Builder();
                        builder.errorCode(payData.code);
                        builder.extra(time);
                        builder.reportInfo(payData.code);
                        builder.errorMsg(payData.message);
                        payState.fail(builder.build());
                    }
                } else {
                    view.dismissDialogs();
                    PayError.Builder builder = PayError.type5Builder();
                    builder.errorCode("ResponseNull");
                    builder.extra(time);
                    builder.reportInfo("ResponseNull");
                    payState.fail(builder.build());
                }
            }

            @Override
            public void onError(Exception error) {
                long endTime = System.nanoTime();
                long useTime = (endTime - beginTime) / 1000000;
                String time = useTime > 0 ? String.valueOf(useTime) : "-1";
                state.sourceId = time;
                view.dismissDialogs();

                PayError.Builder builder = PayError.type5Builder();
                builder.errorCode("ErrorResponse");
                builder.extra(time);
                builder.reportInfo(ParseUtils.formatError(error));
                payState.fail(builder.build());
            }
        });
    }

    @Override
    public void process(final InterceptorCallback2 payState) {
        QiyiPayState state = (QiyiPayState) payState;
        PayView view = state.getPayContext().getView();
        view.showStep(4);
        if (delayed) {
            scheduleRetry(payState);
        } else {
            requestPay(payState);
        }
    }

    private void scheduleRetry(final InterceptorCallback2 payState) {
        this.retryCount++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPay(payState);
            }
        }, delayMillis);
    }

    /**
     * The default parameters are orderCode, payType and serviceCode; payData must be set, since it
     * is dereferenced directly.
     */
    public PayConfirmParams buildOrderInfo(QiyiPayState payState) {

        PayDoPayData payData = payState.payData;
        PayConfirmParams params = new PayConfirmParams();
        params.orderCode = payData.orderCode;
        params.payType = payData.payType;
        params.serviceCode = payData.serviceCode;
        return params;
    }

    @Override
    public void handle(Object interceptor) {

    }

}
