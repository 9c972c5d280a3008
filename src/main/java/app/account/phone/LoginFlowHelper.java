/*
 * Runs carrier-based one-tap login and phone binding or verification for the account screens,
 * reporting each result either to a TokenCallback or directly through the calling PBActivity.
 * checkCarrierLogin checks carrier support and a per-carrier pref switch before it fetches a
 * token. fetchCarrierNumber hands the flow to CarrierCallback, which runs loginWithCarrierCode on
 * a JobUtils job. dispatchLogin reads loginType and bindType from the shared LoginManager
 * LoginInfo and picks one of four bind or login paths, one of which is a multi-button choice
 * dialog. The UI callbacks first check that the activity is still alive, then dismiss loaders and
 * show a toast or dialog; several bind paths end in finishOrRedirect.
 */
package app.account.phone;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.passportsdk.utils.UiMessageUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.job.JobUtils;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.pui.login.mobile.LoginPingbackUtils;

import passport.ui.dialog.PassportDialogs;
import passport.ui.common.util.DialogUtils;
import app.login.dialog.ConfirmDialog;
import app.login.thirdparty.LoginCodeMapper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.video.module.icommunication.Callback;

/**
 * Holds no fields of its own; all shared state is read from or written to the LoginManager and
 * PassportAccountApi singletons, so one instance can serve several flows.
 */
public class LoginFlowHelper {

    /**
     * Reports exactly one outcome to the callback: onSuccess with a non-blank token, or onError
     * with empty code and message for every early exit or failure. For example, carrierType 2 with
     * getOpenCuccMobileVerify false returns onError("", "") without asking for a number.
     */
    public void checkCarrierLogin(final PBActivity activity, final TokenCallback callback) {
        if (!LoginPingbackUtils.isCarrierSupported(activity)) {
            notifyResult("", "", callback);
            return;
        }

        // Read once, so the gate below and the fetch that follows both use the same carrier type.
        final int carrierType = LoginManager.getInstance().getCarrierType();

        // Only types 1, 2 and 3 are checked against a pref switch; any other carrier type skips
        // all three guards and goes on to fetch the phone number.
        if (carrierType == 1 && !PassportPrefs.getOpenCmccMobileVerify()) {
            notifyResult("", "", callback);
            return;
        }
        if (carrierType == 2 && !PassportPrefs.getOpenCuccMobileVerify()) {
            notifyResult("", "", callback);
            return;
        }
        if (carrierType == 3 && !PassportPrefs.getOpenCtccMobileVerify()) {
            notifyResult("", "", callback);
            return;
        }

        LoginPingbackUtils.fetchPhoneNumber(activity, new Callback<String>() {
            @Override
            public void onSuccess(String token) {
                // A blank token is treated the same as a failed fetch, so callers never get
                // onSuccess with an empty string.
                if (!StringUtils2.isBlank(token)) {
                    notifySuccess(token, callback);
                } else {
                    notifyResult("", "", callback);
                }
            }

            @Override
            public void onFail(Object error) {
                notifyResult("", "", callback);
            }
        });
    }

    /**
     * The carrier type is taken from the caller and not from LoginManager, and it is later sent to
     * the server as a string by loginWithCarrierCode.
     */
    public void fetchCarrierNumber(final PBActivity activity, final int carrierType, final TokenCallback callback) {
        LoginPingbackUtils.requestCarrierNumber(activity, new CarrierCallback(this, callback, carrierType));
    }

    /**
     * Compares with the literals as receivers, so a null carrier code simply yields false; the
     * result is passed to the choice dialog in showPhoneChoiceDialog.
     */
    private boolean isSpecialCarrier() {
        String code = LoginManager.getInstance().getCarrierCode();
        return "208".equals(code) || "218".equals(code);
    }

    /**
     * Clears the cached token, SMS token, phone cache and third-party token with null callbacks,
     * so completion is not observed, then drops the account info held by LoginManager.
     */
    public void clearLoginState() {
        PassportAccountApi.getInstance().clearCachedToken(null);
        PassportAccountApi.getInstance().clearSmsToken(null);
        PassportAccountApi.getInstance().clearPhoneCache(null);
        PassportAccountApi.getInstance().clearThirdToken(null);
        LoginManager.getInstance().setAccountInfo((AccountInfo) null);
    }

    /**
     * For carrier types outside 1 to 3 the text stays null and the view is left as it was, keeping
     * any text it already shows.
     */
    public void showProtocolText(final PBActivity activity, final TextView protocolView) {
        int carrierType = LoginManager.getInstance().getCarrierType();
        String text = null;
        switch (carrierType) {
            case 1:
                text = activity.getString(R.string.psdk_protocol_witi_cmcc);
                break;
            case 2:
                text = activity.getString(R.string.psdk_protocol_witi_cucc);
                break;
            case 3:
                text = activity.getString(R.string.psdk_protocol_witi_ctcc);
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(text)) {
            setColoredText(protocolView, text);
        }
    }

    /**
     * Uses the app config primary color when it is non-empty and otherwise the theme highlight
     * color; Color.parseColor throws IllegalArgumentException if the chosen string is not a color
     * it can parse.
     */
    public static void setColoredText(TextView protocolView, String protocolText) {
        String defaultColor = ThemeManager.getInstance().getColors().highlightColor;
        String customTheme = AppContext.getAppConfig().getPrimaryColor();
        if (!TextUtils.isEmpty(customTheme)) {
            defaultColor = customTheme;
        }
        int color = Color.parseColor(defaultColor);
        StringUtils2.setHtmlText(protocolView, protocolText, color);
    }

    /**
     * Runs the login off the calling thread through JobUtils, with the token filled in and phone
     * and area code empty.
     */
    public void loginInBackground(final String token, final TokenCallback callback) {
        JobUtils.execute(new Runnable() {
            @Override
            public void run() {
                loginWithCachedToken(token, "", "", callback);
            }
        });
    }

    /**
     * Same background login as loginInBackground, but with an empty token and the caller's phone
     * and area code.
     */
    public void loginInBackgroundWithPhone(final String areaCode, final String phone, final TokenCallback callback) {
        JobUtils.execute(new Runnable() {
            @Override
            public void run() {
                loginWithCachedToken("", phone, areaCode, callback);
            }
        });
    }

    /**
     * Shows the progress message but never hides it; the caller's callback has to dismiss it. The
     * showType is turned into a login code by LoginCodeMapper before the environment check.
     */
    public void sendVerifyRequest(AccountBaseActivity activity, String token, int showType, final RequestCallback<AccountInfo> callback) {
        activity.showProgressMessage(null);
        PassportApi.checkEnvironmentSimple(token, LoginCodeMapper.toLoginCode(showType), callback);
    }

    /**
     * Returns an empty string, which is used as the page source in error reports, pingbacks and
     * the cancel report.
     */
    private String getPageSource() {
        return "";
    }

    /**
     * False for a null or finishing activity; every UI callback below returns early on false, so
     * no loader, toast or dialog touches a dying activity.
     */
    private boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * Package-private so the nested callback classes can report through it; a null callback is
     * ignored silently.
     */
    final void notifyResult(String code, String msg, TokenCallback callback) {
        if (callback != null) {
            callback.onError(code, msg);
        }
    }

    private void notifySuccess(String result, TokenCallback callback) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /**
     * Uses the cached phone as the account token and turns a blank value into an empty string
     * before the request. Server errors pass their code and message through, network errors become
     * onError("", ""), and success reports an empty result string.
     */
    private void loginWithCachedToken(String token, String phone, String areaCode, TokenCallback callback) {
        String accountToken = PassportAccountApi.getInstance().getCachedPhone();
        final TokenCallback cb = callback;
        if (StringUtils2.isBlank(accountToken)) {
            accountToken = "";
        }
        PassportAccountApi.getInstance().loginByCarrierToken(accountToken, token, areaCode, phone, new AccountCallback() {
            @Override
            public void onError(String code, String message) {
                notifyResult(code, message, cb);
            }

            @Override
            public void onSuccess() {
                notifySuccess("", cb);
            }

            @Override
            public void onNetError() {
                notifyResult("", "", cb);
            }
        });
    }

    /**
     * Exchanges the carrier code for a login; results are mapped to the TokenCallback the same way
     * as in loginWithCachedToken.
     */
    private void loginWithCarrierCode(String carrierCode, int carrierType, final TokenCallback callback) {
        PassportAccountApi.getInstance().fetchCarrierToken(carrierCode, String.valueOf(carrierType), new AccountCallback() {
            @Override
            public void onError(String code, String message) {
                notifyResult(code, message, callback);
            }

            @Override
            public void onSuccess() {
                notifySuccess("", callback);
            }

            @Override
            public void onNetError() {
                notifyResult("", "", callback);
            }
        });
    }

    /**
     * The phone is read from LoginInfo before the request and kept in ChoiceLoginCallback, which
     * formats it into the confirmation text on success.
     */
    private void loginWithStoredAccount(final PBActivity activity, final String phoneToken, final String token, final String trustStatus, final String phone, final boolean hasToken) {
        activity.showProgressMessage(null);
        String accountPhone = LoginManager.getInstance().getLoginInfo().phone;
        PassportAccountApi.getInstance().verifyPhoneWithChoice(phoneToken, token, trustStatus, phone, hasToken, new ChoiceLoginCallback(this, activity, accountPhone));
    }

    /**
     * Success and server error both end by finishing the activity (after the error dialog is
     * dismissed), while a network error only shows a toast and leaves the screen open for a retry.
     */
    private void loginWithSmsCode(final PBActivity activity, final String phoneToken, final String token, final String areaCode, final String phone, final boolean hasToken) {
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        PassportAccountApi.getInstance().loginBySmsCode(phoneToken, token, areaCode, phone, hasToken, new AccountCallback() {
            @Override
            public void onSuccess() {
                if (!isActivityAlive(activity)) {
                    return;
                }
                activity.dismissLoading();
                ToastUtils2.showToastRes(activity, R.string.psdk_login_success);
                activity.finish();
            }

            @Override
            public void onError(String code, String message) {
                if (!isActivityAlive(activity)) {
                    return;
                }
                activity.dismissLoading();
                PassportDialogs.showErrorDialogWithTracking(activity, message, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activity.finish();
                    }
                });
            }

            @Override
            public void onNetError() {
                if (!isActivityAlive(activity)) {
                    return;
                }
                activity.dismissLoading();
                ToastUtils2.showToastRes(activity, R.string.psdk_net_err);
            }
        });
    }

    /**
     * force is passed straight to bindPhoneWithToken, and an empty string fills the sixth
     * argument. Success goes through finishOrRedirect, not a plain finish.
     */
    private void bindPhoneWithVerification(final PBActivity activity, boolean force, String token, String wxToken, String trustStatus, String phone, boolean hasToken) {
        activity.showProgressMessage(null);
        PassportAccountApi.getInstance().bindPhoneWithToken(force, token, wxToken, trustStatus, phone, "", hasToken, new AccountCallback() {
            @Override
            public void onSuccess() {
                if (!isActivityAlive(activity)) {
                    return;
                }
                activity.dismissLoading();
                activity.dismissLoadingDialog();
                DialogUtils.dismissDialog(activity);
                ToastUtils2.showToastRes(activity, R.string.psdk_phone_my_account_bind_success);
                finishOrRedirect(activity);
            }

            @Override
            public void onError(String code, String message) {
                if (!isActivityAlive(activity)) {
                    return;
                }
                activity.dismissLoading();
                // The error code is reported before any dialog is shown, so it is logged even if
                // the dialog is dismissed at once.
                UiMessageUtils.reportErrorCode(getPageSource(), new String[]{code});
                DialogUtils.dismissDialog(activity);
                activity.dismissLoadingDialog();
                // Only this code finishes the activity when its dialog is dismissed; any other
                // code shows the tracked error dialog with no dismiss listener, so the screen
                // stays open.
                if ("P00183".equals(code)) {
                    PassportDialogs.showErrorDialog(activity, message, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            activity.finish();
                        }
                    });
                } else {
                    PassportDialogs.showErrorDialogWithTracking(activity, message, null);
                }
            }

            @Override
            public void onNetError() {
                if (!isActivityAlive(activity)) {
                    return;
                }
                activity.dismissLoading();
                DialogUtils.dismissDialog(activity);
                // A timeout pingback is sent alongside the network error toast so timeouts can be
                // counted apart from server errors.
                PingbackSender.sendEvent("psprt_timeout", getPageSource());
                ToastUtils2.showToastRes(activity, R.string.psdk_net_err);
            }
        });
    }

    /**
     * Passes true as the fifth argument of bindPhoneInfo. Unlike bindPhoneWithVerification,
     * success finishes the activity directly rather than through finishOrRedirect.
     */
    private void bindPhoneNumber(final PBActivity activity, final String token, String accountInfo, String trustStatus, String profile, boolean hasAccount) {
        activity.showProgressMessage(null);
        PassportAccountApi.getInstance().bindPhoneInfo(token, accountInfo, trustStatus, profile, true, hasAccount, new AccountCallback() {
            @Override
            public void onSuccess() {
                if (!isActivityAlive(activity)) {
                    return;
                }
                DialogUtils.dismissDialog(activity);
                activity.dismissLoading();
                activity.dismissLoadingDialog();
                ToastUtils2.showToastRes(activity, R.string.psdk_phone_my_account_bind_success);
                activity.finish();
            }

            @Override
            public void onError(String code, String message) {
                if (!isActivityAlive(activity)) {
                    return;
                }
                DialogUtils.dismissDialog(activity);
                activity.dismissLoading();
                activity.dismissLoadingDialog();
                PassportDialogs.showErrorDialogWithTracking(activity, message, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activity.finish();
                    }
                });
            }

            @Override
            public void onNetError() {
                if (!isActivityAlive(activity)) {
                    return;
                }
                DialogUtils.dismissDialog(activity);
                activity.dismissLoading();
                ToastUtils2.showToastRes(activity, R.string.psdk_net_err);
            }
        });
    }

    /**
     * The checks run in order, so bind status 2 takes priority: with bindStatus 2 and loginAction
     * -2 the 6006 action is dispatched and -2 is never looked at. Only when neither matches is the
     * activity simply finished.
     */
    private void finishOrRedirect(PBActivity activity) {
        DialogUtils.dismissDialog(activity);
        if (LoginManager.getInstance().getBindStatus() == 2) {
            activity.dispatchAction(6006, false, false, null);
        } else if (LoginManager.getInstance().getLoginAction() == -2) {
            activity.dispatchAction(6007, true, true, null);
        } else {
            activity.finish();
        }
    }

    /**
     * The outcome is handled by BindCallback, which clears the verifying flag and shows a
     * completion dialog before redirecting.
     */
    private void bindAndVerify(final PBActivity activity, String token, String wxToken, String trustStatus, String phone, boolean hasToken) {
        activity.showProgressMessage(null);
        PassportAccountApi.getInstance().bindPhoneCode(token, wxToken, trustStatus, phone, hasToken, new BindCallback(this, activity));
    }

    /**
     * Delegates with an empty token, so only the area code and phone reach dispatchLogin.
     */
    public void loginWithPhoneAndCode(PBActivity activity, String areaCode, String phone) {
        loginWithPhoneAndToken(activity, areaCode, phone, "");
    }

    public void loginWithPhoneAndToken(PBActivity activity, String areaCode, String phone, String token) {
        dispatchLogin(activity, token, "", areaCode, phone);
    }

    /**
     * Without a phone, dispatchLogin falls back to the cached phone.
     */
    public void verifyByAreaCode(PBActivity activity, String areaCode) {
        dispatchLogin(activity, "", "", areaCode, "");
    }

    /**
     * Area code and phone are empty, so the cached phone is used and isPhoneCached ends up false.
     */
    public void verifyByToken(PBActivity activity, String token, String wxToken) {
        dispatchLogin(activity, token, wxToken, "", "");
    }

    public void verifyByTokenAndPhone(PBActivity activity, String token, String wxToken, String phone) {
        dispatchLogin(activity, token, wxToken, "", phone);
    }

    /**
     * Routes on the pair (loginType, bindType): (0,1) binds with force true, (0,0) binds and shows
     * a completion dialog, (1,0) opens the choice dialog, and (1,1) binds the phone number. Any
     * other pair does nothing at all: no progress, no callback, no finish.
     */
    private void dispatchLogin(final PBActivity activity, String token, String wxToken, String areaCode, String phone) {
        LoginInfo info = LoginManager.getInstance().getLoginInfo();
        String resolvedPhone;
        boolean isPhoneCached;
        // Without an explicit phone, fall back to the cached one
        if (StringUtils2.isBlank(phone)) {
            isPhoneCached = false;
            resolvedPhone = PassportAccountApi.getInstance().getCachedPhone();
        } else {
            resolvedPhone = phone;
            isPhoneCached = true;
        }

        // isPhoneCached is true only when the caller gave a non-blank phone, and it is passed on
        // as the last boolean of each path below.
        if (info.loginType == 0 && info.bindType == 1) {
            bindPhoneWithVerification(activity, true, token, wxToken, areaCode, resolvedPhone, isPhoneCached);
            return;
        }
        if (info.loginType == 0 && info.bindType == 0) {
            bindAndVerify(activity, token, wxToken, areaCode, resolvedPhone, isPhoneCached);
            return;
        }
        if (info.loginType == 1 && info.bindType == 0) {
            showPhoneChoiceDialog(activity, token, wxToken, areaCode, resolvedPhone, isPhoneCached);
            return;
        }
        if (info.loginType == 1 && info.bindType == 1) {
            bindPhoneNumber(activity, token, wxToken, areaCode, resolvedPhone, isPhoneCached);
        }
    }

    /**
     * Loaders are hidden first because the dialog replaces them. The dialog formats the masked
     * phone into its texts, and passes the choiceFlag == 1 result and isSpecialCarrier() next to
     * the second and third buttons.
     */
    private void showPhoneChoiceDialog(final PBActivity activity, final String token, final String wxToken, final String areaCode, final String phone, final boolean hasToken) {
        activity.dismissLoading();
        activity.dismissLoadingDialog();
        LoginInfo info = LoginManager.getInstance().getLoginInfo();
        String maskedPhone = info.phone;
        // choiceFlag is compared to 1 only; any other value, including 0, gives false.
        boolean hasWxToken = info.choiceFlag == 1;
        String displayPhone = LoginManager.getInstance().getLoginInfo().maskedPhone;
        String body = String.format(activity.getString(R.string.psdk_verification_phone_choice_text), displayPhone);
        String defaultBody = String.format(activity.getString(R.string.psdk_verification_phone_choice_btn2), displayPhone);
        String wxBody = String.format(activity.getString(R.string.psdk_verification_phone_choice_btn1), maskedPhone, displayPhone);
        String cancelText = activity.getString(R.string.psdk_verification_phone_choice_btn3);
        ConfirmDialog.showVerificationDialog(activity, body, defaultBody,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Default button: log in with the SMS code using the same arguments the
                        // dialog was opened with.
                        loginWithSmsCode(activity, token, wxToken, areaCode, phone, hasToken);
                    }
                },
                wxBody,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Second button: bind the phone number instead of logging in.
                        bindPhoneNumber(activity, token, wxToken, areaCode, phone, hasToken);
                    }
                },
                hasWxToken, cancelText,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A wait message is shown here, then loginWithStoredAccount sets the
                        // progress message again before it starts its request.
                        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
                        loginWithStoredAccount(activity, token, wxToken, areaCode, phone, hasToken);
                    }
                }, isSpecialCarrier(),
                activity.getString(R.string.psdk_btn_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel reports the login cancel pingback before finishing, so the report
                        // goes out while the activity is still alive.
                        LoginPingback.reportLoginCancel(getPageSource());
                        activity.finish();
                    }
                });
    }

    /**
     * Keeps the helper, the caller's callback and the carrier type so the login can run later on a
     * background job without touching the activity.
     */
    static class CarrierCallback extends Callback<String> {
        final LoginFlowHelper helper;
        final TokenCallback callback;
        final int carrierType;

        CarrierCallback(LoginFlowHelper helper, TokenCallback callback, int carrierType) {
            this.helper = helper;
            this.callback = callback;
            this.carrierType = carrierType;
        }

        @Override
        public void onSuccess(String carrierCode) {
            // A blank carrier code ends the flow with onError("", "") and schedules no job.
            if (StringUtils2.isBlank(carrierCode)) {
                helper.notifyResult("", "", callback);
                return;
            }
            JobUtils.execute(new CarrierLoginRunnable(this, carrierCode));
        }

        /**
         * Reads the helper, carrier type and callback through its parent at run time, so the
         * values are the ones captured when fetchCarrierNumber was called.
         */
        static class CarrierLoginRunnable implements Runnable {
            final String carrierCode;
            final CarrierCallback parent;

            CarrierLoginRunnable(CarrierCallback parent, String carrierCode) {
                this.parent = parent;
                this.carrierCode = carrierCode;
            }

            @Override
            public void run() {
                parent.helper.loginWithCarrierCode(carrierCode, parent.carrierType, parent.callback);
            }
        }
    }

    /**
     * Handles the result of bindAndVerify. Only onSuccess resets LoginManager's verifying flag;
     * both error paths leave it as it is.
     */
    static class BindCallback implements AccountCallback {
        final LoginFlowHelper helper;
        final PBActivity activity;

        BindCallback(LoginFlowHelper helper, PBActivity activity) {
            this.helper = helper;
            this.activity = activity;
        }

        @Override
        public void onSuccess() {
            if (!helper.isActivityAlive(activity)) {
                return;
            }
            DialogUtils.dismissDialog(activity);
            activity.dismissLoading();
            LoginManager.getInstance().setVerifying(false);
            activity.dismissLoadingDialog();
            // The completion dialog is the last step; finishOrRedirect runs only after the user
            // dismisses it, through ReinitActivityOnDismiss.
            ConfirmDialog.showSimpleErrorDialog(activity,
                    activity.getString(R.string.psdk_verification_phone_comple_text1),
                    new ReinitActivityOnDismiss(this));
        }

        @Override
        public void onError(String code, String message) {
            if (!helper.isActivityAlive(activity)) {
                return;
            }
            activity.dismissLoading();
            DialogUtils.dismissDialog(activity);
            activity.dismissLoadingDialog();
            PassportDialogs.showErrorDialogWithTracking(activity, message, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }

        @Override
        public void onNetError() {
            if (!helper.isActivityAlive(activity)) {
                return;
            }
            // A network error only hides loaders and toasts, leaving the activity open, unlike
            // onError, which finishes once its dialog is dismissed.
            activity.dismissLoading();
            DialogUtils.dismissDialog(activity);
            ToastUtils2.showToastRes(activity, R.string.psdk_net_err);
        }

        /**
         * Keeps the owning BindCallback so that on dismissal it can reach both the helper and the
         * activity for finishOrRedirect.
         */
        static class ReinitActivityOnDismiss implements DialogInterface.OnDismissListener {
            final BindCallback callback;

            ReinitActivityOnDismiss(BindCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.helper.finishOrRedirect(callback.activity);
            }
        }
    }

    /**
     * Handles the result of loginWithStoredAccount; phone is the LoginInfo phone captured before
     * the request and is shown in the confirmation text.
     */
    static class ChoiceLoginCallback implements AccountCallback {
        final LoginFlowHelper helper;
        final PBActivity activity;
        final String phone;

        ChoiceLoginCallback(LoginFlowHelper helper, PBActivity activity, String phone) {
            this.helper = helper;
            this.activity = activity;
            this.phone = phone;
        }

        @Override
        public void onSuccess() {
            if (!helper.isActivityAlive(activity)) {
                return;
            }
            DialogUtils.dismissDialog(activity);
            activity.dismissLoading();
            // The cancel button gets a null listener, so cancelling just closes the dialog and
            // leaves the verifying flag as it is; only OK continues, through ConfirmListener.
            ConfirmDialog.showMessageDialog(activity,
                    String.format(activity.getString(R.string.psdk_verification_phone_choice_confirm), phone),
                    activity.getString(R.string.psdk_btn_cancel), null,
                    activity.getString(R.string.psdk_btn_OK),
                    new ConfirmListener(this));
        }

        @Override
        public void onError(String code, String message) {
            if (!helper.isActivityAlive(activity)) {
                return;
            }
            // Both failure paths reset the verifying flag before any UI change, so a later attempt
            // starts from a cleared state.
            LoginManager.getInstance().setVerifying(false);
            activity.dismissLoading();
            PassportDialogs.showErrorDialogWithTracking(activity, message, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }

        @Override
        public void onNetError() {
            if (!helper.isActivityAlive(activity)) {
                return;
            }
            LoginManager.getInstance().setVerifying(false);
            activity.dismissLoading();
            ToastUtils2.showToastRes(activity, R.string.psdk_net_err);
        }

        /**
         * Clears the verifying flag first, then shows the completion dialog whose dismissal leads
         * to finishOrRedirect.
         */
        static class ConfirmListener implements View.OnClickListener {
            final ChoiceLoginCallback callback;

            ConfirmListener(ChoiceLoginCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(View v) {
                LoginManager.getInstance().setVerifying(false);
                ConfirmDialog.showSimpleErrorDialog(callback.activity,
                        callback.activity.getString(R.string.psdk_verification_phone_comple_text1),
                        new ReopenOnDismiss(this));
            }

            /**
             * Follows the chain listener to callback to helper so the activity captured in
             * ChoiceLoginCallback is the one redirected or finished.
             */
            static class ReopenOnDismiss implements DialogInterface.OnDismissListener {
                final ConfirmListener listener;

                ReopenOnDismiss(ConfirmListener listener) {
                    this.listener = listener;
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener.callback.helper.finishOrRedirect(listener.callback.activity);
                }
            }
        }
    }
}
