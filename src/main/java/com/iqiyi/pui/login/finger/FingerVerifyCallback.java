/*
 * Handles the server's device-token verify started by requestFingerVerify. On success it runs
 * platform fingerprint registration with the account's auth token and user id and passes the
 * result to FingerStatusCallback, which reuses this object's fields. Failures go to
 * handleFingerFailure without the enable flag; network errors toast and call handleVerifyResult
 * with an empty code and message.
 */
package com.iqiyi.pui.login.finger;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.thirdparty.finger.FingerprintAuth;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.pui.base.AbstractPageFragment;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

import app.smslogin.CountdownHandler;

/**
 * The fields are package-visible so FingerStatusCallback can read them through its owner.
 */
final class FingerVerifyCallback implements AccountCallback {
    final PBActivity activity;
    final AbstractPageFragment pageFragment;
    final CountdownHandler countdown;

    FingerVerifyCallback(PBActivity activity, AbstractPageFragment pageFragment,
            CountdownHandler countdown) {
        this.activity = activity;
        this.pageFragment = pageFragment;
        this.countdown = countdown;
    }

    @Override
    public void onSuccess() {
        activity.dismissLoading();
        FingerprintAuth.registerFingerprint(PassportAccountApi.getInstance()
                .getAuthToken(), PassportAccountApi.getInstance().getUserId(),
                new FingerStatusCallback(this));
    }

    @Override
    public void onFailure(String code, String message) {
        FingerLoginHelper.startFingerLoginWithoutCheck(activity, code, message, pageFragment, countdown);
    }

    @Override
    public void onNetworkError() {
        activity.dismissLoading();
        ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
        FingerLoginHelper.handleVerifyResult(activity, pageFragment, countdown, "", "");
    }
}
