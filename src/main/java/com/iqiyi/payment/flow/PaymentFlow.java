/*
 * Runs a payment in up to three stages: submit the order with PayOrderFetcher, pay through
 * FinancePayHelper for the MONEY_PLUS_PAY type, then poll the result with PayResultPoller. Each
 * stage wraps the caller's PayCallback, so errors and action requests pass straight through, while
 * success moves on to the next stage. Before forwarding, the elapsed times of the order request
 * and of the result query are copied into the public fields.
 */
package com.iqiyi.payment.flow;

import android.app.Activity;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.payment.finance.FinancePayHelper;
import com.iqiyi.payment.model.CashierPayOrderData;
import com.iqiyi.payment.model.OrderCheckParams;
import com.iqiyi.payment.model.PayRequest;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayLifecycle;

public class PaymentFlow {

    /**
     * Set from fetcher.costTime whenever the order stage succeeds or fails.
     */
    public String orderCostTime = "";

    public String payResultCostTime = "";

    public void startPay(final Activity activity, final PayRequest payRequest, final PayCallback callback) {
        // A new fetcher per payment gives each call its own retry counter and cost time.
        final PayOrderFetcher fetcher = new PayOrderFetcher();
        fetcher.startOrder(activity, payRequest, new PayCallback() {
            @Override
            public void onSuccess(Object data) {
                orderCostTime = fetcher.costTime;
                if (data instanceof CashierPayOrderData) {

                    // Only MONEY_PLUS_PAY orders go on to the finance SDK, with the app version
                    // and the request's walletInfo passed along.
                    if ("MONEY_PLUS_PAY".equals(payRequest.payType)) {
                        continuePay(activity, (CashierPayOrderData) data, PayBaseInfoUtils.getAppVersion(), payRequest.walletInfo, callback);
                    }
                }
            }

            @Override
            public void onResult(PayError error) {
                orderCostTime = fetcher.costTime;
                callback.onResult(error);
            }

            @Override
            public void onNeedAction(String action, String message, PayLifecycle retryCallback) {
                // The fetcher's retry lifecycle is passed through unchanged, so the caller's
                // start() or stop() acts on the fetcher directly.
                callback.onNeedAction(action, message, retryCallback);
            }
        });
    }

    /**
     * 构造需要的orderCode等
     * @return OrderCheckParams
     */
    private OrderCheckParams buildPayParam(CashierPayOrderData cashierPayOrderData,String userInfo){
        OrderCheckParams param = new OrderCheckParams();
        String orderCode;
        // The order code is the first non-empty value of pay_center_order_code, order_code and
        // partner_order_no, or an empty string if all are empty. For example, an empty
        // pay_center_order_code and an order_code of "A1" give "A1".
        if(!CommonUtils.isEmpty(cashierPayOrderData.pay_center_order_code)){
            orderCode = cashierPayOrderData.pay_center_order_code;
            param.orderCode = orderCode;
        }else if(!CommonUtils.isEmpty(cashierPayOrderData.order_code)){
            orderCode = cashierPayOrderData.order_code;
            param.orderCode = orderCode;
        }else if(!CommonUtils.isEmpty(cashierPayOrderData.partner_order_no)){
            orderCode = cashierPayOrderData.partner_order_no;
            param.orderCode = orderCode;
        }else {
            orderCode = "";
            param.orderCode = orderCode;
        }
        // partnerOrderNo is copied even when it was not chosen as the order code.
        param.partnerOrderNo = cashierPayOrderData.partner_order_no;
        param.partner = cashierPayOrderData.partner;
        param.payType = cashierPayOrderData.pay_type;
        String key = cashierPayOrderData.key;
        return param;
    }

    /**
     * 通过FinancePayHelper支付，成功后查询支付结果
     */
    private void continuePay(Activity activity, final CashierPayOrderData data, String clientInfo, String allPayData, final PayCallback callback) {

        // Result polling starts only after the finance SDK reports success. Its errors and action
        // requests go straight to the caller.
        new FinancePayHelper().payByFinanceSdk(activity, data, allPayData, new PayCallback() {
            @Override
            public void onSuccess(Object params) {
                queryPayResult(buildPayParam(data,clientInfo), callback);
            }

            @Override
            public void onResult(PayError error) {
                callback.onResult(error);
            }

            @Override
            public void onNeedAction(String action, String message, PayLifecycle retryCallback) {
                callback.onNeedAction(action, message, retryCallback);
            }
        });
    }

    /**
     * 请求支付结果
     */
    private void queryPayResult(final OrderCheckParams orderCheckParams, final PayCallback callback) {
        // A fresh poller per query, since a poller's retry counter is never reset.
        final PayResultPoller poller = new PayResultPoller();
        poller.requestPayResult(orderCheckParams, new PayCallback() {
            @Override
            public void onSuccess(Object cashierPayResultInternal) {
                // Stored before forwarding, so the caller's callback can read the query time.
                payResultCostTime = poller.costTime;
                callback.onSuccess(cashierPayResultInternal);
            }

            @Override
            public void onResult(PayError error) {
                payResultCostTime = poller.costTime;
                callback.onResult(error);
            }

            @Override
            public void onNeedAction(String action, String message, PayLifecycle retryCallback) {
                callback.onNeedAction(action, message, retryCallback);
            }
        });
    }
}
