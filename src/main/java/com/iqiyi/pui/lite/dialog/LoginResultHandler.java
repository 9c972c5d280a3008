/*
 * Handles the end of a login for an activity: it dismisses the loading indicator, then either
 * shows an account-switch dialog when the result reports multiple accounts, or leaves the login.
 * Leaving runs fingerprint-registration guidance and finishes the activity, and cancelling the
 * dialog does the same. The multi-account branch also creates a MultiAccountHandler, and
 * showMessage forwards to it, so showMessage depends on handleLoginResult having taken that branch
 * first.
 */
package com.iqiyi.pui.lite.dialog;

import android.view.View;

import app.login.multiaccount.AccountSwitchDialog;
import app.login.multiaccount.MultiAccountHandler;
import com.iqiyi.passportsdk.multiaccount.IndicatorView;
import com.iqiyi.passportsdk.page.PassportPageHelper;
import com.iqiyi.pui.login.finger.FingerLoginHelper;

import org.velreren.android.video.ui.account.base.PBActivity;

public class LoginResultHandler implements PassportPageHelper {

    private PBActivity activity;
    private AccountSwitchDialog accountDialog;
    private MultiAccountHandler accountHelper;

    public LoginResultHandler(PBActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showMessage(String smsContent, String methodPhone, String showAccountName) {
        accountHelper.handleSwitchReturn(smsContent, methodPhone, showAccountName);
    }

    @Override
    public void handleLoginResult(IndicatorView indicatorView) {
        activity.dismissLoading();
        if (indicatorView != null && indicatorView.hasMultiAccount) {
            accountDialog = new AccountSwitchDialog();
            accountDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitLogin();
                }
            });
            accountDialog.setData(activity.getPageHandler(), indicatorView);
            accountDialog.show(activity.getSupportFragmentManager(), "multiAccount");
            // Created only on the multi-account path; showMessage reads this field.
            accountHelper = new MultiAccountHandler(activity, activity.getPageHandler(), "");
        } else {
            exitLogin();
        }
    }

    private void exitLogin() {
        FingerLoginHelper.guideFingerRegister(activity, false);
        finishActivity(activity);
    }

    private void finishActivity(PBActivity activity) {
        // Finishing is skipped when there is no activity or it is already finishing, so a dialog
        // cancel after an earlier exit does not finish it again.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
