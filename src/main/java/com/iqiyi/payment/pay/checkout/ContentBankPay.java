/*
 * Supplies the invoke action it extends with its order string: the content field of the order
 * result held on QiyiPayState, or null when the callback is another state type or no order data
 * exists.
 */
package com.iqiyi.payment.pay.checkout;

import com.iqiyi.payment.model.PayDoPayData;
import com.iqiyi.payment.pay.PayInterceptor.InterceptorCallback2;
import com.iqiyi.payment.pay.process.AliInvokeAction;

public class ContentBankPay extends AliInvokeAction {

    @Override
    protected void onResultReady(InterceptorCallback2 callback, String statCode, String msg) {
        super.onResultReady(callback, statCode, msg);
    }

    @Override
    protected String getOrderInfo(InterceptorCallback2 callback) {

        if (callback instanceof QiyiPayState) {
            PayDoPayData payData = ((QiyiPayState) callback).payData;
            return payData != null ? payData.content : null;
        }
        return null;
    }
}
