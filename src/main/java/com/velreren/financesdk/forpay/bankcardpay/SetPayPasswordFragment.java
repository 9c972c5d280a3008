/*
 * Takes the first entry of a new pay password and moves on to the confirm page. A completed entry
 * is stored, a loading state is shown and the presenter verifies it. onNextStep builds a
 * ConfirmPayPasswordFragment with its own PwdPresenterImpl and passes the order code, source page
 * and stored password as arguments. onPageShown leaves straight to event 9.
 */
package com.velreren.financesdk.forpay.bankcardpay;

import android.os.Bundle;
import android.view.View;

import com.iqiyi.finance.commonforpay.text.StyledText;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.bankpay.presenter.PwdPresenterImpl;
import com.velreren.financesdk.forpay.statistics.StatisticsTracker;
import com.velreren.financesdk.forpay.pingback.DurationPingback;
import com.velreren.financesdk.forpay.util.TextStyleUtils;
import com.velreren.financesdk.forpay.util.ThemeUtils;

public class SetPayPasswordFragment extends PayPasswordBaseFragment {

    /**
     * Set only in onPasswordComplete, so it is null if onNextStep runs before any entry.
     */
    private String password;

    @Override
    public void onNextStep() {
        ConfirmPayPasswordFragment confirmPayPasswordFragment = new ConfirmPayPasswordFragment();
        PwdPresenterImpl pwdPresenter = new PwdPresenterImpl(confirmPayPasswordFragment);
        confirmPayPasswordFragment.setPresenter(pwdPresenter);
        Bundle bundle = new Bundle();
        bundle.putString("order_code", orderCode);
        bundle.putString("fromPage", fromPage);
        // The confirm page receives the first entry under "pwd" together with the values read in
        // the base onCreate.
        bundle.putString("pwd", password);
        confirmPayPasswordFragment.setArguments(bundle);
        navigateToFragment(confirmPayPasswordFragment, true, true);
    }

    @Override
    public void onPageShown() {
        // Leaves the flow for event 9, the same page the cancel dialog's give-up opens.
        this.openPage(9, (Bundle) null);
    }

    @Override
    public boolean shouldInterceptBack() {
        return true;
    }

    @Override
    public void initViews() {
        // The top-left image is hidden on this first step.
        getTopLeftImage().setVisibility(View.GONE);
        StyledText styledText = new StyledText();
        styledText.text = getString(R.string.p_w_set_pwd);
        styledText.styledText = TextStyleUtils.highlight(getString(R.string.f_p_bindbanck_set_pwd_tips), ThemeUtils.getColor(getContext(), R.color.f_title_color));
        setStyledText(styledText);
    }

    @Override
    protected void onPasswordComplete(String password) {
        DurationPingback.sendClick("20", "paypassword", "input", "first");
        StatisticsTracker.trackEvent("pay_paypassword", "input","first");
        // The password is saved before verification so that onNextStep can forward it.
        this.password = password;
        showLoading();
        presenter.verifyPassword(password);
    }

}
