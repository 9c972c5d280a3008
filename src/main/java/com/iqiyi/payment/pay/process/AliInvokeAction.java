/*
 * Launches the Alipay SDK for an order and turns its result into a chain decision. process checks
 * the order string, stamps startTime and runs PayTask.payV2 on a new worker thread, then calls
 * onPrepare at once on the calling thread. The SDK result is posted as an AliPayResponse to a
 * main-looper handler, which calls handleResult; that method records elapsed SDK time and status
 * on the BasePay, proceeds or fails, and then calls onResultReady. The callback and startTime
 * fields carry state from launch to result, so one instance serves one payment at a time.
 */
package com.iqiyi.payment.pay.process;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.basepay.pingback.ErrorCode2;
import com.iqiyi.payment.model.AliPayResponse;
import com.iqiyi.payment.mapper.PayStatusMapper;
import com.iqiyi.payment.pay.BasePay;
import com.iqiyi.payment.pay.PayContext;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayInterceptor;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class AliInvokeAction implements PayInterceptor {
    /**
     * Bound to the main looper, so result handling runs on the main thread even though payV2
     * blocks a worker thread.
     */
    protected Handler handler = new ResultHandler(this);
    protected InterceptorCallback2 callback;

    protected long startTime = 0;

    @Override
    public void process(final InterceptorCallback2 chain) {
        final BasePay pay = (BasePay) chain;
        this.callback = chain;
        final String orderInfo = getOrderInfo(chain);

        // An empty order string stops the chain before any thread starts, marked as a second-step
        // request error.
        if (CommonUtils.isEmpty(orderInfo)) {
            pay.markSecondStepFail(ErrorCategory.reqError, ErrorCode2.dataWrong);
            chain.fail(PayError.builder().reportInfo("OrderContentNull").build());
            return;
        }
        startTime = System.nanoTime();
        PayContext payContext = pay.getPayContext();
        if (payContext.getActivity() != null) {
            Runnable aliAuthTask = new Runnable() {

                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask aliPayTask = new PayTask(payContext.getActivity());
                    // 调用支付接口，获取支付结果
                    Map<String, String> resMap = aliPayTask.payV2(orderInfo, true);
                    AliPayResponse aliPayResponse = new AliPayResponse(resMap);
                    // The string form of the raw SDK result map is stored as the pay type.
                    pay.setPayType(resMap.toString());
                    Message msg = handler.obtainMessage();
                    msg.obj = aliPayResponse;
                    msg.sendToTarget();
                    LogUtils2.logDebug("AliInvokeAction", "aliFastPay return str:",resMap);
                }
            };

            Thread payThread = new Thread(aliAuthTask, "AliInvokeAction");
            payThread.start();

            // Called without waiting for the SDK, so overrides run while payV2 may still be
            // blocking the worker thread.
            onPrepare(chain);
        } else {
            chain.fail(PayError.builder().reportInfo("ActivityNull").build());
        }
    }

    protected void onPrepare(InterceptorCallback2 chain) {}

    private static class ResultHandler extends Handler {
        WeakReference<AliInvokeAction> pageRef;

        public ResultHandler(AliInvokeAction page) {
            super(Looper.getMainLooper());
            pageRef = new WeakReference<>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the action has already been garbage collected, the result is dropped and the
            // chain is not advanced. A missing message or response leaves both status and memo
            // empty.
            if (pageRef.get() != null) {
                String resultStatus = "";
                String memo = "";
                if (msg != null && msg.obj != null) {
                    AliPayResponse aliResult = (AliPayResponse) msg.obj;
                    resultStatus = aliResult.getResultStatus();
                    memo = aliResult.getMemo();
                }
                pageRef.get().handleResult(resultStatus, memo);
            }
        }
    }

    private void handleResult(String resultStatus, String memo) {
        String time = TimeUtils.getElapsedTime(startTime);
        ((BasePay) callback).recordSdkTime(time, ErrorCategory.sdkError,
                PayStatusMapper.mapStatus(resultStatus));
        if (callback instanceof BasePay) {
            ((BasePay) callback).setOrderCode(resultStatus);
        }
        // Only 9000 counts as success. 6001 is marked as a user cancel and fails the chain with a
        // type-4 error. Any other status, including the empty one from a missing response, stores
        // a fallback error whose report info and code are that status, and the chain still
        // proceeds so later steps decide the outcome.
        if (!resultStatus.equals("9000")) {
            if (callback instanceof BasePay) {
                ((BasePay) callback).setFallbackResult(PayError.builder().reportInfo(resultStatus).errorCode(resultStatus).build());
            }
            if ("6001".equals(resultStatus)) {
                ((BasePay) callback).markFourthStepFail(ErrorCategory.sdkError, ErrorCode2.userCancel);
                callback.fail(PayError.builder()
                        .errorCode(resultStatus)
                        .errorMsg(memo)
                        .type(4)
                        .build());
            } else {
                callback.proceed();
            }
        } else {
            callback.proceed();
        }
        // Runs after the chain has been advanced or failed, for every result that reaches this
        // method.
        onResultReady(callback, resultStatus, memo);
    }

    protected void onResultReady(InterceptorCallback2 callback, String resultStatus,
        String memo) {}

    @Override
    public void handle(Object result) {

    }

    protected abstract String getOrderInfo(InterceptorCallback2 chain);
}
