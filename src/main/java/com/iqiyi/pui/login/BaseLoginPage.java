/*
 * Base fragment for login pages that, once a login result arrives, either shows a multi-account
 * switch dialog or falls back to the subclass's onCancelLogin. startLoginRequest shows a waiting
 * message and starts a PassportPresenterImpl built with this page. handleLoginResult hands that
 * presenter to the dialog and to a new MultiAccountHandler, which showMessage then uses. The
 * fields are only set when the calls come in the order startLoginRequest, then handleLoginResult
 * with multiple accounts, then showMessage.
 */
package com.iqiyi.pui.login;

import android.view.View;

import app.login.multiaccount.AccountSwitchDialog;
import app.login.multiaccount.MultiAccountHandler;
import com.iqiyi.passportsdk.multiaccount.IndicatorView;
import com.iqiyi.passportsdk.page.PassportPageHelper;
import com.iqiyi.passportsdk.page.PassportPresenter;
import com.iqiyi.passportsdk.page.PassportPresenterImpl;
import com.iqiyi.pui.base.AbstractPageFragment;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.velreren.android.video.ui.account.R;

public abstract class BaseLoginPage extends AbstractPageFragment
        implements PassportPageHelper {

    private AccountSwitchDialog accountDialog;
    private MultiAccountHandler accountHelper;
    private PassportPresenter presenter;

    protected abstract void onCancelLogin();

    @Override
    public void handleLoginResult(IndicatorView indicatorView) {
        // Returns without touching the UI once the activity is no longer alive.
        if (!StringUtils2.isActivityAlive(activity)) {
            return;
        }
        activity.dismissLoading();
        if (indicatorView != null && indicatorView.hasMultiAccount) {
            accountDialog = new AccountSwitchDialog();
            accountDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelLogin();
                }
            });
            accountDialog.setData(presenter, indicatorView);
            accountDialog.show(activity.getSupportFragmentManager(), "multiAccount");
            accountHelper = new MultiAccountHandler(activity, presenter, getPageName());
        } else {
            onCancelLogin();
        }
    }

    @Override
    public void showMessage(String smsContent, String methodPhone, String showAccountName) {
        accountHelper.handleSwitchReturn(smsContent, methodPhone, showAccountName);
    }

    protected void startLoginRequest() {
        activity.showProgressMessage(getString(R.string.psdk_loading_wait));
        // A new presenter is created for each request, replacing any earlier one.
        presenter = new PassportPresenterImpl(this);
        presenter.start();
    }
}
