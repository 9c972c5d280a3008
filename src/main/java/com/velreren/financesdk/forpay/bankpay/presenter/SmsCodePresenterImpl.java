/*
 * Handles SMS codes when binding a card and paying. requestSmsCode asks for a code and reports the
 * reply to the view. verifyBindCard submits the bind-and-pay request with the typed code and the
 * view's FBindBankCardBean. Its reply goes to VerifyCallback, which on a non-A00000 code schedules
 * a single RetryRunnable on handler three seconds later. That retry calls queryVerifyResult, whose
 * reply is final. VerifyCallback and RetryRunnable reach view, handler and queryVerifyResult
 * through package access.
 */
package com.velreren.financesdk.forpay.bankpay.presenter;

import android.os.Handler;
import android.os.Looper;

import com.velreren.financesdk.forpay.bankcard.models.FBindBankCardBean;
import com.velreren.financesdk.forpay.bankcard.models.WSmsCodeModel;
import com.velreren.financesdk.forpay.bankcard.models.WVerifySmsCodeModel;
import com.velreren.financesdk.forpay.bankpay.contract.SmsCodePresenter;
import com.velreren.financesdk.forpay.bankpay.contract.SmsCodeView;
import com.velreren.financesdk.forpay.api.request.BankCardApi;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.financesdk.forpay.util.SignUtils;
import com.velreren.net.adapter.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class SmsCodePresenterImpl implements SmsCodePresenter {

    SmsCodeView view;

    /**
     * Main-looper handler that carries only the delayed retries, so onDestroy can clear it
     * completely.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public SmsCodePresenterImpl(SmsCodeView view) {
        this.view = view;
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending callback and message, so a retry scheduled by
        // VerifyCallback never runs after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void verifyBindCard(final String platform, final String code, String cache_key, String encrypted_card, String password) {
        FBindBankCardBean bindBankCardBean = view.getBindCardBean();
        // Order code, trans_seq and sms_key come from the bean; cache_key is sent twice, once from
        // the bean and once from the argument.
        BankCardApi.signAndPay(
                bindBankCardBean.order_code,
                bindBankCardBean.cache_key,
                platform,
                bindBankCardBean.trans_seq,
                bindBankCardBean.sms_key,
                code,
                cache_key,
                encrypted_card,
                password
        ).enqueue(new VerifyCallback(this, platform));

    }


    @Override
    public void requestSmsCode(String orderCode, String cardIdEncode, String payType) {
        BankCardApi.sendSmsCode(orderCode, cardIdEncode, payType)
                .enqueue(new ResponseCallback<WSmsCodeModel>() {
                    @Override
                    public void onSuccess(WSmsCodeModel data) {
                        // Loading is hidden before any outcome is handled; A00000 delivers the
                        // whole model to the view.
                        view.hideLoading();
                        if (data != null) {
                            if ("A00000".equals(data.code)) {
                                view.onSmsCodeSuccess(data);
                            } else {//error
                                view.showError(data.msg);
                            }
                        } else {//no data
                            view.showError("网络不给力，请重试");
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        PayLog.error(exception);
                        view.hideLoading();
                        view.showError("网络不给力，请重试");
                    }
                });
    }

    /**
     * Signs user, client version, order and platform with the auth cookie, then adds sign. Unlike
     * VerifyCallback it never retries: a non-A00000 reply, a null body or an error all end in
     * onVerifyFailed plus a message.
     */
    final void queryVerifyResult(String platform) {
        FBindBankCardBean bankCardBean = view.getBindCardBean();
        String user_id = DeviceUtils.getUserId();
        String client_vrsion = DeviceUtils.getClientVersion();
        String order_code = bankCardBean.order_code;
        Map<String,String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("client_version", client_vrsion);
        params.put("order_code", order_code);
        params.put("platform", platform);
        String authCookie = DeviceUtils.getAuthCookie();
        params.put("authcookie", authCookie);
        String sign = SignUtils.signParams(params, authCookie);
        params.put("sign", sign);

        BankCardApi.queryOrder(params).enqueue(new ResponseCallback<WVerifySmsCodeModel>() {
            @Override
            public void onSuccess(WVerifySmsCodeModel data) {
                if (data != null && "A00000".equals(data.code)) {
                    view.onVerifySuccess(data);
                } else {
                    view.onVerifyFailed();
                    view.showError(data != null ? data.msg : "网络不给力，请重试");
                }
            }

            @Override
            public void onError(Exception exception) {
                PayLog.error(exception);
                view.onVerifyFailed();
                view.showError("网络不给力，请重试");
            }
        });
    }
}
