/*
 * Receives the platform fingerprint registration result for FingerVerifyCallback and reads the
 * activity, page and countdown through that owner. A non-empty result other than "cancel" is sent
 * on as the registration response. Cancel and empty results dismiss loading and close the verify
 * page, empty ones after a set-failed toast.
 */
package com.iqiyi.pui.login.finger;

import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.velreren.android.video.ui.account.R;
import org.velreren.video.module.icommunication.Callback;

class FingerStatusCallback extends Callback<String> {
    final FingerVerifyCallback owner;
    FingerStatusCallback(FingerVerifyCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String result) {
        if (!StringUtils2.isEmpty(result)) {
            if ("cancel".equals(result)) {
                PingbackSender.sendPingback("psprt_cncl", "check_finger");
                owner.activity.dismissLoading();
                FingerLoginHelper.resetFingerPage(owner.activity, owner.pageFragment);
            } else {
                FingerLoginHelper.verifyFingerUafResponse(
                        owner.activity, owner.pageFragment, owner.countdown, result);
            }
        } else {
            owner.activity.dismissLoading();
            ToastUtils2.showToastRes(owner.activity, R.string.psdk_finger_set_failed);
            FingerLoginHelper.resetFingerPage(owner.activity, owner.pageFragment);
        }
    }
}
