/*
 * Runs an SMS code step of a bank card payment. onCreate reads a BankPayRiskSmsRequestMode from
 * the arguments, builds the SMS texts from its card pay model and hands the request to the
 * presenter. A completed code goes to presenter.payWithSmsCode and a resend goes to
 * requestSmsCode. The presenter answers through the RiskSmsView methods. onPayResult stores the
 * result, then either shows a result state that leads to the fingerprint recommendation or opens
 * event 9 at once. onPageShown, tracked as a back action, reuses that stored result.
 */
package com.velreren.financesdk.forpay.bankcardpay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.iqiyi.finance.commonforpay.text.SmsTexts;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.base.BaseSmsFragment;
import com.velreren.financesdk.forpay.base.dialog.PayAlertDialog;
import com.velreren.financesdk.forpay.base.toast.ToastUtils2;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardPayModel;
import com.velreren.financesdk.forpay.bankcard.models.request.BankPayRiskSmsRequestMode;
import com.velreren.financesdk.forpay.bankcardpay.BindCardRequests;
import com.velreren.financesdk.forpay.bankpay.contract.RiskSmsPresenter;
import com.velreren.financesdk.forpay.bankpay.contract.RiskSmsView;
import com.velreren.financesdk.forpay.statistics.StatisticsTracker;
import com.velreren.financesdk.forpay.pingback.ClickPingback;
import com.velreren.financesdk.forpay.util.AndroidUtils;
import com.velreren.financesdk.forpay.util.TextStyleUtils;
import com.velreren.financesdk.forpay.util.ThemeUtils;

public class RiskSmsFragment extends BaseSmsFragment implements RiskSmsView {

    /**
     * Must be set through setPresenter before onCreate, which calls setRequestMode on it.
     */
    private RiskSmsPresenter presenter;
    private SmsTexts smsCodeModel;
    /**
     * Starts empty. onPayResult fills it so onPageShown can pass it to event 9.
     */
    private String payResultJson = "";
    private BankPayRiskSmsRequestMode bankPayRiskRequest;

    private SmsTexts buildSmsCodeModel(WBankCardPayModel model) {
        SmsTexts smsTexts = new SmsTexts();
        smsTexts.smsHint = getString(R.string.f_c_input_sms_code_title);
        // The hint is the message, a colon, then the mobile value, with each null turned into an
        // empty string. For example, msg "Code sent" with a null mobile gives "Code sent:".
        smsTexts.styledHint = TextStyleUtils.highlight(AndroidUtils.nullToEmpty(model.msg) + ":" + AndroidUtils.nullToEmpty(model.mobile), ContextCompat.getColor(getContext(),R.color.f_title_color));
        // The countdown is given as a string of seconds.
        smsTexts.countdownSeconds = "60";
        smsTexts.resendText = getString(R.string.f_string_sms_time_tip);
        return smsTexts;
    }

    // Creates a new dialog and keeps it in payDialog
    private PayAlertDialog getDialog() {
        payDialog = PayAlertDialog.createCustom(getActivity(), null);

        // Back and outside taps cannot close this dialog, so only its buttons dismiss it.
        payDialog.setOrangeButtonEnabled(false);
        payDialog.setCancelable(false);
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.setMessage("");
        payDialog.setMessageTextSize(18);
        payDialog.setSubMessageTextSize(16f);
        payDialog.setPositiveTextSize(18f);
        return payDialog;
    }


    @Override
    public void showSmsCodeDialog() {
        // The page state is reset first, then the SMS texts built in onCreate are applied again.
        hideDialog();
        setSmsConfig(smsCodeModel);
    }

    @Override
    public void onPageShown() {
        ClickPingback.sendClick("20", "pay_risk", null, "back");
        StatisticsTracker.trackEvent("pay_risk", "pay_risk", "back");
        // While the loading view is shown: ignore back during loading, leave with the result once it is known
        if (this.stateHelper.getCurrentState() == this.loadingLayout) {
            if (this.loadingLayout.isStateLoading()) {
                return;
            }

            if (this.loadingLayout.isStateResult()) {
                this.openPageWithTag(9, null, payResultJson);
                return;
            }
        }
        // With no loading view current, or a loading view in neither state, the page simply goes
        // back.
        this.goBack();
    }

    @Override
    protected void onSmsResend() {
        presenter.requestSmsCode();
    }

    @Override
    public void onPayResult(final String payResult) {
        // The result is stored before the host check, so it is kept even when the page can no
        // longer show it.
        payResultJson = payResult;
        if (!this.isHostAlive()) {
            return;
        }
        // A static flag picks the path. When set, a result state is shown, and its button opens
        // event 4 with the argument keys FingerprintRecommendFragment reads in onCreate and a
        // from-page value of 1. Otherwise event 9 opens at once with the result as tag.
        if (BindCardRequests.fingerprintRecommendEnabled) {
            this.showErrorState(this.getString(R.string.f_string_pay_result), this.getString(R.string.p_complete), this.getString(R.string.p_pay_success), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pay_result_json_data", payResult);
                    bundle.putInt("to_recommand_from_page", 1);
                    RiskSmsFragment.this.openPageWithTag(4, bundle, payResult);
                }
            });
        } else {
            this.openPageWithTag(9, null, payResult);
        }

    }

    @Override
    public void onSmsSendFailed(String msg) {

    }

    @Override
    protected void applyTheme(boolean nightMode) {
        super.applyTheme(nightMode);
    }

    @Override
    public void showToast(String msg) {
        if (isHostAlive()) {
            ToastUtils2.show(getContext(), msg);
        }
    }

    @Override
    public void showErrorDialog(String msg) {
        if (!isHostAlive()) {
            return;
        }
        // getDialog replaces payDialog with a fresh instance, and its negative text is cleared.
        // Both the positive button and the single button only dismiss the dialog.
        getDialog().setNegativeText("");
        payDialog.setPositiveBackground(ThemeUtils.getDrawable(getContext(), R.drawable.p_draw_10dp_white));
        payDialog.setPositiveButton(getResources().getString(R.string.f_w_i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        payDialog.setSingleButton(getResources().getString(R.string.f_w_i_know), ThemeUtils.getColor(getContext(), R.color.p_color_FF7E00), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        payDialog.setSubMessage(msg);
        payDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold this request. With no arguments or no request this throws before
        // the presenter is configured.
        bankPayRiskRequest = (BankPayRiskSmsRequestMode) getArguments().getSerializable("bank_pay_risk_sms_request");
        smsCodeModel = buildSmsCodeModel(bankPayRiskRequest.bankCardPayModel);
        presenter.setRequestMode(bankPayRiskRequest);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setSmsConfig(smsCodeModel);
        ClickPingback.sendClick("22", "pay_risk", null, null);
        StatisticsTracker.trackPage("pay_risk");
    }

    @Override
    protected void onCodeComplete(String code) {
        ClickPingback.sendClick("20", "pay_risk", null, "next");
        StatisticsTracker.trackEvent("pay_risk", "pay_risk", "next");
        // Each completed code is sent straight to the presenter along with the request set in
        // onCreate.
        presenter.payWithSmsCode(code);
    }

    @Override
    public boolean shouldInterceptBack() {
        return true;
    }

    @Override
    public void showLoading() {
        unbindLoadingView();
    }

    @Override
    public void hideDialog() {
        resetState();
    }

    @Override
    public void setPresenter(RiskSmsPresenter presenter) {
        this.presenter = presenter;
    }
}
