/*
 * Receives the outcome of a Xiaomi third-party login and drives the UI of the activity held by the
 * owning XiaomiOpenIdCallback. Most outcomes first dismiss the loading indicator, then show a
 * toast, a dialog or a page action. Plain failures go through the open-id callback's showResult,
 * which supplies a fallback message and skips finishing activities.
 */
package app.login.thirdparty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import passport.ui.dialog.PassportDialogs;
import app.account.primarydevice.PrimaryDeviceController;
import app.login.dialog.ConfirmDialog;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PingbackSender;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;

class XiaomiLoginCallback implements ThirdpartyLoginCallback {

    final XiaomiOpenIdCallback openIdCallback;

    XiaomiLoginCallback(XiaomiOpenIdCallback openIdCallback) {
        this.openIdCallback = openIdCallback;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(String code, String msg) {
        // A null or empty msg is replaced by the generic retry text inside showResult.
        this.openIdCallback.showResult(msg);
    }

    @Override
    public void onNewDevice() {
        this.openIdCallback.activity.dismissLoading();
        PassportHelper.showNewDeviceDialog(this.openIdCallback.activity, "accguard_unprodevlogin");
    }

    @Override
    public void onPrimaryDeviceVerify() {
        this.openIdCallback.activity.dismissLoading();
        Bundle args = new Bundle();
        args.putBoolean("isSetPrimaryDevice", false);
        this.openIdCallback.activity.dispatchAction(6101, false, true, args);
    }

    @Override
    public void onSecondVerify() {
        this.openIdCallback.activity.dismissLoading();
        // Both flags are set before dispatching action 6000, so they are already in place when
        // that action runs.
        LoginManager.getInstance().setNeedVerify(true);
        LoginManager.getInstance().setVerifyDone(false);
        this.openIdCallback.activity.dispatchAction(6000, false, false, null);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onSuccess() {
        // Login type 30 is written to the account info and, as a string, to the login pingback
        // before the success pingback is sent.
        PassportAccountInfo.setLoginType(30);
        LoginPingback2.recordLoginType(String.valueOf(30));
        PingbackSender.send("mba3rdlgnok_xm");
        this.openIdCallback.activity.dismissLoading();
        Activity mActivity = this.openIdCallback.activity;
        // The success string is formatted with the Xiaomi title as its argument. The SuppressLint
        // above silences lint's format check for this call.
        ToastUtils2.showToast(mActivity,
                mActivity.getString(R.string.psdk_sns_login_success, mActivity.getString(R.string.psdk_sns_title_xiaomi)));
        // Navigating back comes after the dismissal and toast, so loading is cleared first.
        this.openIdCallback.activity.handleBack();
    }

    @Override
    public void onLoginProtect(String session) {
        this.openIdCallback.activity.dismissLoading();
        PassportHelper.showLoginProtectDialog(this.openIdCallback.activity, session, "accguard_unprodevlogin");
    }

    @Override
    public void onPrimaryDeviceError(String code, String message) {
        PBActivity activity = this.openIdCallback.activity;
        if (activity != null) {
            activity.dismissLoading();
        }

        (new PrimaryDeviceController(this.openIdCallback.activity)).handleCode(code, message);
    }

    @Override
    public void onShowError(String code, String msg) {
        this.openIdCallback.activity.dismissLoading();
        PassportDialogs.showErrorDialog(this.openIdCallback.activity, msg, null);
    }

    @Override
    public void onNeedRegister(String code, String message) {
        this.openIdCallback.activity.dismissLoading();
        ConfirmDialog.showRegisterDialog(this.openIdCallback.activity);
    }

}
