/*
 * Submits the cashier order request and passes the response to an OrderCallback. process resets
 * retryCount to 0. retry sets it to 1 and posts the same submit onto the main looper, where the
 * request is then marked with retryFlag "2".
 */
package com.iqiyi.payment.pay.channel;

import android.os.Handler;
import android.os.Looper;

import com.iqiyi.payment.model.CashierPayOrderData;
import com.iqiyi.payment.model.PayRequest;
import com.iqiyi.payment.pay.PayContext;
import com.iqiyi.payment.pay.PayInterceptor;
import com.iqiyi.payment.pay.PayView;
import com.iqiyi.payment.request.order.OrderRequests;
import com.velreren.net.adapter.HttpRequest;

public class OrderPay implements PayInterceptor {
    /**
     * RetryCallback allows a resubmit only while retryCount is below this value.
     */
    static int maxRetry = 2;
    private Handler handler = new Handler(Looper.getMainLooper());

    int retryCount = 0;

    final void retry(final InterceptorCallback2 callback2) {
        retryCount = 1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendRequest(callback2);
            }
        });
    }

    private void sendRequest(InterceptorCallback2 callback2) {
        final CashierOrderTask task = ((CashierOrderTask) callback2);
        PayContext payContext = task.getPayContext();
        final PayView view = payContext.getView();
        PayRequest request = task.getRequest();
        // mark a resubmitted order
        if (retryCount == 1) {
            // The flag is written onto the task's own request object before the HTTP request is
            // built from it.
            request.retryFlag = "2";
        }
        HttpRequest<CashierPayOrderData> httpRequest = OrderRequests.buildOrderSubmitRequest(payContext.getActivity(), request);
        // Step 2 is shown and sourceTag is cleared before sending, so no earlier tag remains until
        // OrderCallback sets the new one.
        view.showStep(2);
        task.sourceTag = "";
        final long startTime = System.nanoTime();
        httpRequest.enqueue(new OrderCallback(this, startTime, task, view, request, callback2));
    }

    @Override
    public void process(InterceptorCallback2 callback2) {
        retryCount = 0;
        sendRequest(callback2);
    }


    /**
     * Does nothing; this step's outcome arrives only through OrderCallback.
     */
    @Override
    public void handle(Object o) {

    }
}
