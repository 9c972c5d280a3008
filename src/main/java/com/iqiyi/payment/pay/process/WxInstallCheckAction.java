/*
 * Gates a WeChat payment on the WeChat app being installed. When WxInstallChecker finds the app,
 * the chain proceeds. Otherwise the first step is marked failed as not installed, and the chain
 * fails with a type-1 "WXNotInstall" error whose message is a localized install prompt.
 */
package com.iqiyi.payment.pay.process;

import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.basepay.pingback.ErrorCode2;
import com.iqiyi.payment.R;
import com.iqiyi.payment.pay.ActivityStrings;
import com.iqiyi.payment.pay.BasePay;
import com.iqiyi.payment.pay.PayContext;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayInterceptor;
import com.iqiyi.payment.wx.WxInstallChecker;

/**
 * @description 微信安装校验
 */
public class WxInstallCheckAction implements PayInterceptor {

    @Override
    public void process(InterceptorCallback2 chain) {
        BasePay page = (BasePay) chain;
        PayContext payContext = page.getPayContext();
        if (!WxInstallChecker.isInstalled(payContext.getActivity())) {
            ((BasePay) chain).markFirstStepFail(ErrorCategory.clientError, ErrorCode2.notInstall);
            PayError payError =
                    PayError.type1Builder().reportInfo("WXNotInstall").errorMsg(ActivityStrings
                            .getActivityString(payContext, R.string.p_install_wx_toast))
                            .build();
            chain.fail(payError);
        } else {
            chain.proceed();
        }
    }

    /**
     * Left empty: process itself always either proceeds or fails the chain.
     */
    @Override
    public void handle(Object result) {

    }
}
