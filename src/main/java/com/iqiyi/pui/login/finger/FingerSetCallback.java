/*
 * Handles the server reply to a finger setup sent by startFingerSet. Success toasts, marks finger
 * login done, broadcasts the set result and closes the verify page through finishFingerVerify.
 * P01100 requests an SMS code for the account phone, and P00405 on a code page with a countdown is
 * shown inside the page. Other failures show an error dialog, and its SetupDismissListener then
 * runs handleVerifyResult.
 */
package com.iqiyi.pui.login.finger;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.thirdparty.finger.FingerprintHelper;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.pui.base.AbstractPageFragment;
import com.iqiyi.pui.verify.PhoneVerifyCodeUI;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;

import passport.ui.dialog.PassportDialogs;
import app.smslogin.CountdownHandler;

/**
 * The fields are package-visible so SetupDismissListener can read them through its owner
 * reference.
 */
final class FingerSetCallback implements AccountCallback {
    final AccountBaseActivity activity;
    final AbstractPageFragment pageFragment;
    final CountdownHandler countdown;

    FingerSetCallback(AccountBaseActivity activity, AbstractPageFragment pageFragment,
            CountdownHandler countdown) {
        this.activity = activity;
        this.pageFragment = pageFragment;
        this.countdown = countdown;
    }

    @Override
    public void onSuccess() {
        activity.dismissLoading();
        String name = PassportAccountInfo.getDisplayName();
        String message = activity
                .getString(R.string.psdk_set_finger_success, name);
        ToastUtils2.showToast(activity, message);
        FingerprintHelper.setFingerLoginDone(true);
        FingerLoginHelper.sendFingerResult(activity, "FINGER_SET_RESULT_SUCCESS");
        FingerLoginHelper.finishFingerVerify(activity, pageFragment);
    }

    @Override
    public void onFailure(final String code, String reason) {
        // Goes to sendFingerSetSms with action 32 and the third flag set, so the code page opens
        // with page action 131.
        if ("P01100".equals(code)) {
            final String phone = PassportAccountInfo.getPhone();
            FingerLoginHelper.sendFingerSetSms(activity, phone, "", "");
        } else if ("P00405".equals(code) && pageFragment
                instanceof PhoneVerifyCodeUI) {
            if (countdown != null) {
                activity.dismissLoading();
                FingerLoginHelper.handleVerifyResult(activity, pageFragment, countdown, code, reason);
            } else {
                activity.dismissLoading();
                // show code error dialog
                PassportDialogs.showErrorDialogWithTracking(activity, reason, new SetupDismissListener(this));
            }
        } else {
            activity.dismissLoading();
            // show code error dialog
            PassportDialogs.showErrorDialogWithTracking(activity, reason, new SetupDismissListener(this));
        }
    }

    @Override
    public void onNetworkError() {
        activity.dismissLoading();
        ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
        // Empty code and message, so a code page only gets message 2 on its countdown and other
        // hosts finish.
        FingerLoginHelper.handleVerifyResult(activity, pageFragment, countdown, "", "");
    }
}
