/*
 * Checks the login step of a payment. The chain proceeds only when the app reports debug mode.
 * Otherwise the first step is marked failed as not logged in, and the chain fails with a type-1
 * "NotLogin" error carrying a localized login prompt.
 */
package com.iqiyi.payment.pay.process;

import com.iqiyi.basepay.appinfo.AppInfoUtils;
import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.basepay.pingback.ErrorCode2;
import com.iqiyi.payment.R;
import com.iqiyi.payment.pay.ActivityStrings;
import com.iqiyi.payment.pay.BasePay;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayInterceptor;

/**
 * @description 是否登录
 */
public class LoginCheckAction implements PayInterceptor {
    /**
     * Set at the start of process and read by getLoginHint, so the hint can only be built after
     * process has run.
     */
    private BasePay page;

    @Override
    public void process(InterceptorCallback2 chain) {
        page = (BasePay) chain;
        if (AppInfoUtils.isDebugMode()) {
            chain.proceed();
        } else {
            ((BasePay) chain).markFirstStepFail(ErrorCategory.clientError, ErrorCode2.notLogin);
            PayError payError =
                    PayError.type1Builder().errorCode("NotLogin").reportInfo("NotLogin").errorMsg(getLoginHint()).build();
            chain.fail(payError);
        }
    }

    private String getLoginHint() {
        return ActivityStrings.getActivityString(page.getPayContext(), R.string.p_login_toast);
    }

    @Override
    public void handle(Object result) {

    }
}
