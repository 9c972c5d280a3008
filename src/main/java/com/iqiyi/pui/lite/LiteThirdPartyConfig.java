package com.iqiyi.pui.lite;

import com.iqiyi.passportsdk.thirdparty.ThirdPartyConfig;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.baseui.R;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import app.ixlator.IxlaTorHelper;

import passport.ui.dialog.PassportDialogs;

/**
 * The lite login screen as the view of its third-party logins (QQ, WeChat, Weibo, carrier): the
 * screen's loading view while one runs, the screen closed on success, the server's message on a
 * refusal, the merge page for a sports account to merge first.
 */
public class LiteThirdPartyConfig implements ThirdPartyConfig {

    private final LiteAccountActivity activity;

    public LiteThirdPartyConfig(LiteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showLoading() {
        activity.showLoadingView();
    }

    @Override
    public void hideLoading() {
        activity.dismissLoginLoading();
    }

    @Override
    public void onLoginSucceeded(int loginType) {
        PassportAccountInfo.setLastLoginWay(loginType);
        ToastUtils2.showToastRes(activity, R.string.psdk_login_success);
        activity.finish();
    }

    @Override
    public void onLoginFailed(int loginType, String code, String msg) {
        // a sports account is merged first (P02040): the merge page, whose result the page on screen takes
        if (IxlaTorHelper.launchMerge(activity, activity.getLoadingDialog(), code, 13)) {
            return;
        }
        if (StringUtils2.isEmpty(msg)) {
            ToastUtils2.showToastRes(activity, R.string.psdk_login_failure);
        } else {
            ToastUtils2.showToast(activity, msg);
        }
    }

    @Override
    public void onNeedVerify(String code, String msg) {
        showError(msg);
    }

    @Override
    public void onVerifyFailed(String code, String error) {
        showError(error);
    }

    @Override
    public void onProtectFailed(String error) {
        showError(error);
    }

    @Override
    public void showRetryDialog() {
        ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
    }

    @Override
    public void showReauthDialog() {
        ToastUtils2.showToastRes(activity, R.string.psdk_auth_err);
    }

    @Override
    public void showAuthError() {
        ToastUtils2.showToastRes(activity, R.string.psdk_auth_err);
    }

    private void showError(String msg) {
        if (StringUtils2.isActivityAlive(activity)) {
            PassportDialogs.showErrorDialog(activity, StringUtils2.isEmpty(msg) ? activity.getString(R.string.psdk_login_failure) : msg, null);
        }
    }
}
