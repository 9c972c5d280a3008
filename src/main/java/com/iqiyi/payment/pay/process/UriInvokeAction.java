/*
 * Opens a subclass-supplied payment URL in an external viewer and waits for a later handle call to
 * continue. process stores the chain and fails it when the URL is empty. Otherwise it starts an
 * ACTION_VIEW intent in a new task and never proceeds by itself.
 */
package com.iqiyi.payment.pay.process;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.basepay.pingback.ErrorCode2;
import com.iqiyi.payment.pay.BasePay;
import com.iqiyi.payment.pay.PayContext;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayInterceptor;

public abstract class UriInvokeAction implements PayInterceptor {
    private InterceptorCallback2 chain;

    @Override
    public void process(InterceptorCallback2 chain) {
        this.chain = chain;
        PayContext payContext = ((BasePay) chain).getPayContext();
        Context appContext = payContext.getActivity();
        // getUrl is called again below, so it must return the same value on both calls.
        if (CommonUtils.isEmpty(getUrl(chain))) {
            ((BasePay) chain).markSecondStepFail(ErrorCategory.reqError, ErrorCode2.dataWrong);
            chain.fail(PayError.builder().reportInfo("OrderContentNull").build());
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl(chain)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    @Override
    public void handle(Object result) {
        // Any result, including null, advances the chain; process must have run first so that the
        // stored chain is set.
        this.chain.proceed();
    }

    protected abstract String getUrl(InterceptorCallback2 chain);
}
