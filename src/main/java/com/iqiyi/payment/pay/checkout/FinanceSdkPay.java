/*
 * Hands a bank-card order to the finance SDK and maps its result code back into the payment chain.
 * process keeps the callback in payCallback and checks the activity and the payObject JSON from
 * the order result. It then calls payWithCard when the JSON lists cards and pay otherwise. Each
 * SDK callback reports the elapsed time, releases the SDK, stores the returned message as the pay
 * type and lets handleErrorResult choose between failing and proceeding.
 */
package com.iqiyi.payment.pay.checkout;

import android.app.Activity;

import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.basepay.pingback.ErrorCode2;
import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.payment.error.PayErrorMapper;
import com.iqiyi.payment.model.GetOrderResult;
import com.iqiyi.payment.pay.BasePay;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayInterceptor;
import com.iqiyi.payment.pay.PayInterceptor.InterceptorCallback2;
import com.iqiyi.payment.pay.bank.BankPayState;
import com.iqiyi.payment.session.PaySession;
import com.velreren.financesdk.forpay.ForPayManager;
import com.velreren.financesdk.forpay.callback.CodeMessageCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 调起金融 SDK 进行银行卡支付
 */
public class FinanceSdkPay implements PayInterceptor {

    /**
     * Written by process and read by reportBankResult and handle, so handle needs a prior process
     * call.
     */
    private InterceptorCallback2 payCallback;

    /**
     * Returns the raw payObject JSON, or null when the callback is not a BankPayState or has no
     * order result; once orderResult exists, payData and payObject are dereferenced without
     * checks.
     */
    protected JSONObject getPayObjectJson(InterceptorCallback2 callback) {

        if (callback instanceof BankPayState) {
            final BankPayState payState = (BankPayState) callback;
            GetOrderResult getOrderResult = payState.orderResult;
            return getOrderResult != null ? getOrderResult.payData.payObject.getOriginalJsonObj() : null;
        }
        return null;
    }

    /**
     * Reads is_fp_open from the same payObject, and payWithCard receives it unchanged; it is null
     * under the same conditions as getPayObjectJson.
     */
    protected String getFpOpenFlag(InterceptorCallback2 callback) {

        if (callback instanceof BankPayState) {
            final BankPayState payState = (BankPayState) callback;
            GetOrderResult getOrderResult = payState.orderResult;
            return getOrderResult != null ? getOrderResult.payData.payObject.getString("is_fp_open") : null;
        }
        return null;
    }

    @Override
    public void process(final InterceptorCallback2 callback) {
        payCallback = callback;
        final BasePay payState = (BasePay) callback;
        final Activity activity = payState.getPayContext().getActivity();
        JSONObject bankPayJsonObj = getPayObjectJson(callback);
        // The activity check comes first, so a missing activity is reported as ActivityNull even
        // when the order JSON is also missing.
        if (activity == null) {
            PayError.Builder builder = PayError.type3Builder();
            builder.reportInfo("ActivityNull");
            callback.fail(builder.build());
            return;
        } else if (bankPayJsonObj == null) {
            // Only the missing-JSON case marks the second step as failed with a data error before
            // failing.
            payState.markSecondStepFail(ErrorCategory.reqError, ErrorCode2.dataWrong);
            PayError.Builder builder = PayError.type3Builder();
            builder.reportInfo("BankOrderInfoNull");
            callback.fail(builder.build());
            return;
        }
        String is_fp_open = getFpOpenFlag(callback);
        JSONArray array = bankPayJsonObj.optJSONArray("cards");
        final String bankPayJson = bankPayJsonObj.toString();
        final long startTime = System.nanoTime();
        PaySession.init(AppGlobals.getInstance().context);
        // A non-empty cards array selects the card flow; a missing or empty array (0 cards) falls
        // back to the plain pay entry.
        if (array != null && array.length() > 0) {

            ForPayManager.payWithCard(activity, bankPayJson, null, is_fp_open, "cashier", false, new CodeMessageCallback() {
                @Override
                public void onCodeMessage(int code, String msg) {
                    String time = TimeUtils.getElapsedTime(startTime);
                    reportBankResult(code, time);
                    ForPayManager.release();
                    ((QiyiPayState) callback).setPayType(msg);
                    handleErrorResult(code, msg, callback);
                }
            });
        } else {// 没有可用的卡
            ForPayManager.pay(activity, bankPayJson, false, new CodeMessageCallback() {
                @Override
                public void onCodeMessage(int i, String msg) {
                    String time = TimeUtils.getElapsedTime(startTime);
                    reportBankResult(i, time);
                    ForPayManager.release();
                    payState.setPayType(msg);
                    handleErrorResult(i, msg, callback);
                }
            });
        }
    }

    /**
     * Code 1 counts as success and records the time with empty error fields. Any other code
     * records an SDK error under the mapped code and stores a type-3 fallback error; e.g. code -5
     * gives error code "-5" and report info "Bank-5". In both cases the order code becomes "Bank"
     * plus the code.
     */
    private void reportBankResult(int code, String time) {
        if (code != 1) {
            ((QiyiPayState) payCallback).recordSdkTime(time, ErrorCategory.sdkError, PayErrorMapper.mapCode(code));
            QiyiPayState payState = (QiyiPayState) payCallback;
            PayError.Builder builder = PayError.type3Builder();
            builder.errorCode(Integer.toString(code));
            builder.reportInfo("Bank" + code);
            payState.setFallbackResult(builder.build());
        } else {
            ((QiyiPayState) payCallback).recordSdkTime(time, "", "");
        }
        ((QiyiPayState) payCallback).setOrderCode("Bank" + code);
    }

    @Override
    public void handle(Object interceptor) {
        payCallback.proceed();
    }

    /**
     * Only -199 fails the chain, as a user cancel on the fourth step with the SDK code and
     * message. Code 1 and every other code proceed, and the non-1 codes carry the fallback result
     * that reportBankResult set.
     */
    private void handleErrorResult(int result, String msg, InterceptorCallback2 callback) {

        if (result != 1) {
            if (result == -199) {//用户取消

                ((QiyiPayState) callback).markFourthStepFail(ErrorCategory.sdkError, ErrorCode2.userCancel);

                PayError.Builder builder = PayError.type3Builder();
                builder.errorCode(String.valueOf(result));
                builder.errorMsg(msg);
                callback.fail(builder.build());
            } else {
                callback.proceed();
            }
        } else {
            callback.proceed();
        }
    }
}
