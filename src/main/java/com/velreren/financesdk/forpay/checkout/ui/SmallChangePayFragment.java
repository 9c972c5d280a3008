/*
 * Shows the balance pay page, reads the order and the card id from its arguments, and sends the
 * typed password through the PayPresenter it is given. The presenter calls back into this PayView
 * to show a busy state, an SMS dialog, an acknowledge dialog or success. The password and the
 * server's ticket are kept here between the first submit and the SMS submit. Every ending goes
 * through finishWithResult, which reports a code and closes the host activity.
 */
package com.velreren.financesdk.forpay.checkout.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.finance.commonforpay.text.StyledText;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardPayModel;
import com.velreren.financesdk.forpay.base.BasePasswordFragment;
import com.velreren.financesdk.forpay.base.dialog.PayAlertDialog;
import com.velreren.financesdk.forpay.base.toast.ToastUtils2;
import com.velreren.financesdk.forpay.checkout.PayPageLauncher;
import com.velreren.financesdk.forpay.checkout.contract.PayPresenter;
import com.velreren.financesdk.forpay.checkout.contract.PayView;
import com.velreren.financesdk.forpay.smallchange.model.OrderInfoModel;
import com.velreren.financesdk.forpay.smallchange.widget.PlusForPaySmsDialog;
import com.velreren.financesdk.forpay.util.NameMaskUtil;

import org.json.JSONObject;

/**
 * The small-change (balance) pay page: the order is paid with the six-digit pay password typed on
 * the page's keyboard, with an SMS code when the server asks for one. The result goes back once
 * through PayPageLauncher.resultCallback: 1 paid, -1 failed, -198 message acknowledged, -199 back.
 */
public class SmallChangePayFragment extends BasePasswordFragment implements PayView {

    private PayPresenter presenter;
    private OrderInfoModel orderInfo;
    /**
     * Defaults to empty so that the request still goes out when walletInfo is missing or is not
     * JSON.
     */
    private String cardId = "";
    /**
     * Empty until a RISK00001 answer sets it. After that, each password submit and SMS verify
     * carries it.
     */
    private String payTicket = "";
    /**
     * Kept from the keyboard so the SMS verify and resend can resubmit without retyping it.
     */
    private String password = "";
    private PlusForPaySmsDialog smsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            orderInfo = (OrderInfoModel) arguments.getSerializable("OrderInfoModel");
            String walletInfo = arguments.getString("walletInfo");
            // Only text that starts with "{" is parsed; anything else leaves cardId empty.
            // optString also gives "" when card_id is absent.
            if (walletInfo != null && walletInfo.startsWith("{")) {
                try {
                    cardId = new JSONObject(walletInfo).optString("card_id");
                } catch (Exception ignored) {
                    cardId = "";
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The SMS dialog is created here and added to the fragment's root view, so that root must
        // be a ViewGroup. showPaySms later fills the dialog and hideSmsDialog hides it.
        smsDialog = new PlusForPaySmsDialog(getContext());
        ((ViewGroup) view).addView(smsDialog);
        smsDialog.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSmsDialog();
            }
        });
        smsDialog.setOnVerifySmsCallback(new PlusForPaySmsDialog.SmsVerifyCallback() {
            @Override
            public void onVerify(String smsCode) {
                // The typed code goes out with the kept password and the ticket from the RISK00001
                // answer.
                presenter.submitPaymentWithCode(password, orderInfo, cardId, payTicket, smsCode);
            }

            @Override
            public void onResend() {
                // A resend resubmits the payment with the kept password, an empty ticket and no
                // code.
                presenter.submitPayment(password, orderInfo, cardId, "");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        });
        // loadOrder calls back into showNeedPwd, so presenter must already be set by the
        // presenter's constructor.
        presenter.loadOrder(orderInfo);
    }

    @Override
    protected void onPasswordComplete(String pwd) {
        password = pwd;
        // The current payTicket is sent along, so a password retyped after an SMS request still
        // carries the ticket.
        presenter.submitPayment(pwd, orderInfo, cardId, payTicket);
    }

    @Override
    protected void onBackClicked() {
        // Back ends the page with -199.
        finishWithResult(-199, "");
    }

    @Override
    public boolean shouldInterceptBack() {
        // true so the back press reaches onBackClicked rather than closing the host directly.
        return true;
    }

    @Override
    public void onPageShown() {
        finishWithResult(-199, "");
    }

    @Override
    public void showNeedPwd(String showStr) {
        StyledText styledText = new StyledText();
        // The subject is appended after a space. For example, a subject "Order 7" gives "<prompt>
        // Order 7", while null or empty gives the prompt alone.
        styledText.text = getString(R.string.p_w_input_pwd) + (showStr == null || showStr.isEmpty() ? "" : " " + showStr);
        setStyledText(styledText);
    }

    @Override
    public void showPaySms(String hasMask, String paySmsRetCode) {
        // The typed password field is cleared when the SMS dialog opens.
        resetInput();
        smsDialog.setTitleAndContent(getString(R.string.f_sms_for_pay_title),
                new SpannableString(getString(R.string.f_sms_for_pay_content, NameMaskUtil.maskMobile(hasMask))));
    }

    @Override
    public void hideSmsDialog() {
        smsDialog.hide();
    }

    @Override
    public void resetSmsDialog() {
        smsDialog.reset();
    }

    @Override
    public void setPayTicket(String ticket) {
        // A null ticket is stored as empty, so the next request never sends null.
        payTicket = ticket == null ? "" : ticket;
    }

    @Override
    public void onPayStart() {
        initStateLayout();
    }

    @Override
    public void dismissPayDialog() {
        // stateHelper may not exist before the first onPayStart, hence the check.
        if (stateHelper != null) {
            stateHelper.clearState();
        }
    }

    @Override
    public void onPaySuccess() {
        finishWithResult(1, "");
    }

    @Override
    public void showBankCardError(WBankCardPayModel payResultModel) {
        showErrorMessage(payResultModel == null ? "" : payResultModel.msg);
    }

    @Override
    public void showDialogMessage(String errorMessage) {
        // ERR00004 messages end with -198 once acknowledged, without clearing the password.
        showAcknowledge(errorMessage, -198);
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        // Any other error clears the typed digits, then ends with -1 once acknowledged.
        clearPassword();
        showAcknowledge(errorMessage, -1);
    }

    private void showAcknowledge(String message, final int resultCode) {
        // If the host is gone, no dialog is built, and the page is not finished either.
        if (!isHostAlive()) {
            return;
        }
        payDialog = PayAlertDialog.createCustom(getActivity(), null);
        payDialog.setSubMessage(message);
        payDialog.setPositiveButton(getString(R.string.f_w_i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishWithResult(resultCode, "");
            }
        });
        payDialog.show();
    }

    @Override
    public void showToast(String msg) {
        if (isHostAlive()) {
            ToastUtils2.show(getActivity(), msg);
        }
    }

    @Override
    public void showToastRes(int resId) {
        if (isHostAlive()) {
            ToastUtils2.show(getActivity(), resId);
        }
    }

    @Override
    public void showLoading() {
        initStateLayout();
    }

    @Override
    public void showError(String msg) {
        showToast(msg);
    }

    @Override
    public void setPresenter(PayPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The callback is optional; the activity is finished even when none is set.
     */
    private void finishWithResult(int resultCode, String resultMsg) {
        if (PayPageLauncher.resultCallback != null) {
            PayPageLauncher.resultCallback.onCodeMessage(resultCode, resultMsg);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
