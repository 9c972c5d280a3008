/*
 * Shared base for password login pages. It binds the password field, visibility toggle, help and
 * forgot-password links and the login button from contentView, and sends the subclass-supplied
 * area code and phone number plus the typed password to a LoginPresenterImpl. The presenter
 * answers through the LoginCallback methods here, which show toasts or dialogs or route to
 * registration, SMS login, device or phone verification, password change and security
 * verification; most of them return early once the fragment is no longer added. On success it
 * stores the encrypted phone and area code per user, then prompts a password change, routes to
 * phone binding, or calls startLoginRequest in BaseLoginPage.
 */
package com.iqiyi.pui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.account.primarydevice.PrimaryDeviceController;
import app.ixlator.IxlaTorHelper;
import passport.ui.common.util.DialogUtils;
import app.login.dialog.ConfirmDialog;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.login.LoginCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.LoginPresenter;
import com.iqiyi.passportsdk.login.LoginPresenterImpl;
import com.iqiyi.passportsdk.mdevice.ModifyPwdCall;
import com.iqiyi.passportsdk.utils.CaptchaVerifier;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PasswordVisibilityPrefs;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.passportsdk.utils.UiMessageUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.encrypt.CipherUtils;
import com.iqiyi.psdk.base.prefs.FingerPrintHelper;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.storage.SpHelper;
import com.iqiyi.pui.login.finger.FingerLoginHelper;

import org.velreren.android.corejar.utils.StringCheck;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.basecore.widget.selectview.IconSelectCheckBox;

import psdk.view.OWV;

/**
 * 密码登录页面的公共部分
 */
public abstract class AbstractPwdLoginPage extends BaseLoginPage implements View.OnClickListener, LoginCallback {
    protected ImageView deleteButton;
    protected EditText pwdEdit;
    protected TextView loginText;
    protected TextView helpText;
    protected OWV otherWayView;
    private IconSelectCheckBox protocolCheckBox;
    private LoginPresenter loginPresenter;

    /**
     * Receives the CaptchaVerifier outcome for one secondary-verification token, keeping the
     * owning page and token so that a success can retry the same login with that token.
     */
    class TokenCallback implements RequestCallback<String> {
        final AbstractPwdLoginPage owner;
        final String token;

        TokenCallback(AbstractPwdLoginPage owner, String token) {
            this.owner = owner;
            this.token = token;
        }

        @Override
        public void onFailed(Object error) {
            // On failure the login is not retried: a toast is posted through mainHandler and a
            // failed-login pingback is sent.
            owner.showLoginFailureToast();
            LoginPingback.reportLoginFailed(owner.getPageName());
            LogBuffer.log("AbsPwdLoginUI-->", "onP00223 failed");
        }

        @Override
        public void onSuccess(String s) {
            // The retry is posted through mainHandler rather than run inside the callback, because
            // loginWithToken reads pwdEdit and calls the presenter.
            StringUtils2.mainHandler.post(new RetryLoginRunnable(this));
        }

        class RetryLoginRunnable implements Runnable {
            final TokenCallback callback;

            @Override
            public void run() {
                callback.owner.loginWithToken(callback.token);
            }

            RetryLoginRunnable(TokenCallback callback) {
                this.callback = callback;
            }
        }
    }

    /**
     * Reached after a successful login that needs a password change. For LoginManager actions 7,
     * 17 or 30 the activity simply finishes. Otherwise a two-button dialog offers the
     * modify-password entrance with ModifyPwdCall 5, or a cancel that finishes the activity. The
     * impression pingback is sent once the dialog has been built.
     */
    private void showMustChangePwdTip() {
        if (LoginManager.getInstance().getAction() == 7 || LoginManager.getInstance().getAction() == 17 || LoginManager.getInstance().getAction() == 30) {
            activity.finish();
        } else {
            ConfirmDialog.buildTwoButtonDialog(activity, getString(R.string.psdk_phone_my_account_mustchangepsw0), getString(R.string.psdk_phone_my_account_mustchangepsw), getString(R.string.psdk_phone_my_account_mustchangepsw1), new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PingbackSender.send("CoAttack_tip_chgpwd", "CoAttack_tip");
                    PassportAccountApi.getInstance().setModifyPwdCall(ModifyPwdCall.create(5));
                    activity.showPageWithFlag(UiId.MODIFY_PWD_ENTRANCE.ordinal(), true, null);
                }

            }, getString(R.string.psdk_phone_my_account_mustchangepsw3), new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PingbackSender.send("CoAttack_tip_cancel", "CoAttack_tip");
                    activity.finish();
                }
            });
            PingbackSender.send("CoAttack_tip");
        }
    }

    private void openModifyPwd() {
        activity.switchPage(UiId.MODIFY_PWD_ENTRANCE.ordinal());
    }

    /**
     * Puts the current phone number in under both to_verify_account and phoneNumber, adds the area
     * code, area name and security=true, then dispatches action 6100. It is used for error P00159
     * and for secondary-verification level 3.
     */
    private void startSecurityVerify() {
        Bundle bundle = new Bundle();
        bundle.putString("to_verify_account", getPhoneNumber());
        bundle.putString("phoneNumber", getPhoneNumber());
        bundle.putString("areaCode", getAreaCode());
        bundle.putString("areaName", getAreaName());
        bundle.putBoolean("security", true);
        activity.dispatchAction(6100, false, false, bundle);
    }

    /**
     * Credentials go in the order area code, phone number, raw password text, and the outcome
     * returns through the LoginCallback methods below.
     */
    private void submitLogin() {
        PassportHelper.resetLoginListeners();
        PingbackSender.send("login_btn", getPageName());
        LoginManager.getInstance().setAreaName(getAreaName());
        LoginPingback.startStatistics(getPageName(), "ppwd");
        loginPresenter.login(getAreaCode(), getPhoneNumber(), pwdEdit.getText().toString());
        DialogUtils.hideSoftKeyboard(activity);
    }

    private void goToFindPwd() {
        PingbackSender.send("psprt_findpwd", getPageName());
        DialogUtils.hideSoftKeyboard(activity);
        String currentPage = getPageRpage();
        // The page whose rpage is LoginByPhoneUI opens modify-password with ModifyPwdCall 1, and
        // every other page uses 0; both then switch to MODIFY_PWD_ENTRANCE.
        switch (currentPage) {
            case "LoginByPhoneUI":
                PassportAccountApi.getInstance().setModifyPwdCall(ModifyPwdCall.create(1));
                openModifyPwd();
                return;
            default:
                PassportAccountApi.getInstance().setModifyPwdCall(ModifyPwdCall.create(0));
                openModifyPwd();
                return;
        }
    }

    @Override
    protected void onCancelLogin() {
        // BaseLoginPage calls this when the multi-account dialog is cancelled or when there is no
        // multi-account choice. Action -2 returns to the UNDERLOGIN page, and any other action
        // goes to fingerprint-login guidance.
        if (LoginManager.getInstance().getAction() == -2) {
            activity.showPageWithFlag(UiId.UNDERLOGIN.ordinal(), true, null);
        } else {
            FingerLoginHelper.guideFingerLogin(activity);
        }
    }

    public void initViews() {
        // Requires contentView to be set, which onViewCreated does before calling this.
        otherWayView = (OWV) contentView.findViewById(R.id.other_way_view);
        getCurrentFragment();
        otherWayView.setFragment(this);
        helpText = (TextView) contentView.findViewById(R.id.tv_help);
        loginText = (TextView) contentView.findViewById(R.id.tv_login);
        pwdEdit = (EditText) contentView.findViewById(R.id.et_pwd);
        protocolCheckBox = (IconSelectCheckBox) contentView.findViewById(R.id.psdk_cb_protocol_info);
        // The protocol checkbox is optional in the layout. When it is present it shares the
        // activity's check listener and is synced with the activity's agreement state, which needs
        // the activity to be a PhoneAccountActivity.
        if (protocolCheckBox != null) {
            protocolCheckBox.setOnCheckedChangeListener(((PhoneAccountActivity) activity).checkedChangeListener);
            ((PhoneAccountActivity) activity).syncAgreementCheckBox(protocolCheckBox);
        }
        CheckBox showPwdCheckBox = (CheckBox) contentView.findViewById(R.id.cb_show_passwd);
        TextView forgetPwdText = (TextView) contentView.findViewById(R.id.tv_forget_pwd);
        deleteButton = (ImageView) contentView.findViewById(R.id.img_delete_b);
        loginText.setOnClickListener(this);
        // When help or find-password is disabled, its link is hidden together with the line_help
        // divider and gets no click listener.
        if (AppContext.config().isHelpEnabled()) {
            helpText.setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.line_help).setVisibility(View.GONE);
            helpText.setVisibility(View.GONE);
        }
        if (AppContext.config().isFindPwdEnabled()) {
            forgetPwdText.setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.line_help).setVisibility(View.GONE);
            forgetPwdText.setVisibility(View.GONE);
        }
        deleteButton.setOnClickListener(this);
        showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // Each toggle switches between hidden and visible password input, puts the cursor
                // back at the end of the text after the input type changes, and saves the choice
                // in PasswordVisibilityPrefs.
                if (!isChecked) {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    PingbackSender.send("psprt_swvisi", getPageName());
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                pwdEdit.setSelection(pwdEdit.getText().length());
                PasswordVisibilityPrefs.setShowPassword(isChecked);
            }
        });
        // The saved visibility is applied to the field directly before the checkbox is synced, so
        // the field is correct even when setChecked triggers no change callback.
        boolean showPassword = PasswordVisibilityPrefs.isShowPassword();
        if (showPassword) {
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        showPwdCheckBox.setChecked(showPassword);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes 2 and 3 with RESULT_OK retry the login with the returned token extra,
        // which is null when there is no intent. Code 7000 goes to the merge helper whatever the
        // result code. Code 102 with RESULT_OK counts as a login success. Every result is also
        // forwarded to otherWayView.
        if ((requestCode == 2 || requestCode == 3) && resultCode == Activity.RESULT_OK) {
            String token = null;
            if (intent != null) {
                token = intent.getStringExtra("token");
            }
            loginPresenter.login(getAreaCode(), getPhoneNumber(), pwdEdit.getText().toString(), token);
        } else if (requestCode == 7000) {
            IxlaTorHelper.handleMergeResult(activity, resultCode, intent);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            onLoginSuccess();
        }
        if (otherWayView != null) {
            otherWayView.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching context replaces activity and is cast to PhoneAccountActivity, so this
        // page can only attach to that activity type.
        activity = (PhoneAccountActivity) context;
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.tv_login) {
            // A login is submitted only when UserSession reports a pending switch, with the button
            // disabled until resetLoginButton runs. Otherwise the keyboard is hidden and the
            // psdk_not_select_protocol_info bubble is shown, anchored on the protocol checkbox.
            if (UserSession.getInstance().hasPendingSwitch()) {
                setLoginButtonEnabled(false);
                submitLogin();
            } else {
                DialogUtils.hideSoftKeyboard(activity);
                ToastUtils2.showBubble(activity, protocolCheckBox, R.string.psdk_not_select_protocol_info);
            }
        } else if (i == R.id.tv_help) {
            PingbackSender.send("psprt_help", getPageName());
            // Help leaves through the app router instead of opening a page here.
            AppContext.getRouter().exit(activity);
        } else if (i == R.id.tv_forget_pwd) {
            goToFindPwd();
        } else if (i == R.id.img_delete_b) {
            pwdEdit.setText(null);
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
    public void onErrorCode(String code, String msg) {
        // Presenter callbacks can arrive after the fragment is detached, so each UI callback here
        // returns early when isAdded() is false.
        if (!isAdded()) {
            return;
        } else {
            handleErrorCode(code, msg);
            return;
        }
    }

    @Override
    public void onLoginError(String msg) {
        if (!isAdded()) {
            return;
        } else {
            // The phone number is saved before the account-error dialog is shown.
            LoginManager.getInstance().savePhone(getPhoneNumber());
            ConfirmDialog.showAccountErrorDialog(activity, msg, null, getPageName(), null);
            return;
        }
    }

    @Override
    public void onLoginSuccess() {
        // Success bookkeeping runs even when the fragment is no longer added; only the keyboard
        // and page routing further down are skipped then.
        PassportAccountInfo.setLoginType(0);
        PingbackSender.send("mbapwdlgnok");
        AppContext.client().getLoginListener().onLogin();
        ToastUtils2.showToast(activity, activity.getString(R.string.psdk_login_success));
        if (AppContext.isLogin()) {
            String s = AppContext.getUser().getLoginResponse().getUserId();
            // The encrypted phone and the area code go into a per-user preferences file named from
            // the user id, each only when both that value and the user id are non-empty.
            if (!StringUtils2.isEmpty(getPhoneNumber()) && !StringCheck.isEmpty(s)) {
                SpHelper.putStringToSp("SUCCESS_LOGIN_USER_PHONE", CipherUtils.encrypt(getPhoneNumber()), PassportPrefs.buildSpFileName(s));
            }
            if (!StringUtils2.isEmpty(getAreaCode()) && !StringCheck.isEmpty(s)) {
                PassportPrefs.saveSuccessLoginUserArea(s, getAreaCode());
            }
        }
        if (!isAdded()) {
            return;
        }
        DialogUtils.hideSoftKeyboard(activity);
        // Routing order: a required password change comes first, then phone binding (the H5 page
        // when email is activated, the native bind page otherwise), and only an account with a
        // bound phone proceeds to startLoginRequest.
        if (LoginManager.getInstance().needModifyPwd()) {
            showMustChangePwdTip();
        } else if (!PassportAccountInfo.isPhoneBound()) {
            if (VipUtils.isEmailActivated()) {
                activity.showPageWithFlag(UiId.BIND_PHONE_H5.ordinal(), true, null);
            } else {
                activity.showPageWithFlag(UiId.BIND_PHONE_NUMBER.ordinal(), true, null);
            }
        } else {
            startLoginRequest();
        }
    }

    @Override
    public void onSmsLoginRequested() {
        if (!isAdded()) {
            return;
        }
        PingbackSender.send("psprt_P00801", getPageName());
        DialogUtils.hideSoftKeyboard(activity);
        PassportHelper.showNewDeviceDialog(activity, getPageName());
    }

    @Override
    public void onTimeout() {
        if (!isAdded()) {
            return;
        }
        PingbackSender.send("psprt_timeout", getPageName());
        ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
    }

    @Override
    public void onVerifyDevice() {
        if (!isAdded()) {
            return;
        }
        PingbackSender.send("psprt_P00803", getPageName());
        DialogUtils.hideSoftKeyboard(activity);
        activity.switchPage(UiId.VERIFY_DEVICE_H5.ordinal());
    }

    @Override
    public void onVerifyPhone() {
        if (!isAdded()) {
            return;
        }
        PingbackSender.send("psprt_P00807", getPageName());
        DialogUtils.hideSoftKeyboard(activity);
        LoginManager.getInstance().setSecondaryVerify(false);
        LoginManager.getInstance().setVerifyPhoneEntrance(true);
        activity.switchPage(UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        contentView = view;
        // loginPresenter must exist before initViews wires the login button, because submitLogin uses
        // it.
        loginPresenter = new LoginPresenterImpl(this);
        initViews();
        AppContext.client().getLoginListener().onEnterPage(activity.getIntent(), getPageName());
    }

    @Override
    public void resetLoginButton() {
        // Re-enables the login button that onClick disabled and dismisses the loading dialog.
        if (!isAdded()) {
            return;
        } else {
            setLoginButtonEnabled(true);
            activity.dismissLoading();
            return;
        }
    }

    @Override
    public void showLoading() {
        if (!isAdded()) {
            return;
        } else {
            activity.showProgressMessage(activity.getString(R.string.psdk_loading_login));
            return;
        }
    }

    /**
     * Three-choice dialog for password errors, where a null message falls back to a default
     * string. The first choice opens SMS login prefilled with the area code and name, adding the
     * phone number only if PsdkNetUtils accepts it for that area code. The second goes to
     * find-password, and cancel only sends a pingback.
     */
    private void showPwdWrongDialog(String msg, final String rpage) {
        String dialogMsg = msg;
        if (dialogMsg == null) {
            dialogMsg = activity.getString(R.string.psdk_phone_my_account_failure_pwdwrong3_text);
        }
        ConfirmDialog.showThreeChoiceDialog(activity, dialogMsg, activity.getString(R.string.psdk_phone_my_account_failure_pwdwrong3_btn1), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PingbackSender.send("psprt_go2sl", rpage);
                Bundle bundle = new Bundle();
                bundle.putString("areaCode", getAreaCode());
                bundle.putString("areaName", getAreaName());
                if (PsdkNetUtils.isPhoneNumberValid(getAreaCode(), getPhoneNumber())) {
                    bundle.putString("phoneNumber", getPhoneNumber());
                }
                activity.showPage(UiId.LOGIN_SMS.ordinal(), bundle);
            }

        }, activity.getString(R.string.psdk_phone_my_account_failure_pwdwrong3_btn2), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PingbackSender.send("lost_pwd", rpage);
                goToFindPwd();
            }

        }, activity.getString(R.string.psdk_btn_cancel), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PingbackSender.send("psprt_cncl", rpage);
            }

        });
    }

    /**
     * Posted through mainHandler so that TokenCallback.onFailed can call it from its callback; the
     * task itself uses the application context.
     */
    final void showLoginFailureToast() {
        StringUtils2.mainHandler.post(new LoginFailureToastTask());
    }

    protected abstract String getAreaCode();
    protected abstract Fragment getCurrentFragment();

    protected abstract String getAreaName();
    protected abstract String getPhoneNumber();

    /**
     * Repeats submitLogin's credentials with the verification token added; RetryLoginRunnable
     * calls it.
     */
    final void loginWithToken(String token) {
        loginPresenter.login(getAreaCode(), getPhoneNumber(), pwdEdit.getText().toString(), token);
    }

    /**
     * The null check covers calls made before initViews has found the button.
     */
    protected void setLoginButtonEnabled(boolean enabled) {
        if (loginText != null) {
            loginText.setEnabled(enabled);
        }
    }

    @Override
    public void showVerificationDialog(String url) {
        if (!isAdded()) {
            return;
        }
        ConfirmDialog.showOptionalDialog(activity, getString(R.string.psdk_verification_phone_entrance_title), getString(R.string.psdk_system_preserve), getString(R.string.psdk_phone_my_account_cancel), getString(R.string.psdk_btn_OK), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }

        }, true);
    }

    public IconSelectCheckBox getProtocolCheckBox(){
        return protocolCheckBox;
    }

    private void handleErrorCode(String code, String msg) {
        // Every code is reported before it is dispatched below.
        UiMessageUtils.report(getPageName(), new String[] {
            code
        });
        switch (code) {
            // P00108 shows a toast, then opens the REGISTER page with the current area and phone,
            // flagged isBaseLine.
            case "P00108":
                PingbackSender.send("psprt_go2reg", "al_noreg");
                ToastUtils2.showToastRes(activity, R.string.psdk_account_not_register);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBaseLine", true);
                bundle.putString("areaCode", getAreaCode());
                bundle.putString("areaName", getAreaName());
                bundle.putString("phoneNumber", getPhoneNumber());
                activity.showPage(UiId.REGISTER.ordinal(), bundle);
                return;

            case "P00117":
                PingbackSender.send("al_ronpwd");
                ToastUtils2.showToast(activity, msg);
                return;

            // P00119 shows the password dialog with its default text and P00125 with the server
            // message; both use rpage al_fgtpwd.
            case "P00119":
                PingbackSender.send("al_fgtpwd");
                showPwdWrongDialog(null, "al_fgtpwd");
                return;

            case "P00125":
                PingbackSender.send("al_fgtpwd");
                showPwdWrongDialog(msg, "al_fgtpwd");
                return;

            case "P00159":
                startSecurityVerify();
                return;

            case "P02040":
                IxlaTorHelper.launchMerge(activity, this, code, 1);
                return;

            // Other codes toast the message with the code appended, so msg "Error" with code "X1"
            // shows "Error(X1)".
            default:
                ToastUtils2.showToast(activity, msg + "(" + code + ")");
                return;
        }
    }

    @Override
    public void showWarning(String code, String msg) {
        (new PrimaryDeviceController(activity)).handleCode(code, msg);
    }

    @Override
    public void onSecondaryVerify(AccountInfo info) {
        // Ignored when the fragment is detached or info is null. Level 3 goes straight to security
        // verification. Auth type 11 runs CaptchaVerifier with the device fingerprint and retries
        // through TokenCallback, and any other type starts DialogUtils.startVerify with the token.
        if (isAdded() && info != null) {
            if (info.getLevel() == 3) {
                startSecurityVerify();
                return;
            }
            int authType = info.getAuthType();
            String token = info.getToken();
            LogBuffer.log("AbsPwdLoginUI-->", "onP00223 token received");
            if (authType == 11) {
                String captchaParam = FingerPrintHelper.getFingerPrint();
                CaptchaVerifier.verify(activity, token, captchaParam, new TokenCallback(this, token));
                return;
            }
            DialogUtils.startVerify(activity, activity.getPageTag(), 3, info.getToken(), 0);
        }
    }

    class LoginFailureToastTask implements Runnable {
        @Override
        public void run() {
            // Uses the application context, so showing the toast needs no activity window.
            ToastUtils2.showToastRes(activity.getApplicationContext(), R.string.psdk_login_failure);
        }
    }
}
