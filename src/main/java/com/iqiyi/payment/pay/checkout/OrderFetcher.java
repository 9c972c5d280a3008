/*
 * Requests the order from the server and decides whether the chain goes on. process shows step 2
 * and sends the do-pay request built from the activity and the state's request params. On any
 * reply it stores the elapsed milliseconds in sourceTag and closes dialogs. A code of A00000
 * proceeds; every other outcome fails the state with a type-2 error that carries the time as
 * extra.
 */
package com.iqiyi.payment.pay.checkout;

import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.ParseUtils;
import com.iqiyi.payment.R;
import com.iqiyi.payment.model.PayDoPayData;
import com.iqiyi.payment.pay.ActivityStrings;
import com.iqiyi.payment.pay.PayContext;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayInterceptor;
import com.iqiyi.payment.pay.PayInterceptor.InterceptorCallback2;
import com.iqiyi.payment.pay.PayView;
import com.iqiyi.payment.request.order.PayRequests;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ResponseCallback;

public class OrderFetcher implements PayInterceptor {

    @Override
    public void process(final InterceptorCallback2 callback) {

        final QiyiPayState payState = (QiyiPayState) callback;
        final PayContext payContext = payState.getPayContext();
        final PayView view = payContext.getView();
        HttpRequest<PayDoPayData> request = PayRequests.buildDoPayRequest(payContext.getActivity(),payState.getRequest());
        view.showStep(2);
        // Stays empty until a reply arrives, then holds the elapsed time.
        payState.sourceTag = "";
        final long beginTime = System.nanoTime();
        request.enqueue(new ResponseCallback<PayDoPayData>() {

            @Override
            public void onSuccess(PayDoPayData payData) {
                long endTime = System.nanoTime();
                long useTime = (endTime - beginTime) / 1000000;
                // Nanoseconds are divided down to milliseconds, and a result of 0 or less becomes
                // "-1"; e.g. a 0.7 ms reply gives 0 and so "-1".
                String time = useTime > 0 ? String.valueOf(useTime) : "-1";
                payState.sourceTag = time;
                view.dismissDialogs();
                // Stored before the code check, so payData is set (possibly to null) on failures
                // too.
                payState.payData = payData;
                if (payData != null && "A00000".equals(payData.code)) {
                    callback.proceed();
                } else {
                    handleOrderResponse(payData, payState, time);
                }
            }

            @Override
            public void onError(Exception error) {
                long endTime = System.nanoTime();
                long useTime = (endTime - beginTime) / 1000000;
                String time = useTime > 0 ? String.valueOf(useTime) : "-1";
                payState.sourceTag = time;
                view.dismissDialogs();

                PayError.Builder builder = PayError.type2Builder();
                builder.reportInfo(ParseUtils.formatError(error));
                builder.errorCode("ErrorResponse");
                builder.extra(time);
                // Transport errors use the fixed code ErrorResponse, with the formatted exception
                // as report info and a localized network error message.
                builder.errorMsg(ActivityStrings.getActivityString(payContext, R.string.p_network_error));
                callback.fail(builder.build());
            }
        });
    }

    /**
     * A null response fails as ResponseNull. Otherwise the server code is both error code and
     * report info, and the user sees the server message or, when it is empty, the generic order
     * error string.
     */
    private void handleOrderResponse(PayDoPayData payData, QiyiPayState payState, String time) {
        if (payData == null) {
            PayError.Builder builder = PayError.type2Builder();
            builder.reportInfo("ResponseNull");
            builder.extra(time);
            builder.errorCode("ResponseNull");
            payState.fail(builder.build());
        } else {
            PayError.Builder builder = PayError.type2Builder();
            builder.reportInfo(payData.code);
            builder.extra(time);
            builder.errorCode(payData.code);
            if (!CommonUtils.isEmpty(payData.message)) {
                builder.errorMsg(payData.message);
            } else {
                builder.errorMsg(ActivityStrings.getActivityString(payState.getPayContext(), R.string.p_pay_getorder_error));
            }
            payState.fail(builder.build());
        }
    }

    @Override
    public void handle(Object interceptor) {

    }
}
