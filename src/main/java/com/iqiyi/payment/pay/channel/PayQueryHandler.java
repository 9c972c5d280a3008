/*
 * Polls the server for the outcome of a cashier payment and ends the interceptor chain with
 * proceed or fail. process builds query parameters from the task's order data, resets the retry
 * counter, and either sends the query or, without network, shows a dialog that lets the user
 * resend or give up. Each unconfirmed answer or network error schedules another query on the main
 * looper until the retry budget is spent, after which a failure pingback is sent and the chain
 * fails. The retry counter is per-instance state read and written by all these callbacks.
 */
package com.iqiyi.payment.pay.channel;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.iqiyi.basepay.dialog.PayDialog;
import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.basepay.pingback.ErrorCode2;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.ParseUtils;
import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.payment.R;
import com.iqiyi.payment.constants.ErrorMessages;
import com.iqiyi.payment.model.CashierPayResultInternal;
import com.iqiyi.payment.model.OrderCheckParams;
import com.iqiyi.payment.pay.BasePay;
import com.iqiyi.payment.pay.PayContext;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayInterceptor;
import com.iqiyi.payment.pay.PayView;
import com.iqiyi.payment.request.order.OrderRequests;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ResponseCallback;

public class PayQueryHandler implements PayInterceptor {

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Number of retries already scheduled for the current query; reset to 0 by process.
     */
    private int retryCount = 0;
    private long retryDelayMillis = 2000; // 2s

    @Override
    public void handle(Object o) {

    }

    /**
     * With retryCount starting at 0, up to three retries follow the first request, so at most four
     * queries are sent before failing.
     */
    private static int maxRetryCount = 3;

    // Queries the pay result again after retryDelayMillis.
    private void retryQuery(final InterceptorCallback2 callback, final OrderCheckParams params) {
        // Counted when the retry is scheduled, not when it runs, so the budget check in the
        // response handlers already sees it as used.
        retryCount++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPayResult(callback, params);
            }
        }, retryDelayMillis);
    }

    @Override
    public void process(final InterceptorCallback2 callback) {
        final CashierOrderTask task = (CashierOrderTask) callback;
        final PayContext payContext = task.getPayContext();
        final OrderCheckParams params = buildQueryModel(task);
        final PayView view = payContext.getView();
        // Without order data there is nothing to query, so the chain fails at once.
        if (params == null) {
            callback.fail(PayError.builder().errorCode("QueryNull").reportInfo("QueryNull").build());
            return;
        }
        view.showStep(4);
        retryCount = 0;
        // Without a connection no request is sent here; the dialog decides whether to query or
        // fail.
        if (CommonUtils.isNetworkConnected(payContext.getActivity())) {
            requestPayResult(callback, params);
        } else {
            showNetworkErrorDialog(payContext.getActivity(), callback, params);
        }
    }

    private void requestPayResult(final InterceptorCallback2 callback, final OrderCheckParams params) {
        final CashierOrderTask task = (CashierOrderTask) callback;
        final PayView view = task.getPayContext().getView();
        HttpRequest<CashierPayResultInternal> request = OrderRequests.buildOrderCheckRequest(params);
        // Cleared before each attempt; it receives the measured elapsed time when a response is
        // handled or when the last error is reported.
        task.sourceId = "";
        final long startNanos = System.nanoTime();
        request.enqueue(new ResponseCallback<CashierPayResultInternal>() {
            @Override
            public void onSuccess(CashierPayResultInternal result) {
                String consuming = TimeUtils.getElapsedTime(startNanos);
                BasePay basePay = task;
                basePay.sourceId = consuming;
                basePay.setResult(result);
                if (result != null) {
                    // Payment counts as confirmed only when the code is "A00000" and order_status
                    // is "1"; any other pair, such as "A00000" with status "0", takes the retry
                    // path.
                    if ("A00000".equals(result.getCode()) && "1".equals(result.getOrder_status())) {
                        ((BasePay) callback).finishPingback(consuming, "", "");
                        view.dismissDialogs();
                        callback.proceed();
                    } else {
                        // Any answer that does not confirm payment is retried until the budget
                        // is used up.
                        if (retryCount < maxRetryCount) {
                            retryQuery(callback, params);
                        } else {
                            // After the third retry also comes back unconfirmed, the server's code
                            // becomes both error code and report info, with the elapsed time as
                            // extra.
                            view.dismissDialogs();
                            ((BasePay) callback).finishPingback(consuming, ErrorCategory.reqError, result.getCode());
                            callback.fail(PayError.builder().errorCode(result.getCode())
                                    .reportInfo(result.getCode()).extra(consuming)
                                    .errorMsg(ErrorMessages.PAY_RESULT_ERROR).build());
                        }
                    }
                } else {
                    // A null result is not retried; it fails immediately with ResponseNull.
                    view.dismissDialogs();
                    ((BasePay) callback).finishPingback(consuming, ErrorCategory.reqError, ErrorCode2.emptyData);
                    callback.fail(PayError.builder().errorCode("ResponseNull").errorMsg(ErrorMessages.PAY_RESULT_ERROR)
                            .extra(consuming).reportInfo("ResponseNull").build());
                }
            }

            @Override
            public void onError(Exception e) {
                // Network errors draw on the same budget as unconfirmed answers, so any mix of the
                // two still stops after three retries.
                if (retryCount < maxRetryCount) {
                    retryQuery(callback, params);
                } else {
                    String consuming = TimeUtils.getElapsedTime(startNanos);
                    task.sourceId = consuming;
                    view.dismissDialogs();
                    ((BasePay) callback).finishPingback(consuming, ErrorCategory.netError, ErrorCode2.fromException(e));
                    callback.fail(PayError.builder().errorCode("ErrorResponse")
                            .errorMsg(ErrorMessages.PAY_RESULT_ERROR + "(0000)").extra(consuming)
                            .reportInfo(ParseUtils.formatError(e)).build());
                }
            }
        });
    }

    /**
     * Returns null when the task has no order data; otherwise copies the resolved order id and the
     * partner order number, partner and pay type from that data.
     */
    protected OrderCheckParams buildQueryModel(CashierOrderTask task) {
        if (task.orderData == null) {
            return null;
        }
        OrderCheckParams params = new OrderCheckParams();
        String type = task.getPayType();
        params.orderCode = task.resolveOrderId(task.orderData);
        params.partnerOrderNo = task.orderData.partner_order_no;
        params.partner = task.orderData.partner;
        params.payType = task.orderData.pay_type;
        String key = task.orderData.key;
        return params;
    }

    private void showNetworkErrorDialog(Activity activity, final InterceptorCallback2 callback,
                                        final OrderCheckParams params) {
        // The dialog is shown only for an activity that exists and is not finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        PayDialog dialog = PayDialog.create(activity, null);
        dialog.setSubMessage(activity.getString(R.string.p_net_error));
        dialog.setPositiveButton(activity.getString(R.string.p_reconnet_network), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Resends the query without checking the connection again; a failure then follows
                // the normal retry path.
                requestPayResult(callback, params);
            }
        });
        dialog.setPositiveButtonBackground(activity.getResources().getDrawable(R.drawable.p_draw_8dp_rb_white));
        dialog.setPositiveButtonColor(ParseUtils.parseColor("#ff7e00"));
        dialog.setNegativeButton(activity.getString(R.string.p_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((BasePay) callback).finishPingback("", ErrorCategory.clientError, ErrorCode2.noneNet);
                callback.fail(PayError.builder().errorCode("NoNetwork").reportInfo("NoNetwork").build());
            }
        });
        dialog.setNegativeButtonColor(activity.getResources().getColor(R.color.p_color_666666));
        dialog.show();
    }

}
