/*
 * Runs the extra SMS step that follows a RISK00001 password payment. The caller must first pass a
 * BankPayRiskSmsRequestMode through setRequestMode, because requestSmsCode and payWithSmsCode both
 * read it without null checks. requestSmsCode asks for a code using the SMS template, mobile and
 * code length from the earlier pay reply, then stores the returned sms_key. payWithSmsCode resends
 * the card payment with that key and the typed code. A further RISK00001 reply starts another SMS
 * round with the new key.
 */
package com.velreren.financesdk.forpay.bankpay.presenter;

import android.text.TextUtils;
import android.view.View;

import com.velreren.financesdk.forpay.bankcard.models.WBankCardPayModel;
import com.velreren.financesdk.forpay.bankcard.models.request.BankPayRiskSmsRequestMode;
import com.velreren.financesdk.forpay.bankpay.contract.RiskSmsPresenter;
import com.velreren.financesdk.forpay.bankpay.contract.RiskSmsView;
import com.velreren.financesdk.forpay.api.request.BankCardApi;
import com.velreren.financesdk.forpay.common.models.WGetSmsCodeModel;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.sms.SmsCodeRequest;
import com.velreren.financesdk.forpay.util.AndroidUtils;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.financesdk.forpay.util.SignUtils;
import com.velreren.net.adapter.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class RiskSmsPresenterImpl implements RiskSmsPresenter {


    private RiskSmsView view;
    /**
     * Shared mutable request state; a successful SMS request and a RISK00001 reply both overwrite
     * its smsKey, so the next payWithSmsCode sends the newest key.
     */
    private BankPayRiskSmsRequestMode requestMode;

    public RiskSmsPresenterImpl(RiskSmsView riskSmsView) {
        this.view = riskSmsView;
        riskSmsView.setPresenter(this);
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return null;
    }

    @Override
    public void requestSmsCode() {
        Map<String, String> params = new HashMap<>();

        String uid = DeviceUtils.getUserId();
        params.put("uid", uid);

        String smsTemplate = requestMode.bankCardPayModel.sms_template;
        params.put("sms_template", smsTemplate);

        String mobile = requestMode.bankCardPayModel.mobile;
        params.put("mobile", mobile);

        String smsCodeLength = requestMode.bankCardPayModel.sms_code_length;
        params.put("sms_code_length", smsCodeLength);

        // The signature covers uid, sms_template, mobile and sms_code_length, the same four values
        // passed to buildSendRequest.
        String sign = SignUtils.signParams(params, "YOUR_SIGN_KEY");

        SmsCodeRequest.buildSendRequest(uid, smsTemplate, mobile, smsCodeLength, sign)
                .enqueue(new ResponseCallback<WGetSmsCodeModel>() {
                    @Override
                    public void onSuccess(WGetSmsCodeModel data) {
                        if (data == null) {
                            view.onSmsSendFailed("");
                            return;
                        }
                        // Only SUC00000 (not A00000, as in the pay reply) stores the key and opens
                        // the code dialog; any other code leaves the view unchanged.
                        if (TextUtils.equals(data.code, "SUC00000")) {
                            requestMode.smsKey = data.sms_key;
                            view.showSmsCodeDialog();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        PayLog.error(e);
                        view.onSmsSendFailed("");

                    }
                });
    }

    @Override
    public void setRequestMode(BankPayRiskSmsRequestMode requestMode) {
        this.requestMode = requestMode;
    }

    @Override
    public void payWithSmsCode(String smsCode) {

        view.showLoading();

        // Null request fields are sent as empty strings; the typed smsCode is passed as given, and
        // authType goes through String.valueOf.
        BankCardApi.payByBankCard(
                AndroidUtils.nullToEmpty(requestMode.cardId),
                AndroidUtils.nullToEmpty(requestMode.password),
                AndroidUtils.nullToEmpty(requestMode.orderCode),
                AndroidUtils.nullToEmpty(requestMode.smsKey),
                smsCode,
                AndroidUtils.nullToEmpty(requestMode.signChallenge),String.valueOf(requestMode.authType))
                .enqueue(new ResponseCallback<WBankCardPayModel>() {
                    @Override
                    public void onSuccess(WBankCardPayModel data) {
                        // A null body and a failed call both close the dialog and toast the same
                        // network error text.
                        if (data == null) {
                            view.hideDialog();
                            view.showToast("网络错误，请重试");
                            return;
                        }

                        // A00000 hands the reply JSON to the view; for RISK00001 the dialog stays
                        // open, the key is replaced and a fresh code is asked for.
                        if (TextUtils.equals("A00000", data.code)) {
                            view.onPayResult(data.jsonData);
                        } else if (TextUtils.equals("RISK00001", data.code)) {
                            requestMode.smsKey = data.sms_key;
                            view.showSmsCodeDialog();
                        } else {
                            // Every other code closes the dialog first; ERR00004 then gets an
                            // error dialog, and the rest get a toast with the message or an empty
                            // string.
                            view.hideDialog();
                            if (TextUtils.equals("ERR00004", data.code)) {
                                view.showErrorDialog(AndroidUtils.nullToEmpty(data.msg));
                            } else {
                                view.showToast(AndroidUtils.nullToEmpty(data.msg));
                            }

                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        PayLog.error(e);
                        view.hideDialog();
                        view.showToast("网络错误，请重试");
                    }
                });

    }
}
