/*
 * Handles the shared steps of a pay password page whose subclasses fill in initViews and
 * onPasswordComplete. onCreate reads the order code and source page from the arguments.
 * onViewCreated hides the forget-password link and turns the top-right text into a skip that opens
 * a confirm-to-leave dialog. Giving up in that dialog and onSetSuccess both open event 9.
 * setPresenter injects the presenter, which only subclasses call.
 */
package com.velreren.financesdk.forpay.bankcardpay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.base.BasePasswordFragment;
import com.velreren.financesdk.forpay.base.dialog.PayAlertDialog;
import com.velreren.financesdk.forpay.base.toast.ToastUtils2;
import com.velreren.financesdk.forpay.bankpay.contract.PayPasswordPresenterContract;
import com.velreren.financesdk.forpay.bankpay.contract.PayPasswordView;
import com.velreren.financesdk.forpay.statistics.StatisticsTracker;
import com.velreren.financesdk.forpay.pingback.DurationPingback;
import com.velreren.financesdk.forpay.util.ThemeUtils;

/**
 * Base page for entering a pay password
 */
public abstract class PayPasswordBaseFragment extends BasePasswordFragment implements PayPasswordView {

    /**
     * Stays null until setPresenter runs. Subclasses call it, so it must be set before a password
     * is completed.
     */
    protected PayPasswordPresenterContract presenter;
    protected String orderCode;
    protected String fromPage;
    protected PayAlertDialog dialog;

    @Override
    public String getStringOrEmpty(int stringResId){
        // Fragment.getString throws when the fragment is not attached, so a dead host yields an
        // empty string instead.
        if (isHostAlive()) {
            return getString(stringResId);
        }
        return "";
    }

    public abstract void initViews();

    protected void showCancelPasswordDialog() {
        // Any open dialog is dismissed and a fresh one is built on every call.
        if (this.dialog!=null) {
            dialog.dismiss();
        }
        DurationPingback.sendClick("21", "paypassword", "stay", null);
        StatisticsTracker.trackEvent("pay_paypassword", "stay");
        String msg = this.getContext().getString(R.string.f_p_cancel_pay_pwd);
        dialog = PayAlertDialog.createCustom(this.getActivity(), null);
        dialog.setSubMessage(msg);
        dialog.setSubMessageTextSize(16f);
        dialog.setNegativeButton(this.getString(R.string.p_w_giveup_set), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DurationPingback.sendClick("20", "paypassword", "stay", "giveup");
                StatisticsTracker.trackEvent("pay_paypassword", "stay","give_up");
                dialog.dismiss();
                // Giving up opens event 9 with no arguments, the same page onSetSuccess opens.
                PayPasswordBaseFragment.this.openPage(9, (Bundle)null);
            }
        });
        dialog.setNegativeTextSize(18f);
        dialog.setNegativeTextColor(ThemeUtils.getColor(getContext(), R.color.f_hint_color_grey));
        dialog.setPositiveButton(this.getString(R.string.p_w_continue_set), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DurationPingback.sendClick("20", "paypassword", "stay", "continue");
                StatisticsTracker.trackEvent("pay_paypassword", "stay","continue");
                // Continue only dismisses the dialog, leaving the user on the password page.
                dialog.dismiss();
            }
        });
        dialog.setPositiveTextSize(18f);
        dialog.setPositiveTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_FF7E00));
        dialog.setPositiveBackground(ThemeUtils.getDrawable(getContext(), R.drawable.p_draw_10dp_rb_white));
        dialog.show();
    }

    @Override
    public void onNextStep() {

    }

    @Override
    public void showError(String msg) {
        if (isHostAlive()) {
            ToastUtils2.show(getActivity(), msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values stay null without arguments. SetPayPasswordFragment forwards them unchanged
        // to the confirm page.
        Bundle bundle = this.getArguments();
        if (bundle!=null) {
            orderCode = bundle.getString("order_code");
            fromPage = bundle.getString("fromPage");
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs only after super.onViewCreated has finished.
        initViews();
        passwordLayout.getPasswordForgetTv().setVisibility(View.GONE);
        getTopRightTextView().setText(getString(R.string.f_p_bindbanck_set_pwd_topright));
        getTopRightTextView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DurationPingback.sendClick("20", "paypassword", "input", "skip");
                StatisticsTracker.trackEvent("pay_paypassword", "input","skip");
                PayPasswordBaseFragment.this.showCancelPasswordDialog();
            }
        });
        DurationPingback.sendClick("22", "paypassword", null, null);
        StatisticsTracker.trackPage("pay_paypassword");
    }

    @Override
    public void onPasswordClear() {
        clearPassword();
    }

    @Override
    public void onInputCancelled() {

    }

    @Override
    protected void onPasswordComplete(String password) {

    }

    @Override
    public void showLoading() {
        initStateLayout();
    }


    /**
     * The password is set: the flow ends with its pay result (event 9).
     */
    @Override
    public void onSetSuccess() {
        openPage(9, (Bundle) null);
    }

    @Override
    public void hideLoading() {
        // The state is cleared only when stateHelper exists; otherwise nothing happens.
        if (stateHelper != null) {
            stateHelper.clearState();
        }
    }

    @Override
    public void setPresenter(PayPasswordPresenterContract presenter) {
        this.presenter =presenter;
    }

    @Override
    public void clearPasswordInput() {
        resetInput();
    }

}
