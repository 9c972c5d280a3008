/*
 * Gives the URI invoke action the URL to open, taken from the content field of the QiyiPayState
 * order result; any other callback type or missing order data yields null.
 */
package com.iqiyi.payment.pay.checkout;

import com.iqiyi.payment.model.PayDoPayData;
import com.iqiyi.payment.pay.PayInterceptor.InterceptorCallback2;
import com.iqiyi.payment.pay.process.UriInvokeAction;

public class ContentPayStrategy extends UriInvokeAction {

    @Override
    protected String getUrl(InterceptorCallback2 callback) {
        if (callback instanceof QiyiPayState) {
            PayDoPayData payData = ((QiyiPayState) callback).payData;
            return payData != null ? payData.content : null;
        }
        return null;
    }
}
