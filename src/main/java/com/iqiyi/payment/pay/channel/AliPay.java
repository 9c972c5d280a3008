/*
 * Pays an order either through the PayTask SDK flow or by opening the order payload as a URL,
 * chosen by the order's pay_type. process first checks the payload and the activity, and for the
 * signing pay types it also checks that the wallet app is installed. It then either runs payV2 on
 * a worker thread and posts an AliPayResponse to the inherited handler, or fires a VIEW intent.
 * After a URL launch, handle() resumes the chain. onResultReady reports every return code other
 * than "9000".
 */
package com.iqiyi.payment.pay.channel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.PackageUtils;
import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.basepay.pingback.ErrorCode2;
import com.iqiyi.payment.R;
import com.iqiyi.payment.model.AliPayResponse;
import com.iqiyi.payment.report.PayReport;
import com.iqiyi.payment.report.PayReporter;
import com.iqiyi.payment.model.CashierPayOrderData;
import com.iqiyi.payment.pay.ActivityStrings;
import com.iqiyi.payment.pay.PayContext;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayInterceptor.InterceptorCallback2;
import com.iqiyi.payment.pay.process.AliInvokeAction;

import java.util.Map;

public class AliPay extends AliInvokeAction {

    /**
     * Set only on the URL branch and cleared at the start of each process call, so handle()
     * proceeds the chain only after a URL launch.
     */
    private boolean launchedBrowser = false;


    /**
     * The three bind and signing pay types carry their payload in channelData, and the rest in
     * content. A callback that is not a CashierOrderTask, or one without orderData, yields null.
     */
    @Override
    protected String getOrderInfo(InterceptorCallback2 callback2) {
        if (callback2 instanceof CashierOrderTask) {
            CashierOrderTask task = (CashierOrderTask) callback2;
            if (task.orderData != null) {
                if (("ALIPAYDUTV3".equals(task.orderData.pay_type)) || ("ALIDUTBINDV2".equals(task.orderData.pay_type))
                        || ("ALIPAYHUAZHIGOBIND".equals(task.orderData.pay_type))) {
                    return task.orderData.channelData;
                }
                return task.orderData.content;
            }
        }
        return null;
    }

    @Override
    protected void onPrepare(InterceptorCallback2 callback2) {
        super.onPrepare(callback2);
    }

    @Override
    public void process(final InterceptorCallback2 callback2) {
        final CashierOrderTask task = (CashierOrderTask) callback2;
        callback = callback2;
        final String orderInfo = getOrderInfo(callback2);
        // An empty payload marks the second step failed and ends with a type 3 error before any
        // timing or launch starts.
        if (CommonUtils.isEmpty(orderInfo)) {
            task.markSecondStepFail(ErrorCategory.reqError, ErrorCode2.dataWrong);
            PayError.Builder builder = PayError.type3Builder();
            builder.reportInfo("OrderContentNull");
            callback2.fail(builder.build());
            return;
        }
        startTime = System.nanoTime();
        launchedBrowser = false;
        final PayContext payContext = task.getPayContext();

        Activity activity = task.getPayContext().getActivity();
        if (activity == null) {
            PayError.Builder builder = PayError.type3Builder();
            builder.reportInfo("ActivityNull");
            callback2.fail(builder.build());
            return;
        }
        String payType = task.orderData.pay_type;

        // These signing types need the wallet app installed. Without it the user gets a type 1
        // error carrying the install prompt text.
        if (("ALIPAYHUAZHIGOSIGNDUT".equals(payType)) || ("ALIPAYDUTV3".equals(payType))
                || ("ALIPAYSIGNV2".equals(payType)) || ("ALIDUTBINDV2".equals(payType))
                || ("ALIPAYHUAZHIGOBIND".equals(payType))) {
            boolean alipayInstalled = PackageUtils.isAlipayInstalled(activity);
            if (!alipayInstalled) {
                task.markThirdStepFail(ErrorCategory.clientError, ErrorCode2.notInstall);
                PayError.Builder builder = PayError.type1Builder();
                builder.reportInfo("AliNotInstall");
                builder.errorMsg(ActivityStrings.getActivityString(task.getPayContext(), R.string.p_install_alipay_toast));
                callback2.fail(builder.build());
                return;
            }
        }

        // Pay types outside this list, such as ALIPAYDUTV3, take the URL branch, so their payload
        // is parsed as a URI there.
        boolean isFastPayMethod = ("ALIPAYEASY".equals(payType)) || ("ALIPAYGLOBAL".equals(payType))
                || ("ALIPAYSIGNV2".equals(payType)) || ("ALIPAYHUABEI".equals(payType))
                || ("ALIPAYHUAZHIGOSIGNDUT".equals(payType));

        if (isFastPayMethod) {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // payV2 is a synchronous call, so it runs on its own thread. Its result map is
                    // wrapped, and the wrapper is posted through the inherited handler.
                    PayTask alipay = new PayTask(payContext.getActivity());
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    AliPayResponse payResult = new AliPayResponse(result);
                    task.setPayType(result.toString());
                    Message msg = handler.obtainMessage();
                    msg.obj = payResult;
                    msg.sendToTarget();
                    LogUtils2.logDebug("cominvoke", "aliFastPay return str:", result);
                }
            };
            Thread payThread = new Thread(payRunnable, "cominvoke");
            payThread.start();
            // onPrepare runs right after the worker thread starts, not after the result arrives.
            onPrepare(callback2);
        } else {
            launchedBrowser = true;
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(getOrderInfo(callback2)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);

        }
    }

    @Override
    protected void onResultReady(InterceptorCallback2 callback2, String ret, String msg) {
        super.onResultReady(callback2, ret, msg);
        CashierOrderTask task = (CashierOrderTask) callback2;
        // "9000" is the only return code treated as success here. Any other code is reported, with
        // partner, order id and platform added when orderData exists.
        if (!ret.equals("9000")) {
            PayReport payReport = new PayReport(ret, msg);
            if (task.orderData != null) {
                CashierPayOrderData data = task.orderData;
                payReport.setPartner(data.partner);
                payReport.setOrderId(task.resolveOrderId(data));
                payReport.setPlatform(data.platform);
            }
            PayReporter.report(payReport);

        }
    }

    @Override
    public void handle(Object o) {
        if (launchedBrowser) {
            callback.proceed();
        }
    }
}
