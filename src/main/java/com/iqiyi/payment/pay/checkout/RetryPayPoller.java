/*
 * Polls the payment result on its own main-looper Handler, apart from RetryPoller. process shows
 * step 4, resets retryCount and schedules the first query, so every query, the first included,
 * waits 3000 ms. An A00000 reply proceeds the chain. A non-null reply with another code is retried
 * while retryCount is below 2 and is then reported by handleResult. A null reply or a transport
 * error fails with a type-5 error.
 */
package com.iqiyi.payment.pay.checkout;

import android.os.Handler;
import android.os.Looper;

import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.ParseUtils;
import com.iqiyi.payment.R;
import com.iqiyi.payment.model.PayConfirmParams;
import com.iqiyi.payment.model.PayDoPayData;
import com.iqiyi.payment.pay.ActivityStrings;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayInterceptor;
import com.iqiyi.payment.pay.PayInterceptor.InterceptorCallback2;
import com.iqiyi.payment.pay.PayResultData;
import com.iqiyi.payment.pay.PayView;
import com.iqiyi.payment.request.order.PayRequests;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ResponseCallback;

/**
 * 每次延时 3 秒查询支付结果，最多查询两次
 */
public class RetryPayPoller implements PayInterceptor {

    /**
     * Counts scheduled queries, not failures: it is raised before each delayed request, so it is 1
     * during the first query and 2 during the second.
     */
    private int retryCount = 0;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The count is raised before posting, and this is what limits a run to two queries.
     */
    private void scheduleRetry(final InterceptorCallback2 payState) {
        retryCount++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPay(payState);
            }
        }, 3000L);
    }

    private void requestPay(final InterceptorCallback2 payState) {

        final QiyiPayState state = (QiyiPayState) payState;
        final PayView view = state.getPayContext().getView();
        // buildOrderInfo returns null when there is no order result, and that null goes straight
        // to the request builder.
        HttpRequest<PayResultData> request = PayRequests.buildPayResultRequest(buildOrderInfo(state));

        // Stays empty until this query answers, then holds its time in milliseconds, or "-1" when
        // that is 0 or less.
        state.sourceId = "";
        final long beginTime = System.nanoTime();
        request.enqueue(new ResponseCallback<PayResultData>() {

            @Override
            public void onSuccess(PayResultData payData) {
                long endTime = System.nanoTime();
                long useTime = (endTime - beginTime) / 1000000;
                String time = useTime > 0 ? String.valueOf(useTime) : "-1";
                state.sourceId = time;
                // The result is stored on the state before the code is checked, so failed replies
                // are kept as well.
                state.setResult(payData);
                if (payData != null && "A00000".equals(payData.code)) {
                    view.dismissDialogs();
                    payState.proceed();
                } else if (retryCount < 2 && payData != null) {
                    scheduleRetry(payState);
                } else if (payData != null) {
                    view.dismissDialogs();
                    handleResult(state, payData);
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

        final QiyiPayState state = (QiyiPayState) payState;
        PayView view = state.getPayContext().getView();
        view.showStep(4);
        retryCount = 0;
        scheduleRetry(payState);
    }

    /**
     * Fails with the server code as both error code and report info, showing the server message,
     * or a localized fallback string when the message is empty.
     */
    private void handleResult(QiyiPayState payState, PayResultData payData) {
        if (!CommonUtils.isEmpty(payData.message)) {
            PayError.Builder builder = PayError.type5Builder();
            builder.errorCode(payData.code);
            builder.reportInfo(payData.code);
            builder.errorMsg(payData.message);
            payState.fail(builder.build());
        } else {
            String msg = ActivityStrings.getActivityString(payState.getPayContext(), R.string.p_wx_bindsuccess_payfaild);

            PayError.Builder builder = PayError.type5Builder();
            builder.errorCode(payData.code);
            builder.reportInfo(payData.code);
            builder.errorMsg(msg);
            payState.fail(builder.build());
        }
    }

    /**
     * Maps order_code to orderNo and copies payType, serviceCode and orderCode from the order
     * result.
     */
    public PayConfirmParams buildOrderInfo(QiyiPayState payState) {

        PayDoPayData payData = payState.payData;
        if (payData == null) {
            return null;
        }
        PayConfirmParams params = new PayConfirmParams();

        params.orderNo = payData.order_code;
        params.payType = payData.payType;
        params.serviceCode = payData.serviceCode;
        String orderId = payData.orderId;
        params.orderCode = payData.orderCode;
        return params;
    }

    @Override
    public void handle(Object interceptor) {

    }
}
