/*
 * Launches the DxmWallet SDK for an order and maps its callback status onto the chain. process
 * checks the order string and builds a PayCallBack. It then calls doAuthPay when getPayType
 * returns "1" and doPay otherwise. The callback records elapsed SDK time and either proceeds or
 * fails the chain. The chain must be a QiyiPayState, because it is cast to that type.
 */
package com.iqiyi.payment.pay.process;

import com.baidu.android.pay.PayCallBack;
import com.baidu.wallet.api.DxmWallet;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.basepay.pingback.ErrorCode2;
import com.iqiyi.payment.pay.BasePay;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayInterceptor;
import com.iqiyi.payment.pay.checkout.QiyiPayState;

/**
 * @description 百度SDK调起
 */
public abstract class BaiduInvokeAction implements PayInterceptor {
    @Override
    public void process(final InterceptorCallback2 chain) {
        PayCallBack payCallBack;
        final BasePay pay = (QiyiPayState) chain;
        final String orderInfo = getOrderInfo(chain);
        // Captured by the callback, which reports the time from here until its result arrives.
        final long startNanos = System.nanoTime();
        if (CommonUtils.isEmpty(orderInfo)) {
            pay.markSecondStepFail(ErrorCategory.reqError, ErrorCode2.dataWrong);
            chain.fail(PayError.type3Builder().reportInfo("OrderContentNull").build());
            return;
        }
        payCallBack = new PayCallBack() {

            @Override
            public void onPayResult(int statusCode, String msg) {
                LogUtils2.logDebug("BaiduSdkInvokeInterceptor", "百度返回：" + statusCode + ":" + msg);
                String time = TimeUtils.getElapsedTime(startNanos);
                String code;
                // Maps the status to a report code: 0 gives an empty code, 2 a user cancel, 1
                // in-process, and any other value its decimal text, so status 7 reports "7".
                if (statusCode == 0) {
                    code = "";
                } else if (statusCode == 2) {
                    code = ErrorCode2.userCancel;
                } else if (statusCode == 1) {
                    code = ErrorCode2.inProcess;
                } else {
                    code = String.valueOf(statusCode);
                }
                ((QiyiPayState) chain).recordSdkTime(time, ErrorCategory.sdkError, code);
                // Statuses 0 and 1 both set order code "1" and proceed, so an in-process result is
                // passed on for later steps to settle. Every other status fails the chain with a
                // type-4 error whose code and report info are "2" and whose message is the SDK
                // text.
                if (statusCode == 0 || statusCode == 1) {
                    ((BasePay) chain).setOrderCode("1");
                    chain.proceed();
                } else {
                    ((QiyiPayState) chain).markFourthStepFail(ErrorCategory.sdkError, code);
                    chain.fail(PayError.builder()
                            .errorCode("2")
                            .errorMsg(msg)
                            .reportInfo("2")
                            .type(4)
                            .build());
                }
            }
        };
        LogUtils2.logDebug("BaiduSdkInvokeInterceptor", "拉起百度：" + orderInfo);
        try {
            if ("1".equals(getPayType(chain))) {
                DxmWallet.doAuthPay(pay.getPayContext().getActivity(), orderInfo, payCallBack);
            } else {
                DxmWallet.doPay(pay.getPayContext().getActivity(), orderInfo, payCallBack);
            }
        } catch (Exception e) {
            pay.markFourthStepFail(ErrorCategory.sdkError, ErrorCode2.sdkCrash);
            chain.fail(PayError.builder()
                    .errorCode(ErrorCode2.sdkCrash)
                    .reportInfo(ErrorCode2.sdkCrash)
                    .build());
        }
    }

    @Override
    public void handle(Object result) {

    }

    protected abstract String getOrderInfo(InterceptorCallback2 chain);

    protected abstract String getPayType(InterceptorCallback2 chain);
}
