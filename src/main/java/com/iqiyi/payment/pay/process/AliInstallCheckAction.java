/*
 * Gates an Alipay payment on the Alipay app being installed. When the app is present the chain
 * proceeds; when it is not, the failure is recorded on the BasePay at a step chosen by the
 * constructor flag, and the chain fails with a type-1 error carrying a localized install prompt.
 */
package com.iqiyi.payment.pay.process;

import com.iqiyi.basepay.utils.PackageUtils;
import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.basepay.pingback.ErrorCode2;
import com.iqiyi.payment.R;
import com.iqiyi.payment.pay.ActivityStrings;
import com.iqiyi.payment.pay.BasePay;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayInterceptor;

public class AliInstallCheckAction implements PayInterceptor {
    /**
     * Chooses the step the missing-app failure is marked against: true marks the first step and
     * false marks the third.
     */
    private boolean reportOnly;

    public AliInstallCheckAction(boolean onlyReport) {
        reportOnly = onlyReport;
    }

    @Override
    public void process(InterceptorCallback2 chain) {
        BasePay page = (BasePay) chain;
        if (!PackageUtils.isAlipayInstalled(page.getPayContext().getActivity())) {
            if (reportOnly) {
                page.markFirstStepFail(ErrorCategory.clientError, ErrorCode2.notInstall);
            } else {
                page.markThirdStepFail(ErrorCategory.clientError, ErrorCode2.notInstall);
            }
            chain.fail(PayError.type1Builder().reportInfo("AliNotInstall")
                    .errorMsg(ActivityStrings
                            .getActivityString(page.getPayContext(), R.string.p_install_alipay_toast))
                    .build());

        } else {
            chain.proceed();
        }
    }

    @Override
    public void handle(Object result) {

    }
}
