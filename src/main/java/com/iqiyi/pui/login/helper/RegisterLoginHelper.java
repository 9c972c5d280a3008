/*
 * Drives account registration for a PBActivity. confirmRegister registers with the stored user id
 * and password. RegisterErrorCallback sends each error code to its own recovery path; on success
 * it registers again with the register phone through registerAccount. RegisterResultCallback then
 * finishes login, hands off to the privacy guide, or closes the activity. handleRegisterResult
 * picks a follow-up from the AccountInfo status. finishIfNeeded is the shared exit, closing the
 * activity only when LoginManager asks for it; every dialog dismiss listener here ends in it.
 */
package com.iqiyi.pui.login.helper;

import android.app.Activity;
import android.content.DialogInterface;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.passportsdk.utils.UiMessageUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.session.UserSession;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import passport.ui.dialog.PassportDialogs;
import passport.ui.common.util.DialogUtils;
import app.login.impl.PassportConfig;
import account.lite.LiteAccountProxy;
import app.login.dialog.ConfirmDialog;

/**
 * Stateless singleton; per-request state travels in the callback objects instead.
 */
public class RegisterLoginHelper {
    private static final RegisterLoginHelper INSTANCE = new RegisterLoginHelper();

    private RegisterLoginHelper() {
    }

    /**
     * Status 0 registers again, 1 and 2 go to phone binding, and 3 shows an error dialog. A null
     * AccountInfo or any other status does nothing.
     */
    private void handleRegisterResult(final PBActivity activity) {
        AccountInfo accountInfo = LoginManager.getInstance().getAccountInfo();
        if (accountInfo == null) {
            return;
        }
        switch (accountInfo.getStatus()) {
            case 0:
                registerWithDefaultPwd(activity);
                break;
            case 1:
            case 2:
                bindPhoneNumber(activity, accountInfo.getRegisterType());
                break;
            case 3:
                showLevel3PwdDialog(activity);
                break;
        }
    }

    /**
     * The phone number is read and then cleared, so it is used for a single jump (page 30003,
     * action 37).
     */
    private void bindPhoneAfterRegister(final PBActivity activity) {
        String phoneNum = PassportAccountApi.getInstance().getPhoneNum();
        PassportAccountApi.getInstance().setPhoneNum(null);
        DialogUtils.jumpToPage(activity, null, 30003, phoneNum, 37);
    }

    private void registerWithDefaultPwd(final PBActivity activity) {
        registerAccount(activity, true, LoginManager.getInstance().getRegisterPhone());
    }

    private void showLevel3PwdDialog(final PBActivity activity) {
        PassportDialogs.showErrorDialogWithTracking(activity,
                activity.getString(R.string.psdk_inspect_pwd_level3),
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishIfNeeded(activity);
                    }
                });
    }

    public static RegisterLoginHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Shows progress before the async call; each RegisterErrorCallback outcome dismisses it first.
     */
    public void confirmRegister(final PBActivity activity) {
        LogBuffer.log("RegisterLoginHelper--->", "confirm register");
        activity.showProgressMessage(null);
        String uid = LoginManager.getInstance().getUserId();
        String pwd = PassportAccountApi.getInstance().getPassword();
        PassportAccountApi.getInstance().register(uid, pwd, new RegisterErrorCallback(this, activity));
    }

    /**
     * Both a null activity and a LoginManager answer of false leave the activity open.
     */
    private void finishIfNeeded(final Activity activity) {
        if ((activity != null) && (LoginManager.getInstance().shouldFinishActivity())) {
            activity.finish();
        }
    }

    /**
     * Package-private so the nested callbacks can start the second registration step.
     */
    final void registerAccount(final PBActivity activity, boolean isSocialAccount, String phoneNumber) {
        activity.showProgressMessage(null);
        PassportAccountApi.getInstance().register(phoneNumber, PassportAccountApi.getInstance().getPassword(),
                new RegisterResultCallback(this, activity, isSocialAccount));
    }

    /**
     * Ignores its arguments and decides only from the AccountInfo stored in LoginManager.
     */
    final void onRegisterFail(PBActivity activity, String code, String msg, boolean illegalName) {
        handleRegisterResult(activity);
    }

    private void bindPhoneNumber(final PBActivity activity, int registerType) {
        bindPhoneAfterRegister(activity);
    }

    /**
     * Keeps the helper and the activity so that each outcome can dismiss loading and reach
     * finishIfNeeded.
     */
    static class RegisterErrorCallback implements AccountCallback {
        final RegisterLoginHelper helper;
        final PBActivity activity;

        RegisterErrorCallback(RegisterLoginHelper helper, PBActivity activity) {
            this.helper = helper;
            this.activity = activity;
        }

        @Override
        public void onFailed(String errorCode, String errorMsg) {
            activity.dismissLoading();
            // P00223 goes to the status-based handling. P00807 sets the register-error flag,
            // clears login-verified and dispatches 6000. P00908 shows the protect dialog. P00801
            // dispatches 6001. Any other code shows an error dialog whose dismissal may close the
            // activity.
            if ("P00223".equals(errorCode)) {
                helper.onRegisterFail(activity, "", "", true);
            } else if ("P00807".equals(errorCode)) {
                LoginManager.getInstance().setRegisterError(true);
                LoginManager.getInstance().setLoginVerified(false);
                activity.dispatchAction(6000, false, false, null);
            } else if ("P00908".equals(errorCode)) {
                PassportHelper.showLoginProtectDialog(activity, errorMsg, activity.getPageTag());
            } else if ("P00801".equals(errorCode)) {
                activity.dispatchAction(6001, false, false, null);
            } else {
                ConfirmDialog.showAccountErrorDialog(activity, errorCode, errorMsg, "", new RegisterDismissListener(this));
            }
        }

        @Override
        public void onSuccess() {
            activity.dismissLoading();
            String phoneNumber = LoginManager.getInstance().getRegisterPhone();
            helper.registerAccount(activity, true, phoneNumber);
        }

        @Override
        public void onNetworkError() {
            activity.dismissLoading();
            ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
            helper.finishIfNeeded(activity);
        }

        /**
         * Static nested listener that reaches the helper and activity through the callback it
         * holds.
         */
        static class RegisterDismissListener implements DialogInterface.OnDismissListener {
            final RegisterErrorCallback callback;

            RegisterDismissListener(RegisterErrorCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.helper.finishIfNeeded(callback.activity);
            }
        }
    }

    /**
     * Each outcome first checks that the activity is alive, so a destroyed activity is never
     * touched after a late response.
     */
    static class RegisterResultCallback implements AccountCallback {
        final RegisterLoginHelper helper;
        final PBActivity activity;
        final boolean newUser;

        RegisterResultCallback(RegisterLoginHelper helper, PBActivity activity, boolean newUser) {
            this.helper = helper;
            this.activity = activity;
            this.newUser = newUser;
        }

        @Override
        public void onSuccess() {
            if (!StringUtils2.isActivityAlive(activity)) {
                return;
            }
            activity.dismissLoading();
            LoginPingback2.record("RegisterLoginHelper--->");
            // Stores the flag passed to registerAccount; every call in this code passes true.
            UserSession.getInstance().setNewUser(newUser);
            ToastUtils2.showToastRes(activity, R.string.psdk_phone_my_account_reg_success);
            // When LoginManager asks for the activity to finish, neither the guide nor finishLogin
            // runs.
            if (LoginManager.getInstance().shouldFinishActivity()) {
                helper.finishIfNeeded(activity);
            } else {
                PassportConfig config = PassportConfig.getInstance();
                // The privacy guide is used only for a LiteAccountActivity with the guide neither
                // skipped nor done and enabled in config; any open dialog is dismissed first.
                // Otherwise login is finished directly.
                if (!activity.shouldSkipGuide() && !activity.isGuideDone()
                        && (activity instanceof LiteAccountActivity) && config.isGuideEnabled()) {
                    if (activity.getCurrentDialog() != null) {
                        activity.getCurrentDialog().dismiss();
                    }
                    LiteAccountProxy.getInstance().shouldShowPrivacy((LiteAccountActivity) activity);
                } else {
                    activity.finishLogin();
                }
            }
        }

        @Override
        public void onNetworkError() {
            if (!StringUtils2.isActivityAlive(activity)) {
                return;
            }
            activity.dismissLoading();
            // A timeout pingback is recorded with the page tag before the toast.
            PingbackSender.send("psprt_timeout", activity.getPageTag());
            ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
            helper.finishIfNeeded(activity);
        }

        @Override
        public void onFailed(String code, String reason) {
            if (!StringUtils2.isActivityAlive(activity)) {
                return;
            }
            activity.dismissLoading();
            // The code is recorded for the page before the error dialog appears; dismissing the
            // dialog goes through finishIfNeeded.
            UiMessageUtils.recordErrorCodes(activity.getPageTag(), new String[]{code});
            ConfirmDialog.showAccountErrorDialog(activity, reason, code, activity.getPageTag(), new RegisterResultDismissListener(this));
        }

        static class RegisterResultDismissListener implements DialogInterface.OnDismissListener {
            final RegisterResultCallback callback;

            RegisterResultDismissListener(RegisterResultCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.helper.finishIfNeeded(callback.activity);
            }
        }
    }
}
