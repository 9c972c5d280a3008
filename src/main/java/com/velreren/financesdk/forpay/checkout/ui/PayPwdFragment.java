package com.velreren.financesdk.forpay.checkout.ui;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.checkout.PayPageLauncher;
import com.velreren.financesdk.forpay.checkout.presenter.PaymentPwdPresenter;
import com.velreren.financesdk.forpay.smallchange.activity.SmallChangePlusPayActivity;
import com.velreren.financesdk.forpay.util.keyboard.KeyboardUtils;

/**
 * Confirm step of a new balance pay password: the same six digits as the first step ("pwd") are
 * set; different ones are refused and the user goes back to the first step. Once set, 1 goes to
 * PayPageLauncher.resultListener and the host closes, or, set before a pay, the pay page shows.
 */
public class PayPwdFragment extends BasePwdFragment {

    private PaymentPwdPresenter presenter;

    public void setPresenter(PaymentPwdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    void setupOverlay() {
        transparentLayout.setBackgroundColor(getResources().getColor(R.color.p_color_7F000000));
    }

    @Override
    void onPasswordComplete(String password) {
        String first = getArguments() == null ? null : getArguments().getString("pwd");
        if (first == null || !first.equals(password)) {
            showError(getString(R.string.f_p_pwd_not_same));
            KeyboardUtils.dismiss();
            goBack();
            return;
        }
        presenter.setPassword(password);
    }

    @Override
    String getTitleText() {
        return getString(R.string.f_set_pwd_pay_title);
    }

    @Override
    String getDescText() {
        return getString(R.string.f_p_confirm_pwd);
    }

    @Override
    void onBackClicked() {
        goBack();
    }

    public void onPasswordSet() {
        if (getActivity() instanceof SmallChangePlusPayActivity
                && getFragmentManager().findFragmentByTag(SmallChangePayFragment.class.toString()) != null) {
            // set before a pay: the order's pay page asks for it now
            KeyboardUtils.dismiss();
            ((SmallChangePlusPayActivity) getActivity()).finishToPayPage();
            return;
        }
        if (PayPageLauncher.resultListener != null) {
            PayPageLauncher.resultListener.onError(1, "");
        }
        KeyboardUtils.dismiss();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
