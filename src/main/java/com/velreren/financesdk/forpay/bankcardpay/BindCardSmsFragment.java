/*
 * Runs the SMS step of binding a card. On create it parses its "data" argument into an
 * FBindBankCardBean. Once its view exists, it shows the hint with the card's phone and requests a
 * code. When the user completes the code, the presenter verifies it with the channel and device
 * ids and answers through the SmsCodeView callbacks. Success opens the pay result page, while
 * failures, errors and hidden loading reset the SMS input.
 */
package com.velreren.financesdk.forpay.bankcardpay;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.iqiyi.finance.commonforpay.text.SmsTexts;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.bankcard.models.FBindBankCardBean;
import com.velreren.financesdk.forpay.bankcard.models.WSmsCodeModel;
import com.velreren.financesdk.forpay.bankcard.models.WVerifySmsCodeModel;
import com.velreren.financesdk.forpay.bankpay.contract.SmsCodePresenter;
import com.velreren.financesdk.forpay.bankpay.contract.SmsCodeView;
import com.velreren.financesdk.forpay.bankpay.presenter.SmsCodePresenterImpl;
import com.velreren.financesdk.forpay.base.BaseSmsFragment;
import com.velreren.financesdk.forpay.base.toast.ToastUtils2;
import com.velreren.financesdk.forpay.config.PayChannel;
import com.velreren.financesdk.forpay.util.DeviceIds;

/**
 * The bind-card SMS page (event 2): sends the code to the card's phone, then signs the card and
 * pays the order with the code the user types. Its arguments carry the card holder check's result
 * as JSON under "data".
 */
public class BindCardSmsFragment extends BaseSmsFragment implements SmsCodeView {

    /**
     * Starts as an empty bean, so the page still runs with empty keys when the arguments carry no
     * data or Gson yields null.
     */
    private FBindBankCardBean bindCardBean = new FBindBankCardBean();
    private SmsCodePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SmsCodePresenterImpl(this);
        // Arguments are checked for null first, since the page may be created without any.
        String data = getArguments() == null ? null : getArguments().getString("data");
        if (data != null) {
            FBindBankCardBean bean = new Gson().fromJson(data, FBindBankCardBean.class);
            if (bean != null) {
                bindCardBean = bean;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SmsTexts texts = new SmsTexts();
        texts.smsHint = getString(R.string.f_p_bind_card_sms_hint, bindCardBean.tel);
        setSmsConfig(texts);
        // The first code is requested as soon as the view exists, so the user need not tap resend.
        onSmsResend();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    protected void onSmsResend() {
        presenter.requestSmsCode(bindCardBean.order_code, bindCardBean.cache_key, PayChannel.getChannelCode(getActivity()));
    }

    @Override
    protected void onCodeComplete(String smsCode) {
        unbindLoadingView();
        presenter.verifyBindCard(PayChannel.getChannelCode(getActivity()), smsCode,
                DeviceIds.getOsVersion(getActivity()), DeviceIds.getAndroidId(getActivity()), DeviceIds.getImei(getActivity()));
    }

    /**
     * Gives the presenter the parsed bean through SmsCodeView.
     */
    @Override
    public FBindBankCardBean getBindCardBean() {
        return bindCardBean;
    }

    @Override
    public void onSmsCodeSuccess(WSmsCodeModel data) {
    }

    /**
     * The card is bound and the order paid: the flow ends with its pay result (event 9).
     */
    @Override
    public void onVerifySuccess(WVerifySmsCodeModel data) {
        openPage(9, (Bundle) null);
    }

    @Override
    public void onVerifyFailed() {
        resetState();
    }

    @Override
    public void showError(String msg) {
        resetState();
        // The toast is skipped when the host is gone or the message is empty; the state is reset
        // either way.
        if (isHostAlive() && msg != null && msg.length() > 0) {
            ToastUtils2.show(getActivity(), msg);
        }
    }

    @Override
    public void hideLoading() {
        resetState();
    }
}
