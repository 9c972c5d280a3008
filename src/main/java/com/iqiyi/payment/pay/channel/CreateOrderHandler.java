/*
 * Submits the cashier order request as a pay interceptor step and hands the asynchronous response
 * to an OrderCallback. process starts a first attempt, while postOrderRequest schedules a retried
 * attempt on the main thread; the shared retryMode field tells createOrder which kind it is
 * building.
 */
package com.iqiyi.payment.pay.channel;

import android.os.Handler;
import android.os.Looper;

import com.iqiyi.payment.model.CashierPayOrderData;
import com.iqiyi.payment.model.PayRequest;
import com.iqiyi.payment.pay.PayInterceptor;
import com.iqiyi.payment.pay.PayView;
import com.iqiyi.payment.request.easy.EasyCashierRequests;
import com.velreren.net.adapter.HttpRequest;

public class CreateOrderHandler implements PayInterceptor {

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Sets retryMode before posting, so createOrder, running later on the main looper, marks the
     * request as a retry.
     */
    final void postOrderRequest(final InterceptorCallback2 callback) {
        retryMode = 1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                createOrder(callback);
            }
        });
    }

    static int maxRetry = 2;
    int retryMode = 0; // 0 first request, 1 retried request

    @Override
    public void handle(Object o) {

    }

    /**
     * The callback must be a CashierOrderTask, because the view and request are read from it; the
     * start time goes to OrderCallback so elapsed time can be measured.
     */
    private void createOrder(final InterceptorCallback2 callback) {
        final CashierOrderTask task = ((CashierOrderTask) callback);
        final PayView view = task.getPayContext().getView();
        PayRequest param = task.getRequest();
        if (retryMode == 1) {
            param.retryMode = "2";
        }
        HttpRequest<CashierPayOrderData> request = EasyCashierRequests.buildEasySubmitRequest(param);
        view.showStep(2);
        task.sourceTag = "";
        long startNanos = System.nanoTime();
        request.enqueue(new OrderCallback(this, startNanos, task, view, param, callback));
    }

    @Override
    public void process(final InterceptorCallback2 callback) {
        retryMode = 0;
        createOrder(callback);
    }
}
