package com.velreren.financesdk.forpay.bankcardpay;

import android.os.Bundle;

import com.iqiyi.finance.commonforpay.text.StyledText;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.config.PayChannel;
import com.velreren.financesdk.forpay.pingback.DurationPingback;
import com.velreren.financesdk.forpay.statistics.StatisticsTracker;

/**
 * Second entry of the new pay password. The same password as the first entry ("pwd") is set for
 * the order; a different one is refused and the user goes back to the first entry.
 */
public class ConfirmPayPasswordFragment extends PayPasswordBaseFragment {

    private String firstPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstPassword = getArguments().getString("pwd");
        }
    }

    @Override
    public void initViews() {
        StyledText styledText = new StyledText();
        styledText.text = getString(R.string.f_p_confirm_pwd);
        setStyledText(styledText);
    }

    @Override
    protected void onPasswordComplete(String password) {
        DurationPingback.sendClick("20", "paypassword", "input", "second");
        StatisticsTracker.trackEvent("pay_paypassword", "input", "second");
        if (firstPassword == null || !firstPassword.equals(password)) {
            showError(getString(R.string.f_p_pwd_not_same));
            goBack();
            return;
        }
        showLoading();
        presenter.setPassword(orderCode, password, PayChannel.getChannelCode(getActivity()));
    }
}
