/*
 * Shows a one-tap relogin page for the last-used mobile account. On view creation it builds a
 * ThirdLoginPresenter with this fragment as its ThirdLoginView, wires the views, fills the avatar
 * and name from stored user info, reports the page, and offers a fingerprint dialog when the host
 * is PhoneAccountActivity. The submit button hands the login to that presenter, and the loading,
 * success, failure and verification callbacks below react to the outcome. The failure and back-key
 * paths go to the SMS page when PassportHelper reports the account online, and to the phone-login
 * page otherwise. The presenter field is only assigned in onViewCreated, so onClick relies on that
 * having run first.
 */
package com.iqiyi.pui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.ThirdLoginView;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.passportsdk.utils.UiMessageUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.login.LoginFlowController;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PingbackContext;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.secondverify.SecondVerifyHolder;
import com.iqiyi.pui.login.finger.FingerLoginHelper;
import com.iqiyi.pui.login.mobile.LoginPingbackUtils;

import app.login.dialog.ConfirmDialog;
import app.account.primarydevice.PrimaryDeviceController;
import passport.ui.dialog.PassportDialogs;
import app.ixlator.IxlaTorHelper;
import passport.ui.common.util.DialogUtils;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.dialog.ThirdLoginPresenter;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.basecore.widget.selectview.IconSelectCheckBox;

import psdk.view.OWV;
import psdk.view.PDV;

public class LoginByMobileFragment extends BaseLoginPage implements View.OnClickListener, ThirdLoginView {
    private PDV avatarView;
    private TextView reloginNameView;
    private TextView protocolView;
    private ThirdLoginPresenter verifyDialog;
    private IconSelectCheckBox protocolCheckBox;
    private OWV otherWayView;

    public LoginByMobileFragment() {
    }

    /**
     * Called only from onViewCreated, and only when the host is a PhoneAccountActivity; it passes
     * true to the helper's dialog check.
     */
    private void setupFingerprint(PhoneAccountActivity activity) {
        FingerLoginHelper.showFingerDialogIfNeeded(activity, true);
    }

    /**
     * Only records the page-leave pingback. The change-login click and the back key call it before
     * switching pages.
     */
    private void gotoFingerprintSettings() {
        LoginPingbackUtils.onLeavePage();
    }

    /**
     * Records the page-show pingback as the last step of onViewCreated.
     */
    private void checkFingerprintLogin() {
        LoginPingbackUtils.onShowPage();
    }

    @Override
    protected int getLayoutId() {
        // Sets the manager's current rpage as a side effect every time the layout id is requested.
        LoginManager.getInstance().setCurrentRpage("LoginByMobileUI");
        return R.layout.psdk_login_mobile;
    }

    @Override
    public void onLoginSucceeded(int userType) {
        // The login type is persisted twice: as an int in account info and as its string form for
        // the last-login-way pingback. For example, userType 3 is stored as "3".
        PassportAccountInfo.saveLoginType(userType);
        LoginPingback2.saveLastLoginWay(String.valueOf(userType));
        ToastUtils2.showToast(this.activity, this.activity.getString(R.string.psdk_login_success));
        FingerLoginHelper.guideFingerLogin(this.activity);
        // The flow controller is only advanced if AppContext actually reports a logged-in state
        // after this callback.
        if (AppContext.isLogin()) {
            LoginFlowController.getInstance().onLoginSuccess();
        }
    }

    @Override
    public void onVerifyFailed(String code, String msg) {
        // The error code is ignored; only the message reaches the dialog.
        PassportDialogs.showErrorDialog(this.activity, msg, null);
    }

    @Override
    protected void onCancelLogin() {
        // actionid -2 means the page was opened from the under-login flow
        if (this.activity.getIntent().getIntExtra("actionid", 1) == -2) {
            // A missing extra defaults to 1, so it takes the fingerprint-guide branch.
            this.activity.showPageWithFlag(UiId.UNDERLOGIN.ordinal(), true, null);
        } else {
            FingerLoginHelper.guideFingerLogin(this.activity);
        }

    }

    @Override
    public void onNeedVerify(String code, String msg) {
        // Both code and msg are ignored; the register dialog is shown regardless.
        ConfirmDialog.showRegisterDialog(this.activity);
    }

    /**
     * Returns null until initViews has run, or when the layout has no such check box.
     */
    public IconSelectCheckBox getProtocolCheckBox() {
        return protocolCheckBox;
    }

    @Override
    public void onProtectFailed(String loginWay) {
        PassportHelper.showLoginProtectDialog(activity, loginWay, getPingbackRpage());
    }

    /**
     * Needs contentView to be set first, which onViewCreated does just before calling this method.
     */
    public void initViews() {
        avatarView = contentView.findViewById(R.id.phone_avatar_icon);
        reloginNameView = (TextView) contentView.findViewById(R.id.tv_relogin_name);
        TextView submitView = contentView.findViewById(R.id.tv_submit);
        TextView changeLoginView = (TextView) contentView.findViewById(R.id.tv_chg_login);
        protocolView = (TextView) contentView.findViewById(R.id.psdk_tv_protocol);
        this.protocolCheckBox = contentView.findViewById(R.id.psdk_cb_protocol_info);
        // Only a PhoneAccountActivity host gets the shared checked-change listener and the
        // agreement sync. This keeps the box in step with the activity's agreement state.
        if (this.activity instanceof PhoneAccountActivity && this.protocolCheckBox != null) {
            this.protocolCheckBox.setOnCheckedChangeListener(((PhoneAccountActivity) this.activity).checkedChangeListener);
            ((PhoneAccountActivity) this.activity).syncAgreementCheckBox(this.protocolCheckBox);
        }

        submitView.setOnClickListener(this);
        submitView.setEnabled(true);
        changeLoginView.setOnClickListener(this);
        otherWayView = contentView.findViewById(R.id.other_way_view);
        // The other-way view is bound to this fragment; onActivityResult and onDestroyView forward
        // to it.
        otherWayView.setFragment(this);
    }

    public void gotoVerifyDevice() {
        activity.switchPage(UiId.VERIFY_DEVICE_H5.ordinal());
    }

    public void gotoPhoneVerification() {
        // Both flags are set before the switch so the entrance page sees need-verify true and
        // from-relogin false.
        LoginManager.getInstance().setNeedVerifyPhone(true);
        LoginManager.getInstance().setFromRelogin(false);
        activity.switchPage(UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
    }

    public void onPolicyClick() {
        PassportHelper.showNewDeviceDialog(activity, getPingbackRpage());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 7000 goes to the merge handler. Every other code is forwarded to the
        // other-way view, when one exists.
        if (requestCode == 7000) {
            IxlaTorHelper.handleMergeResult(activity, resultCode, data);
        } else {
            if (otherWayView != null) {
                otherWayView.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_submit) {
            // When the host is a PhoneAccountActivity, the login only proceeds if UserSession has
            // a pending switch. Otherwise a bubble anchored to the protocol check box is shown and
            // the click ends.
            if (activity instanceof PhoneAccountActivity) {
                if (!UserSession.getInstance().hasPendingSwitch()) {
                    ToastUtils2.showBubble(this.activity, this.protocolCheckBox, R.string.psdk_not_select_protocol_info);
                    return;
                }
            }

            // Action type 0 is set before the presenter starts the login, and the login type is
            // reset to 0 afterwards.
            UiMessageUtils.setActionType(0);
            verifyDialog.loginByMobile(activity);
            UserSession.getInstance().setLoginType(0);
        } else if (id == R.id.tv_chg_login) {
            // Sends the "other way" click pingback, then picks the target page by online status,
            // the same way the back key does.
            PingbackSender.sendClick("psprt_other", getPingbackRpage());
            UserSession.getInstance().setLoginType(0);
            if (PassportHelper.isAccountOnline()) {
                this.activity.showPageWithFlag(UiId.LOGIN_SMS.ordinal(), true, null);
            } else {
                this.activity.showPageWithFlag(UiId.LOGIN_PHONE.ordinal(), true, null);
            }

            this.gotoFingerprintSettings();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (otherWayView != null) {
            otherWayView.release();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contentView must be set here before initViews looks up views in it. The presenter is
        // created first so that the submit click has one to use.
        contentView = view;
        verifyDialog = new ThirdLoginPresenter(this);
        initViews();
        updateUserInfo();
        // Tells the client's login listener about page entry, passing the launching intent and the
        // login entry source.
        AppContext.client().getLoginListener().onEnterPage(activity.getIntent(), LoginManager.getInstance().getLoginEntrySource());
        showPageAndReport();
        if (activity instanceof PhoneAccountActivity) {
            setupFingerprint((PhoneAccountActivity) activity);
        }
        checkFingerprintLogin();
    }

    @Override
    public void showLoading() {
        this.activity.showProgressMessage(this.getString(R.string.psdk_loading_login));
    }

    @Override
    protected String getPageRpage() {
        return "LoginByMobileUI";
    }

    @Override
    protected String getPingbackRpage() {
        // Maps quick-login mode to the pingback page: 1 gives quick_login2, 2 gives quick_login3,
        // 3 gives quick_login4, and any other value, such as 0, gives quick_login1.
        if (LoginManager.getInstance().getQuickLoginMode() == 1) {
            return "quick_login2";
        } else if (LoginManager.getInstance().getQuickLoginMode() == 2) {
            return "quick_login3";
        } else {
            return LoginManager.getInstance().getQuickLoginMode() == 3 ? "quick_login4" : "quick_login1";
        }
    }

    private void updateUserInfo() {
        UserInfo userInfo = AppContext.getUserInfo();
        // The stored icon is only used when the formatted stored phone number equals the last
        // login name and the icon string is non-empty. In every other case the default drawable is
        // shown.
        String formattedPhone = DialogUtils.formatPhoneNumber(userInfo.getAreaCode(), userInfo.getUserPhoneNum());
        String lastLoginName = LoginManager.getInstance().getLastLoginName();
        if (formattedPhone.equals(lastLoginName)) {
            if (!StringUtils2.isEmpty(userInfo.getLastIcon())) {
                this.avatarView.setImageURI(Uri.parse(userInfo.getLastIcon()));
            } else {
                this.avatarView.setImageResource(R.drawable.psdk_my_main_login_img);
            }
        } else {
            this.avatarView.setImageResource(R.drawable.psdk_my_main_login_img);
        }

        // The name view always shows the last login name, even when it did not match the stored
        // phone.
        this.reloginNameView.setText(lastLoginName);
        PassportHelper.setProtocolText(this.activity, this.protocolView);
    }

    @Override
    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        // Back sets action type 1, records the leave pingback and routes by online status. It
        // returns true to consume the key even when activity is null; any other key returns false
        // so default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UiMessageUtils.setActionType(1);
            this.gotoFingerprintSettings();
            if (PassportHelper.isAccountOnline()) {
                if (activity != null) {
                    activity.showPageWithFlag(UiId.LOGIN_SMS.ordinal(), true, null);
                }
            } else {
                if (activity != null) {
                    activity.showPageWithFlag(UiId.LOGIN_PHONE.ordinal(), true, null);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void hideLoading() {
        this.activity.dismissLoading();
    }

    @Override
    public void onLoginFailed(int type, String code, String msg) {
        // Loading is hidden and the failure is recorded, with code, msg and the "oneKey_auth" tag,
        // before any recovery path is tried.
        this.hideLoading();
        PingbackContext.getInstance().setPageInfo(code, msg, "oneKey_auth");
        LoginPingback.reportLoginFailed(this.getPingbackRpage());
        LogBuffer.log("LoginByMobileUI", "onThirdLoginFailed");
        // If the merge helper takes the code (with source 13), nothing else happens. Otherwise
        // second-verify codes go to the primary-device controller, and all other codes toast and
        // leave the page.
        if (!IxlaTorHelper.launchMerge(this.activity, this.activity.getCurrentPage(), code, 13)) {
            SecondVerifyHolder verifyHolder = SecondVerifyHolder.INSTANCE;
            if (verifyHolder.isVerifyCode(code)) {
                PrimaryDeviceController deviceController = new PrimaryDeviceController(this.activity);
                deviceController.handleCode(code, msg);
            } else {
                String toastMsg = msg;
                // An empty server message falls back to the generic mobile-login-failed string.
                if (StringUtils2.isEmpty(msg)) {
                    toastMsg = this.activity.getString(R.string.psdk_mobile_login_failed);
                }

                ToastUtils2.showToast(this.activity, toastMsg);
                // Quick-login mode 3 sends the user to registration. Other modes go to SMS login
                // when the account is online, and to phone login otherwise.
                if (LoginManager.getInstance().getQuickLoginMode() == 3) {
                    this.activity.showPageWithFlag(UiId.REGISTER.ordinal(), true, null);
                } else if (PassportHelper.isAccountOnline()) {
                    this.activity.showPageWithFlag(UiId.LOGIN_SMS.ordinal(), true, null);
                } else {
                    this.activity.showPageWithFlag(UiId.LOGIN_PHONE.ordinal(), true, null);
                }

            }
        }
    }

    @Override
    public void showRetryDialog() {
        ToastUtils2.showToastRes(activity, R.string.psdk_login_failure);
    }

    @Override
    public void showReauthDialog() {
        // The reauth prompt and the auth-error prompt show the same network-failure string.
        ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
    }

    @Override
    public void showAuthError() {
        ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
    }
}
