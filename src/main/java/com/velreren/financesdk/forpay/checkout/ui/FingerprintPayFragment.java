/*
 * Fingerprint pay page for small-change password-free payment. onCreate reads the order and
 * support type from the arguments. onViewCreated binds the embedded SMS dialog and asks the
 * presenter to request the order with that type, so setPresenter must be called before the view is
 * created. The presenter answers through the view methods: an SMS challenge stores the ticket and
 * prepares the SMS dialog, while errors or failures show one shared alert. Every exit goes through
 * finishWithResult, which reports to PayPageLauncher.resultCallback: 1 for success, -1 for payment
 * failure, -198 after an error or message dialog, -199 for back or a hidden page.
 */
package com.velreren.financesdk.forpay.checkout.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.base.PayBaseFragment;
import com.velreren.financesdk.forpay.base.dialog.PayAlertDialog;
import com.velreren.financesdk.forpay.base.toast.ToastUtils2;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardPayModel;
import com.velreren.financesdk.forpay.checkout.PayPageLauncher;
import com.velreren.financesdk.forpay.checkout.analytics.PayAnalytics;
import com.velreren.financesdk.forpay.checkout.contract.FingerprintPayPresenter;
import com.velreren.financesdk.forpay.checkout.contract.FingerprintPayView;
import com.velreren.financesdk.forpay.util.NameMaskUtil;
import com.velreren.financesdk.forpay.util.TextStyleUtils;
import com.velreren.financesdk.forpay.util.ThemeUtils;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.smallchange.activity.SmallChangePlusPayActivity;
import com.velreren.financesdk.forpay.smallchange.model.OrderInfoModel;
import com.velreren.financesdk.forpay.smallchange.widget.PlusForPaySmsDialog;
import com.velreren.financesdk.forpay.util.keyboard.KeyboardUtils;

/***
 *  小额免密指纹支付页面
 * */

public class FingerprintPayFragment extends PayBaseFragment implements FingerprintPayView {

    private static final String logTag = FingerprintPayFragment.class.getName();

    /**
     * Read from the "supportType" argument and passed unchanged to requestOrderWithType.
     */
    private int supportType;
    private OrderInfoModel orderInfo;
    FingerprintPayPresenter presenter;
    public PlusForPaySmsDialog smsDialog;

    /**
     * Latest SMS ticket from the presenter. It is sent back with the entered code in verifySms.
     */
    private String smsTicket;

    private void ensureDialog() {
        // Builds the shared alert only once and only while the host is alive. Later calls reuse it
        // and just change its message and buttons.
        if (isHostAlive() && payDialog == null) {
            payDialog = PayAlertDialog.createCustom(getActivity(), null);
            payDialog.setOrangeButtonEnabled(false);
            payDialog.setCancelable(false);
            payDialog.setCanceledOnTouchOutside(false);
            payDialog.setMessage("");
            payDialog.setMessageTextSize(18);
            payDialog.setSubMessageTextSize(16f);
            payDialog.setPositiveTextSize(18f);
        }
    }

    @Override
    public void exitToPayPage() {
        // Only the small-change host activity knows how to return to the pay page, so any other
        // host is left unchanged.
        if (isHostAlive() && getActivity() instanceof SmallChangePlusPayActivity) {
            ((SmallChangePlusPayActivity) getActivity()).finishToPayPage();
        }
    }

    @Override
    public void onPageHidden() {
        // Reports -199 only when dismiss says a keyboard was actually hidden. Otherwise the page
        // is left alone.
        boolean keyboardHidden = KeyboardUtils.dismiss();
        if (keyboardHidden) finishWithResult(-199, "");
    }


    @Override
    public void setSmsTicket(String ticket) {
        smsTicket = ticket;
        // A new ticket makes any code typed for the old one useless, so the input is cleared.
        if (smsDialog != null) smsDialog.clearInput();
    }

    public void dismissSmsDialog() {
        if (smsDialog != null) smsDialog.dismiss();
    }

    @Override
    public void showDialogMessage(String dialogMessage) {
        if (isHostAlive()) {
            ensureDialog();
            payDialog.setNegativeText("");
            payDialog.setPositiveBackground(ThemeUtils.getDrawable(getContext(), R.drawable.p_draw_10dp_white));
            payDialog.setPositiveButton(getResources().getString(R.string.f_w_i_know), null);
            payDialog.setSingleButton(getResources().getString(R.string.f_w_i_know), ThemeUtils.getColor(getContext(), R.color.p_color_FF7E00), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finishWithResult(-198, "");
                }
            });
            payDialog.setSubMessage(dialogMessage);
            // Dismissing before show lets an alert that is already open be shown again with the
            // new message.
            if (payDialog.isShowing()) payDialog.dismiss();
            payDialog.show();
        }
    }

    public void showSmsDialog() {
        // Title, content and callbacks are configured only when the dialog is not already showing,
        // so an open dialog keeps its input.
        if (!smsDialog.isShowing()) {
            PayAnalytics.trackPageEvent("risk_sms", "");
            // Fills the masked mobile number into the SMS prompt text and colours it.
            SpannableString desc = TextStyleUtils.colorize(String.format(getResources().getString(R.string.f_sms_for_pay_content), NameMaskUtil.maskMobile(orderInfo.getMobile())), ThemeUtils.getColor(getContext(), R.color.p_color_333333));
            smsDialog.setTitleAndContent(getString(R.string.f_sms_for_pay_title), desc);
            smsDialog.setOnVerifySmsCallback(new PlusForPaySmsDialog.SmsVerifyCallback() {
                @Override
                public void onVerify(String smsCode) {
                    // Uses the stored ticket, which setSmsTicket or showSmsVerify may have
                    // replaced since the dialog opened.
                    presenter.verifySms(orderInfo, smsTicket, smsCode);
                }

                @Override
                public void onResend() {
                    // Resending repeats the order request, which is expected to produce a new
                    // ticket through setSmsTicket or showSmsVerify.
                    showLoadingDialog();
                    presenter.requestOrder(orderInfo);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onDismiss() {

                }
            });
        }
    }


    @Override
    public void onFingerprintFailed() {
        // Logs the failure, then returns to the pay page instead of reporting a result code.
        PayAnalytics.trackEvent("input_fingerprint", "fail", "");
        exitToPayPage();

    }

    @Override
    public void onPaySuccess() {
        finishWithResult(1, "");
    }

    @Override
    public void showError(String message) {
        ToastUtils2.show(getActivity(), message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            supportType = getArguments().getInt("supportType");
            // Without arguments, orderInfo stays null and supportType stays 0 when the order is
            // requested.
            orderInfo = (OrderInfoModel) getArguments().getSerializable("OrderInfoModel");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent. The fragment manager attaches the returned view.
        return inflater.inflate(R.layout.f_plus_fingerprint_for_pay_fragment, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The SMS dialog is a view inside this layout, not a separate window, so it exists only
        // after inflation.
        smsDialog = (PlusForPaySmsDialog) findViewById(R.id.sms_dialog);
        smsDialog.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SMS dialog's back button abandons the payment with -199.
                finishWithResult(-199, "");
            }
        });
        // Starts the flow as soon as the view exists. The presenter replies through the view
        // methods below.
        presenter.requestOrderWithType(orderInfo, supportType);
    }


    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void goBackToPay() {
        // Same route as exitToPayPage: only the small-change host can go back to the pay page.
        if (isHostAlive() && getActivity() instanceof SmallChangePlusPayActivity) {
            ((SmallChangePlusPayActivity) getActivity()).finishToPayPage();
        }
    }


    @Override
    public void hideSmsDialog() {
        if (smsDialog != null) {
            smsDialog.hide();
        }
    }

    @Override
    public void resetSmsDialog() {
        // Dismisses before reset so the dialog is closed and cleared.
        dismissSmsDialog();
        if (smsDialog != null) smsDialog.reset();
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        if (isHostAlive()) {
            ensureDialog();
            payDialog.setNegativeText("");
            payDialog.setPositiveBackground(ThemeUtils.getDrawable(getContext(), R.drawable.p_draw_10dp_white));
            payDialog.setPositiveButton(getResources().getString(R.string.f_w_i_know), null);
            payDialog.setSingleButton(getResources().getString(R.string.f_w_i_know), ThemeUtils.getColor(getContext(), R.color.p_color_FF7E00), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finishWithResult(-198, "");
                }
            });
            payDialog.setSubMessage(errorMessage);
            if (payDialog.isShowing()) payDialog.dismiss();
            payDialog.show();
        }
    }

    @Override
    public void showSmsVerify(String smsTicket, String smsRetCode) {
        // Stores the ticket before configuring the dialog so onVerify sends the matching ticket.
        this.smsTicket = smsTicket;
        showSmsDialog();
    }

    @Override
    public void showToast(String msg) {
        ToastUtils2.show(getContext(), msg);
    }

    @Override
    public void showToastRes(int ResId) {
        ToastUtils2.show(getActivity(), ResId);
    }

    @Override
    public void setPresenter(FingerprintPayPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void showPayFailure(WBankCardPayModel payResultModel) {
        if (isHostAlive()) {
            ensureDialog();
            payDialog.setNegativeText("");
            payDialog.setPositiveBackground(ThemeUtils.getDrawable(getContext(), R.drawable.p_draw_10dp_white));
            payDialog.setPositiveButton(getResources().getString(R.string.f_w_i_know), null);
            // Unlike the other alerts, this one also dismisses the keyboard and reports -1 for a
            // failed payment.
            payDialog.setSingleButton(getResources().getString(R.string.f_w_i_know), ThemeUtils.getColor(getContext(), R.color.p_color_FF7E00), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    KeyboardUtils.dismiss();
                    finishWithResult(-1, "");
                }
            });
            // The alert shows the message carried by the payment result.
            payDialog.setSubMessage(payResultModel.msg);
            if (payDialog.isShowing()) payDialog.dismiss();
            payDialog.show();
        }
    }


    /**
     * The single exit path: report the code if a callback was registered, then hide the keyboard
     * and pop this page. The page closes even when no callback is set.
     */
    private void finishWithResult(int resultCode, String resultMsg) {
        PayLog.debug(logTag, "callBackPayResult:" + resultCode);

        if (PayPageLauncher.resultCallback != null) {
            PayLog.debug(logTag, "resultCode:" + resultCode);
            PayPageLauncher.resultCallback.onCodeMessage(resultCode, resultMsg);
        }
        KeyboardUtils.dismiss();
        goBack();
    }

}
