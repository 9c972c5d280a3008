/*
 * Drives fingerprint login, fingerprint registration and the SMS checks that gate them, through
 * static entry points that chain asynchronous SDK calls. A login usually runs
 * requestFingerLoginReal (server check), then showFingerLoginDialog, then either platform auth in
 * launchFingerAuth or the in-app IndicatorView flow, and ends in a UAF or token login.
 * Registration runs either enableFingerLogin, then local auth, then WeakSetCallback, or
 * requestFingerVerify, then FingerVerifyCallback, then FingerStatusCallback. Failure codes that
 * need an SMS check go through SmsCodeCallback, which opens the code page with a page action from
 * getFingerPageAction. Shared state lives in singletons (LoginManager, FingerprintHelper,
 * PassportAccountApi), and handleVerifyResult or finishFingerVerify decide at the end whether the
 * activity finishes or an SMS page takes over.
 */
package com.iqiyi.pui.login.finger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.callback.PassportVcodeCallback;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.finger.FingerprintAuth;
import com.iqiyi.passportsdk.thirdparty.finger.FingerprintHelper;
import com.iqiyi.passportsdk.thirdparty.finger.FingerprintSupport;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PassportSpUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.config.PsdkLoginFlow;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackContext;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.PsdkSwitchLoginHelper;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.job.JobUtils;
import com.iqiyi.psdk.base.secondverify.SecondVerifyHolder;
import com.iqiyi.pui.base.AbstractPageFragment;
import com.iqiyi.pui.verify.PhoneVerifyCodeUI;
import com.iqiyi.pui.verify.PhoneVerifyUpSmsUI;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;
import org.velreren.video.module.icommunication.Callback;

import app.account.primarydevice.PrimaryDeviceController;
import passport.ui.dialog.PassportDialogs;
import app.smslogin.CountdownHandler;
import passport.ui.common.util.DialogUtils;
import app.login.dialog.ConfirmDialog;

/**
 * Holds no fields of its own. The state it reads and writes lives in singletons such as
 * LoginManager, FingerprintHelper, PassportAccountApi, PsdkLoginFlow and the prefs helpers.
 */
public class FingerLoginHelper {

    /**
     * Reads the key_check_finger intent extra, defaulting to true. A null activity, a null intent
     * or a missing extra all count as "check required", and shouldShowFingerLogin treats false as
     * the check being turned off.
     */
    private static boolean isCheckFingerRequired(Activity activity) {
        boolean isCheck = true;
        if (activity == null || activity.getIntent() == null) {
            return isCheck;
        }
        return activity.getIntent().getBooleanExtra("key_check_finger", true);
    }

    /**
     * True when the current login type is 7, 17 or 30, or when a LiteAccountActivity was started
     * with actionid 17. guideFingerRegister skips the registration guide in that case.
     */
    private static boolean isLoginCallback(Activity activity) {
        if (LoginManager.getInstance().getLoginType() == 7
                || LoginManager.getInstance().getLoginType() == 17
                || LoginManager.getInstance().getLoginType() == 30)
            return true;
        else if (activity instanceof LiteAccountActivity) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                // A missing actionid reads as 1, so a lite activity without the extra returns
                // false.
                return (StringUtils2.getIntExtraOr(intent, "actionid", 1) == 17 );
            }
        }

        return false;
    }

    /**
     * Same as guideFingerRegister with finishable true, so the activity finishes on every branch
     * except the one where guiding after login is turned off.
     */
    public static void guideFingerLogin(Activity activity) {
        guideFingerRegister(activity, true);
    }

    /**
     * Last step of registration after local auth in showFingerRegisterSuccess. Shows a progress
     * message with no text and submits the auth result and its JSON data; WeakSetCallback
     * dismisses the progress in each of its outcomes.
     */
    private static void verifyFingerResponse(final PBActivity activity, final AbstractPageFragment page,
            final CountdownHandler smsTimer, String result, String jsonData) {
        activity.showProgressMessage(null);
        FingerprintHelper.submitFingerRegister(result, jsonData, new WeakSetCallback(activity, page, smsTimer));
    }

    /**
     * Finishes the activity only while LoginManager reports a finger login pending; otherwise does
     * nothing. Most failure, cancel and network paths call it so a pending finger screen closes.
     */
    private static void restartFingerLogin(Activity activity) {
        if (LoginManager.getInstance().isFingerPending()) {
            finishActivity(activity, true);
        }
    }

    /**
     * Reports a registration error. Returns if the activity is no longer alive, posts message 2 to
     * the countdown handler when one is given, then shows the message inside a PhoneVerifyCodeUI
     * page or as a toast on other pages.
     */
    private static void handleVerifyError(final PBActivity activity, final AbstractPageFragment page,
            final CountdownHandler smsTimer, String code, String message) {
        if (!StringUtils2.isActivityAlive(activity)) return;
        if (smsTimer != null) {
            smsTimer.sendEmptyMessage(2);
        }
        if (page instanceof PhoneVerifyCodeUI) {
            ((PhoneVerifyCodeUI) page).showResult(message, code);
            return;
        }
        if (page instanceof PhoneVerifyCodeUI) {
            ((PhoneVerifyCodeUI) page).showResult(message, code);
            return;
        }
        ToastUtils2.showToast(activity, message);
    }

    /**
     * False while FingerprintHelper's auth-in-progress flag is set, which launchFingerAuth and the
     * indicator dialog path both raise. Otherwise the answer comes from shouldShowFingerLogin.
     */
    public static boolean canShowFingerDialog(PBActivity activity) {
        if (FingerprintHelper.isAuthInProgress()) {
            LogBuffer.log("FingerLoginHelper ", "finger login dialog has show already ");
            return false;
        }
        return shouldShowFingerLogin(activity);
    }

    /**
     * Uses the in-app indicator dialog when LoginManager has a finger-login request, and the
     * platform flow in launchFingerAuth otherwise. isSet only reaches launchFingerAuth, where it
     * becomes the phone number of the SMS request.
     */
    public static void showFingerLoginDialog(final PBActivity activity,
            final String isSet) {
        if (LoginManager.getInstance().isRequestFingerLogin()) {
            LogBuffer.log("FingerLoginHelper ", "showRequestFingerLoginDialog");
            showIqiyiFingerDialog(activity);
        } else {
            LogBuffer.log("FingerLoginHelper ", "showDefaultFingerLoginDialog");
            launchFingerAuth(activity, isSet);
        }
    }

    private static void launchFingerAuth(final PBActivity activity,
            final String isSet) {
        if (activity instanceof LiteAccountActivity) {
            PingbackSender.sendPagePingback("pssdkhf-f");
        }
        // Raised before the platform call so that canShowFingerDialog and showFingerDialog refuse
        // a second dialog while this one runs.
        FingerprintHelper.setAuthInProgress(true);
        final PassportAccountApi accountApi = PassportAccountApi.getInstance();
        // The callback gets a string: empty means failure, "cancel" and "no_match" are handled
        // apart, and any other value is taken as the login token.
        FingerprintAuth.verifyFingerprint(accountApi.getAuthToken(), accountApi.getUserId(), new
                Callback<String>() {
                    @Override public void onSuccess(String result) {
                        // An empty result counts as an auth failure; it is reported and a pending
                        // finger screen closes.
                        if (StringUtils2.isEmpty(result)) {
                            activity.dismissLoading();
                            ToastUtils2.showToastRes(activity, R.string.psdk_finger_auth_failed);
                            PingbackSender.sendPingback("psprt_cncl", "finger_login");
                            PingbackContext.getInstance().setPageInfo("auth_failed", "auth_failed", "finger_auth");
                            LoginPingback.reportLoginFailed("fingerLoginVerify");
                            restartFingerLogin(activity);
                        } else if ("cancel".equals(result)) {
                            activity.dismissLoading();
                            PingbackSender.sendPingback("psprt_cncl", "check_finger");
                            PingbackSender.sendPingback("psprt_cncl", "finger_login");
                            PingbackContext.getInstance().setPageInfo("auth_cancel", "auth_cancel", "finger_auth");
                            LoginPingback.reportLoginCancel("fingerLoginCancel");
                            restartFingerLogin(activity);
                        } else if ("no_match".equals(result)) {
                            // Unlike the empty and cancel branches, no_match also stops the
                            // running auth before reporting.
                            activity.dismissLoading();
                            resetFingerAuth();
                            PingbackSender.sendCodePingback(2, "");
                            ToastUtils2.showToastRes(activity, R.string.psdk_finger_invalid);
                            PingbackContext.getInstance().setPageInfo("auth_no_match", "auth_no_match", "finger_auth");
                            LoginPingback.reportLoginFailed("fingerLoginNoMatch");
                            restartFingerLogin(activity);
                        } else {
                            // login finger
                            PassportAccountApi.getInstance().setLoginToken(result);
                            // need sms verify
                            if (accountApi.needsSmsVerify()) {
                                // The server wants an SMS check first, so an SMS code is requested
                                // with action 33 and isSet as the phone. SmsCodeCallback then
                                // opens the code page, and the fingerprint login itself is not
                                // sent yet.
                                PingbackSender.sendPingback("get_sms", "sms_fingerchack");
                                sendFingerRequest(activity, isSet, 33, "");
                                // The return keeps loginByFinger from running before the SMS
                                // check.
                                return;
                            }
                            // no need sms
                            loginByFinger(activity, result, "");
                        }
                    }
                });
    }

    /**
     * Returns silently if an auth is already in progress; otherwise starts the server check with
     * the stored device token and user name and the finger-first flag off.
     */
    public static void showFingerDialog(final PBActivity activity,
            final boolean fast) {
        if (FingerprintHelper.isAuthInProgress()) {
            LogBuffer.log("FingerLoginHelper ", "finger login dialog has show already ");
            return;
        }
        showFingerDialogForAccount(activity, fast, false);
    }

    /**
     * No-op when neither the login callback nor the passport module's finger callback is registered.
     */
    private static void notifyLoginSuccess(String result) {
        // The general login callback stays registered after being told; both callbacks may be
        // null.
        final LoginManager.LoginCallback loginCallback = LoginManager
                .getInstance().getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onSuccess(result);
        }
        LoginManager.FingerLoginCallback fingerCallback = takeFingerLoginCallback();
        if (fingerCallback != null) {
            fingerCallback.onSuccess(result);
        }
    }

    /** The module caller's callback for this finger check (set by the passport module), told once. */
    private static LoginManager.FingerLoginCallback takeFingerLoginCallback() {
        LoginManager.FingerLoginCallback fingerCallback = LoginManager.getInstance().getFingerLoginCallback();
        // Cleared before the value is returned, so the module caller hears at most one outcome:
        // success through notifyLoginSuccess or failure through notifyLoginResult.
        LoginManager.getInstance().setFingerLoginCallback(null);
        return fingerCallback;
    }

    /**
     * Decides what follows a finger verify or setup step. On a PhoneAccountActivity whose page is
     * tagged TAG_PHONEUNDLERLOGIN it does nothing. If the activity is not a PhoneAccountActivity,
     * or the page is not an SMS verify page, it finishes the activity. Otherwise a countdown
     * handler gets message 2 and a PhoneVerifyCodeUI page shows result and type. Example: a null
     * page on PhoneAccountActivity fails the first test, passes the second (null is no instance)
     * and finishes the activity.
     */
    static void handleVerifyResult(final PBActivity activity,
            final AbstractPageFragment page,
            final CountdownHandler smsTimer, String type, String result) {
        // Checked first so that no branch touches a finished or destroyed activity.
        if (!StringUtils2.isActivityAlive(activity)) return;
        if (page != null && activity instanceof PhoneAccountActivity
                && "TAG_PHONEUNDLERLOGIN".equals(page.getTag())) {
            // do nothing
        } else if (!(activity instanceof PhoneAccountActivity) || !(page instanceof
                PhoneVerifyUpSmsUI || page instanceof PhoneVerifyCodeUI || page instanceof
                PhoneVerifyCodeUI)) {
            activity.finish();
        } else if (smsTimer != null) {
            if (page instanceof PhoneVerifyCodeUI) {
                PhoneVerifyCodeUI cp = (PhoneVerifyCodeUI) page;
                smsTimer.sendEmptyMessage(2);
                cp.showResult(result, type);
            } else if (page instanceof PhoneVerifyCodeUI) {
                PhoneVerifyCodeUI pageUI = (PhoneVerifyCodeUI) page;
                smsTimer.sendEmptyMessage(2);
                pageUI.showResult(result, type);
            } else {
                smsTimer.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Stops any running fingerprint auth; called after a no_match result.
     */
    static void resetFingerAuth() {
        stopFingerAuth();
    }

    /**
     * After a 1000 ms delay through JobUtils, prepares the fingerprint helper unless it already
     * reports ready, so calling this again only re-checks readiness.
     */
    public static void scheduleFingerCheck() {
        JobUtils.executeDelayed(new Runnable() {
            @Override public void run() {
                if (!FingerprintHelper.isFingerReady()) {
                    FingerprintHelper.prepareFinger();
                }
            }
        }, 1000L);
    }

    /**
     * The phone argument is passed on as bindFingerLogin's deviceToken with no page or countdown.
     * P00405 failures therefore take the branch that finishes the activity and reports failure.
     */
    public static void startFingerLogin(AccountBaseActivity activity, String phone) {
        bindFingerLogin(activity, phone, null, null);
    }

    /**
     * On a code page with a countdown, the error goes into the page and nothing is reported.
     * Otherwise an error dialog is shown, a pending finger screen closes when it is dismissed, and
     * the failure is reported.
     */
    private static void showFingerError(final PBActivity activity, AbstractPageFragment page,
            CountdownHandler smsTimer, String type, String result) {
        if (page instanceof PhoneVerifyCodeUI && smsTimer != null) {
            PhoneVerifyCodeUI cp = (PhoneVerifyCodeUI) page;
            smsTimer.sendEmptyMessage(2);
            cp.showResult(result, type);
            return;
        }
        PassportDialogs.showErrorDialogWithTracking(activity, result, new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialogInterface) {
                restartFingerLogin(activity);
            }
        });
        LoginPingback.reportLoginFailed("FPclearVerifyCode");
    }

    /**
     * Opens the SMS re-login page with KEY_FINGER_FROM 30002 in the bundle. Returns if no user
     * name is stored; activity types other than PhoneAccountActivity and LiteAccountActivity get
     * no page.
     */
    private static void jumpToLoginResms(final PBActivity activity) {
        String userName = VipUtils.getStoredUserName();
        if (StringUtils2.isEmpty(userName)) return;
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_FINGER_FROM", 30002);
        if (activity instanceof PhoneAccountActivity) {
            ((PhoneAccountActivity) activity).showPageWithFlag(
                    UiId.LOGIN_RESMS.ordinal(), true, bundle);
        } else if (activity instanceof LiteAccountActivity) {
            ((LiteAccountActivity) activity).openLiteAccount(bundle);
        }
    }

    /**
     * First step of registering a finger from a code page: the device token is verified with the
     * server. FingerVerifyCallback then runs platform registration and passes its result to
     * FingerStatusCallback.
     */
    public static void requestFingerVerify(final PBActivity activity, final String deviceToken,
            final AbstractPageFragment phoneUI, final CountdownHandler smsDialog) {
        FingerprintHelper.verifyFingerWithCallback(deviceToken,
                new FingerVerifyCallback(activity, phoneUI, smsDialog));
    }

    /**
     * Used when platform registration is cancelled or returns empty; closes the flow the same way
     * as a successful set.
     */
    static void resetFingerPage(final PBActivity activity, final AbstractPageFragment phoneUI) {
        finishFingerVerify(activity, phoneUI);
    }

    /**
     * Requests an SMS code with action 33 for the stored user name. SmsCodeCallback gets
     * fromFinger false and the third flag true, so getFingerPageAction(33, true, false) gives page
     * action 141.
     */
    public static void startFingerRegister(final PBActivity activity,
            final String deviceToken) {
        String areaCode = PassportAccountInfo.getAreaCode();
        String phone = VipUtils.getStoredUserName();
        int action = 33;
        PassportAccountApi.getInstance().requestVerifyCode(action, phone, areaCode,
                deviceToken, new SmsCodeCallback(activity, phone, areaCode, action,
                        false, true, ""));
    }

    /**
     * Wraps the platform response as JSON with the single key uafResponse and sends it with the
     * given type. Failures split into three cases: P00908, codes SecondVerifyHolder recognises,
     * and everything else, which goes to showFingerError.
     */
    public static void loginWithFingerResponse(final PBActivity activity,
            final String response,
            final String type,
            final AbstractPageFragment phoneUI,
            final CountdownHandler smsDialog) {
        Map<String, Object> map = new HashMap<>();
        map.put("uafResponse", response);
        String uafRequest = new JSONObject(map).toString();

        FingerprintHelper.sendFingerUafResponse(type, uafRequest, new AccountCallback() {
            @Override public void onFailure(final String code, String error) {
                activity.dismissLoading();
                PingbackSender.sendCodePingback(4, code);
                // P00908 shows the login-protect dialog. On a code page the countdown then gets
                // message 2, and the error is not shown a second time.
                if ("P00908".equals(code)) {
                    PassportHelper.showLoginProtectDialog(activity, error,
                            "accguard_unprodevlogin");
                    sendFingerVerifyMessage(phoneUI, smsDialog);
                    return;
                }
                // Second-verify codes are handled by PrimaryDeviceController instead of an error
                // dialog.
                if (SecondVerifyHolder.INSTANCE.isVerifyCode(code)) {
                    new PrimaryDeviceController(activity).handleCode(code, error);
                    sendFingerVerifyMessage(phoneUI, smsDialog);
                    return;
                }
                showFingerError(activity, phoneUI, smsDialog, code, error);
            }

            @Override public void onSuccess() {
                // Records finger as the last login method and marks finger login done before
                // handleBack hands control back to the activity.
                PingbackSender.sendPingback("", "finger_login0k");
                LoginPingback2.recordLastLoginMethod("login_last_by_finger");
                FingerprintHelper.setFingerLoginDone(true);
                activity.dismissLoading();
                activity.handleBack();
                LogBuffer.log("FingerLoginHelper ", "login by finger success");

            }

            @Override
            public void onNetworkError() {
                activity.dismissLoading();
                String failMsg = activity.getString(R.string.psdk_tips_network_fail_and_try);
                showFingerError(activity, phoneUI, smsDialog, "", failMsg);
                // Runs right away, so a pending finger screen closes even when showFingerError put
                // the message into a code page and showed no dialog.
                restartFingerLogin(activity);
            }
        });
    }

    /**
     * Calls handleFingerFailure with fromEnable true, so a P01100 code leads to sendFingerSetup
     * rather than registerFingerWithTip.
     */
    private static void startFingerLoginWithSms(final PBActivity activity,
            final String code,
            String message, final AbstractPageFragment phoneUI, final CountdownHandler smsTimer) {
        handleFingerFailure(activity, code, message, true, phoneUI, smsTimer);
    }

    public static boolean isFingerSupported() {
        return FingerprintSupport.isSupported();
    }

    /**
     * True once more than the stored number of days has passed since the last guide. Example:
     * duration 7 gives 7*24*60*60*1000 = 604800000 ms. A stored time of 0 makes the difference the
     * current epoch time, so the guide is due.
     */
    public static boolean isGuideDue() {
        int duration = PassportPrefs.getFingerGuidDuration();
        long lastTime = PassportPrefs.getLastGuideFingerTime();
        return System.currentTimeMillis() - lastTime > duration * 24 * 60 * 60 * 1000L;
    }

    /**
     * Finishes only the dedicated finger login activity; other hosts stay open.
     */
    private static void finishIfFingerLogin(Activity activity) {
        if (activity instanceof PassportFingerLoginActivity) {
            activity.finish();
        }
    }

    private static void stopFingerAuth() {
        FingerprintHelper.stopAuth();
    }

    /**
     * Closing step after a successful set or a cancelled registration. It follows
     * handleVerifyResult's three cases but compares the page's rpage instead of its tag. On an SMS
     * page of PhoneAccountActivity it goes back with onBackKey instead of touching the countdown.
     */
    static void finishFingerVerify(PBActivity activity, AbstractPageFragment phoneUI) {
        if (!StringUtils2.isActivityAlive(activity)) {
            return;
        }
        if (phoneUI != null && activity instanceof PhoneAccountActivity
                && "TAG_PHONEUNDLERLOGIN".equals(phoneUI.getRpage())) {
            // do nothing
        } else if (!(activity instanceof PhoneAccountActivity)
                || !(phoneUI instanceof PhoneVerifyUpSmsUI || phoneUI instanceof
                PhoneVerifyCodeUI || phoneUI instanceof PhoneVerifyCodeUI)) {
            activity.finish();
        } else {
            // The code page stops holding back (its confirm-leave dialog) before the back key is handled.
            if (phoneUI instanceof PhoneVerifyCodeUI) {
                ((PhoneVerifyCodeUI) phoneUI).setAllowBack(false);
            }
            ((PhoneAccountActivity) activity).onBackKey();
        }
    }

    /**
     * The in-progress test runs twice, once in canShowFingerDialog and again in showFingerDialog.
     */
    public static void showFingerDialogIfNeeded(final PBActivity activity,
            final boolean fast) {
        if (canShowFingerDialog(activity)) {
            showFingerDialog(activity, fast);
        }
    }

    /**
     * Failure path of the token login. P00405 puts the error into the page only when a countdown
     * exists and the page is a PhoneVerifyCodeUI. A LiteAccountActivity without a code page passes
     * the outer test but falls through to the general handling below.
     */
    private static void handleFingerLoginFailure(final PBActivity activity, String code,
            String message,
            final AbstractPageFragment phoneUI,
            final CountdownHandler smsTimer) {
        PingbackSender.sendCodePingback(4, code);
        if ("P00405".equals(code)
                && (activity instanceof
                LiteAccountActivity || phoneUI instanceof PhoneVerifyCodeUI)) {
            if (smsTimer != null && phoneUI instanceof PhoneVerifyCodeUI) {
                activity.dismissLoading();
                PhoneVerifyCodeUI pageUI = (PhoneVerifyCodeUI) phoneUI;
                smsTimer.sendEmptyMessage(2);
                pageUI.showResult(message, code);
                return;
            }
        }

        activity.dismissLoading();
        // Second-verify codes go to PrimaryDeviceController; any other code shows an error dialog.
        // When that dialog closes, a pending screen and the finger activity both close.
        if (SecondVerifyHolder.INSTANCE.isVerifyCode(code)) {
            new PrimaryDeviceController(activity).handleCode(code, message);
            return;
        }
        PassportDialogs.showErrorDialogWithTracking(activity, message, new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialogInterface) {
                restartFingerLogin(activity);
                finishIfFingerLogin(activity);
            }
        });
        LoginPingback.reportLoginFailed("onIqiyiFingerLoginFailed");
    }

    /**
     * Posts message 2 only when the page is a PhoneVerifyCodeUI and a handler exists; otherwise
     * does nothing.
     */
    private static void sendFingerVerifyMessage(final AbstractPageFragment phoneUI,
            final CountdownHandler smsTimer) {
        if (phoneUI instanceof PhoneVerifyCodeUI) {
            if (smsTimer != null) {
                smsTimer.sendEmptyMessage(2);
                return;
            }
        }
    }

    /**
     * Passes the stored user name as loginToken, which requestFingerLoginReal hands to
     * showFingerLoginDialog as isSet. finish is false, so a failed check shows no dialog, and
     * showFingerItFirst decides whether the error is shown as a toast.
     */
    public static void showFingerDialogForAccount(
            final PBActivity activity, final boolean fast, boolean showFingerItFirst) {
        requestFingerLoginReal(activity, fast, VipUtils.getStoredDeviceToken(),
                VipUtils.getStoredUserName(), false, showFingerItFirst);
    }

    /**
     * Checks in order: guiding after login enabled, guide interval elapsed, no login-callback
     * context, finger matched. The first check failing marks the guide pending and returns without
     * finishing. Every later outcome finishes the activity when finishable is set, and only the
     * path that passes all checks launches the finger login activity with request code 1000.
     */
    public static void guideFingerRegister(Activity activity, boolean finishable) {
        if (!PsdkLoginFlow.getInstance().isGuideFingerAfterLogin()) {
            PsdkLoginFlow.getInstance().setGuideFingerPending(true);
            PassportLog.log("FingerLoginHelper ", "isGuideFingerAfterLogin return false");
            return;
        }

        if (!isGuideDue()) {
            finishActivity(activity, finishable);
            LogBuffer.log("FingerLoginHelper ", "guide register finger less than duration ,so return");
            return;
        }

        if (isLoginCallback(activity)) {
            finishActivity(activity, finishable);
            LogBuffer.log("FingerLoginHelper ", "login has callback so not register finger");
            return;
        }

        if (!FingerprintHelper.isFingerMatched()) {
            finishActivity(activity, finishable);
            LogBuffer.log("FingerLoginHelper ","login not macth finger, so not guide");
            return;
        }

        PassportFingerLoginActivity.launch(activity, 1000);

        finishActivity(activity, finishable);
    }

    /**
     * Calls handleFingerFailure with fromEnable false, so P01100 goes to registerFingerWithTip.
     */
    static void startFingerLoginWithoutCheck(
            final PBActivity activity, String code, String message,
            final AbstractPageFragment phoneUI,
            final CountdownHandler smsTimer) {
        handleFingerFailure(activity, code, message, false, phoneUI, smsTimer);
    }

    /**
     * False while account switching is on, or when the host activity's intent turned the check
     * off; otherwise FingerprintHelper.isFingerAvailable decides. A Context that is not an
     * Activity skips the intent test.
     */
    public static boolean shouldShowFingerLogin(Context context) {
        if (PsdkSwitchLoginHelper.Companion.isSwitchOn()) {
            PassportLog.log("FingerLoginHelper ", "matchFingerLoginWithoutCheckShow return false, as switch account");
            return false;
        }

        if (context instanceof Activity && !isCheckFingerRequired((Activity) context)) {
            PassportLog.log("FingerLoginHelper ", "finger login check denied by user");
            return false;
        }
        return FingerprintHelper.isFingerAvailable();
    }

    /**
     * Sends the registration response as uafResponse JSON with request type 2. Every outcome
     * finishes the activity. Success tells the callbacks "success"; failure tells them code and
     * message only after the error dialog closes; a network error reports an empty code and
     * message.
     */
    private static void setupFingerLogin(final AccountBaseActivity activity, final String result) {
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        Map<String, Object> map = new HashMap<>();
        map.put("uafResponse", result);
        FingerprintHelper.sendFingerRequest(new JSONObject(map).toString(),
                2, new AccountCallback() {
                    @Override public void onFailure(final String code, final String message) {
                        activity.dismissLoading();
                        PassportDialogs.showErrorDialogWithTracking(activity, message, new DialogInterface.OnDismissListener() {
                            @Override public void onDismiss(DialogInterface dialogInterface) {
                                notifyLoginResult(code, message);
                                activity.finish();
                            }
                        });
                    }

                    @Override public void onSuccess() {
                        activity.dismissLoading();
                        PingbackSender.sendPingback("", "open_fingerok");
                        String welcome = activity.getString(R.string.psdk_finger_set_success);
                        ToastUtils2.showToast(activity, welcome);
                        notifyLoginSuccess("success");
                        activity.finish();
                    }

                    @Override public void onNetworkError() {
                        activity.dismissLoading();
                        notifyLoginResult("", "");
                        ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                        activity.finish();
                    }
                });
    }

    /**
     * Same as showFingerDialogIfNeeded with fast false, so a successful check jumps to the SMS
     * re-login page instead of a fingerprint dialog.
     */
    public static void showFingerDialogDefault(final AccountBaseActivity activity) {
        showFingerDialogIfNeeded(activity, false);
    }

    /**
     * The caller picks the tokens and the finish flag, and notify is fixed to false, so a failed
     * check with finish false shows nothing.
     */
    public static void showFingerDialogFull(final PBActivity activity,
            final boolean fast,
            final String deviceToken,
            final String loginToken,
            boolean finish) {
        requestFingerLoginReal(activity, fast, deviceToken, loginToken, finish, false);
    }

    /**
     * In-app flow. Raises the in-progress flag, then starts an IndicatorView auth with argument 1
     * (showFingerRegisterSuccess uses 0).
     */
    private static void showIqiyiFingerDialog(final PBActivity activity) {
        LogBuffer.log("FingerLoginHelper ", "showIqiyiFingerLoginDialog");
        PingbackSender.sendSinglePingback("pssdkhf-f");
        FingerprintHelper.setAuthInProgress(true);
        final PingbackContext pingbackContext = PingbackContext.getInstance();
        IndicatorView.createAuth(1, new IndicatorView.FingerAuthListener() {
            @Override public void onAuthSuccess(String result, String jsonData) {
                final PassportAccountApi accountApi = PassportAccountApi.getInstance();
                // The auth result and JSON are not used here: the flow either requests an SMS code
                // or logs in with the stored login token and an empty response.
                if (accountApi.needsSmsVerify()) {
                    LogBuffer.log("FingerLoginHelper ", "showIqiyiFingerLoginDialog success and need sms verify");
                    startFingerRegister(activity, "");
                } else {
                    LogBuffer.log("FingerLoginHelper ", "login by iqiyi finger");
                    loginByIqiyiFinger(activity, "", null, null);
                }
            }

            @Override public void onFingerInvalid() {
                // An invalid finger stops the auth, as no_match does in launchFingerAuth.
                FingerprintHelper.stopAuth();
                activity.dismissLoading();
                restartFingerLogin(activity);
                ToastUtils2.showToastRes(activity, R.string.psdk_finger_invalid);
                LogBuffer.log("FingerLoginHelper ", "showIqiyiFingerLoginDialog, onFingerInValid");
                PingbackSender.sendCodePingback(2, "");
                pingbackContext.setPageInfo("finger_invalid", "finger_invalid", "iqiyi_dialog");
                LoginPingback.reportLoginFailed("iqiyiFingerValid");
            }

            @Override public void onCancel() {
                activity.dismissLoading();
                restartFingerLogin(activity);
                ToastUtils2.showToastRes(activity, R.string.psdk_finger_auth_cancel);
                LogBuffer.log("FingerLoginHelper ","showIqiyiFingerLoginDialog finger auth cancel");
                pingbackContext.setPageInfo("auth_cancel", "auth_cancel", "iqiyi_dialog");
                LoginPingback.reportLoginCancel("iqiyiFingerOnCancel");
            }

            @Override public void onAuthFailed() {
                activity.dismissLoading();
                restartFingerLogin(activity);
                ToastUtils2.showToastRes(activity, R.string.psdk_finger_auth_failed);
                LogBuffer.log("FingerLoginHelper ","showIqiyiFingerLoginDialog finger auth failed");
                pingbackContext.setPageInfo("auth_failed", "auth_failed", "iqiyi_dialog");
                LoginPingback.reportLoginFailed("iqiyiFingerOnFailed");
            }
        }).start(activity);
    }

    /**
     * Shows a waiting message and asks the server whether finger login may run for the device
     * token. On success, finger true opens the fingerprint dialog with loginToken as isSet, and
     * finger false jumps to the SMS re-login page.
     */
    public static void requestFingerLoginReal(final PBActivity activity, final boolean finger,
            final String deviceToken,
            final String loginToken, final boolean finish, final boolean notify) {
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        FingerprintHelper.requestFingerLoginCheck(deviceToken, "",
                new AccountCallback() {
                    @Override
                    public void onSuccess() {
                        activity.dismissLoading();
                        if (finger) {
                            showFingerLoginDialog(activity, loginToken);
                        } else {
                            LogBuffer.log("FingerLoginHelper ", "jumpToPhoneSmsPage to verify finger");
                            jumpToLoginResms(activity);
                        }
                    }

                    @Override
                    public void onFailure(final String code, String error) {
                        LogBuffer.log("FingerLoginHelper ",
                                "requestFingerLoginReal failed , Code is : " + code);
                        activity.dismissLoading();
                        PingbackSender.sendCodePingback(4, "");
                        // finish picks the error dialog, which closes a pending screen only after
                        // it is dismissed. Without finish, notify decides whether the error is
                        // toasted, and the pending screen closes at once.
                        if (finish) {
                            PassportDialogs.showErrorDialogWithTracking(activity, error, new DialogInterface.OnDismissListener() {
                                @Override public void onDismiss(DialogInterface dialogInterface) {
                                    restartFingerLogin(activity);
                                }
                            });
                            return;
                        }
                        if (notify)
                            ToastUtils2.showToast(activity, error);
                        restartFingerLogin(activity);
                    }

                    @Override
                    public void onNetworkError() {
                        activity.dismissLoading();
                        // The network toast appears only when finish is set; a pending screen
                        // closes either way.
                        if (finish)
                            ToastUtils2.showToastRes(activity, R.string.psdk_net_err);
                        restartFingerLogin(activity);
                    }
                });
    }

    /**
     * Sends the response with no page or countdown. sendFingerVerifyMessage then does nothing, and
     * showFingerError always takes its dialog path.
     */
    public static void loginByFinger(PBActivity activity, String response, String type) {
        loginWithFingerResponse(activity, response, type, null, null);
    }

    /**
     * Tolerates a null activity; finishes only when finishable is set.
     */
    public static void finishActivity(Activity activity, boolean finishable) {
        if (finishable && activity != null) {
            activity.finish();
        }
    }

    /**
     * Runs a platform fingerprint check for the given type and reports only through the login
     * callbacks, never the UI. Empty or no_match reports a failure with an empty code and message,
     * cancel reports failure "cancel", and any other result is reported as success wrapped as
     * uafResponse JSON.
     */
    public static void checkFingerResponse(String type) {
        FingerprintAuth.checkFingerprint(type, true,
                new Callback<String>() {
                    @Override public void onSuccess(String result) {
                        if (StringUtils2.isEmpty(result)) {
                            notifyLoginResult("", "");
                        } else if ("cancel".equals(result)) {
                            PingbackSender.sendPingback("psprt_cncl", "check_finger");
                            PingbackSender.sendPingback("psprt_cncl", "finger_login");
                            notifyLoginResult("cancel", "cancel");
                        } else if ("no_match".equals(result)) {
                            // no_match stops the running auth before the failure is reported.
                            resetFingerAuth();
                            notifyLoginResult("", "");
                        } else {
                            Map<String, Object> map = new HashMap<>();
                            map.put("uafResponse", result);
                            String response = new JSONObject(map).toString();
                            notifyLoginSuccess(response);
                        }
                    }
                });
    }

    /**
     * Failure counterpart of notifyLoginSuccess: the general callback gets onFailure and stays
     * set, while the finger callback is taken and cleared before onFail.
     */
    public static void notifyLoginResult(String code, String message) {
        LoginManager.LoginCallback loginCallback = LoginManager.getInstance().getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onFailure(code, message);
        }
        LoginManager.FingerLoginCallback fingerCallback = takeFingerLoginCallback();
        if (fingerCallback != null) {
            fingerCallback.onFail(code, message);
        }
    }

    /**
     * The url argument is used as the device token, with no page or countdown, so every outcome
     * that reaches handleVerifyResult finishes the activity.
     */
    public static void registerFinger(final AccountBaseActivity activity, String url) {
        requestFingerVerify(activity, url, null, null);
    }

    /**
     * Sends the platform registration result as uafResponse JSON with request type 1
     * (setupFingerLogin uses 2); WeakSetCallback handles the reply.
     */
    static void verifyFingerUafResponse(final PBActivity activity, final AbstractPageFragment page,
            final CountdownHandler smsTimer, String result) {
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        Map<String, Object> map = new HashMap<>();
        map.put("uafResponse", result);
        String uafRequest = new JSONObject(map).toString();
        FingerprintHelper.sendFingerRequest(uafRequest,
                1,
                new WeakSetCallback(activity, page, smsTimer));
    }

    /**
     * Binds the device token on the server, then registers a fingerprint with the account's auth
     * token and user id.
     */
    public static void bindFingerLogin(final AccountBaseActivity activity,
            String deviceToken,
            final AbstractPageFragment page,
            final CountdownHandler smsTimer) {
        FingerprintHelper.bindFingerLogin(deviceToken, new AccountCallback() {
            @Override public void onFailure(final String code, String error) {
                // P01100 requests an SMS code with action 32 on the account phone, with fromFinger
                // set so a failure also reaches the login callbacks.
                if ("P01100".equals(code)) {
                    // need sms check
                    String phone = PassportAccountInfo.getPhone();
                    PingbackSender.sendPingback("get_sms", "sms_fingerchack");
                    sendFingerRequestWithSms(activity, phone, 32);
                } else if ("P00405".equals(code) && page instanceof PhoneVerifyCodeUI && smsTimer != null) {
                    activity.dismissLoading();
                    PhoneVerifyCodeUI pageUI = (PhoneVerifyCodeUI) page;
                    smsTimer.sendEmptyMessage(2);
                    pageUI.showResult(error, code);
                } else {
                    activity.dismissLoading();
                    activity.finish();
                    notifyLoginResult(code, error);
                }
            }

            @Override public void onSuccess() {
                final PassportAccountApi accountApi = PassportAccountApi.getInstance();
                FingerprintAuth.registerFingerprint(accountApi.getAuthToken(), accountApi.getUserId(),
                        new Callback<String>() {
                            @Override public void onSuccess(String result) {
                                // A non-empty result other than "cancel" is the registration
                                // response, which setupFingerLogin sends to the server.
                                if (!StringUtils2.isEmpty(result)) {
                                    if ("cancel".equals(result)) {
                                        PingbackSender.sendPingback("psprt_cncl", "check_finger");
                                        activity.finish();
                                        notifyLoginResult("cancel", "cancel");
                                    } else {
                                        setupFingerLogin(activity, result);
                                    }
                                } else {
                                    activity.finish();
                                    notifyLoginResult("", "");
                                }
                            }
                        });
            }

            @Override public void onNetworkError() {
                // The activity finishes before the callbacks hear of the failure, as in the
                // failure branches above.
                activity.finish();
                notifyLoginResult("", "");
            }
        });
    }

    /**
     * Shared failure routing for registration. Example: P00405 from a LiteAccountActivity with a
     * countdown skips the dialog and calls handleVerifyResult directly. The same code with a null
     * countdown shows the error dialog and calls handleVerifyResult when it is dismissed.
     */
    private static void handleFingerFailure(final PBActivity activity, final String code,
            final String message, boolean fromEnable,
            final AbstractPageFragment phoneUI, final CountdownHandler smsTimer) {
        if ("P01100".equals(code)) {
            // an SMS check is needed before the finger can be used
            PingbackSender.sendPingback("get_sms", "sms_fingerchack");
            // sendFingerSetup and registerFingerWithTip both request an SMS code with action 32
            // for the account phone and an empty token.
            if (fromEnable) {
                sendFingerSetup(activity, "");
            } else {
                registerFingerWithTip(activity, "");
            }
        } else if ("P00405".equals(code)
                && (activity instanceof LiteAccountActivity || phoneUI instanceof PhoneVerifyCodeUI)
                && smsTimer != null) {
            activity.dismissLoading();
            handleVerifyResult(activity, phoneUI, smsTimer, code, message);
        } else {
            activity.dismissLoading();
            PassportDialogs.showErrorDialogWithTracking(activity, message, new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialogInterface) {
                    handleVerifyResult(activity, phoneUI, smsTimer, code, message);
                }
            });
        }
    }

    /**
     * Submits the setup url through FingerprintHelper.setFingerSetup; FingerSetCallback handles
     * the reply and dismisses the progress.
     */
    public static void startFingerSet(final AccountBaseActivity activity, String url,
            final AbstractPageFragment page,
            final CountdownHandler smsTimer) {
        activity.showProgressMessage(null);
        FingerprintHelper.setFingerSetup(url, new FingerSetCallback(activity, page, smsTimer));
    }

    public static void enableFingerLogin(final PBActivity activity,
            final String deviceToken,
            final AbstractPageFragment phoneUI, final CountdownHandler smsTimer) {
        // Registration needs Android N or later; below that it fails at once with a toast and
        // closes the finger activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            finishIfFingerLogin(activity);
            ToastUtils2.showToastRes(activity, R.string.psdk_finger_set_failed);
            LogBuffer.log("FingerLoginHelper ", "sdk version is lower than android N");
            return;
        }

        // Marks registration as running, then asks the server to register the device token.
        // Success runs local auth in showFingerRegisterSuccess, and failures go to
        // handleFingerFailure with fromEnable true.
        LoginManager.getInstance().setFingerRegistering(true);
        activity.showProgressMessage(null);
        FingerprintHelper.registerFingerUaf(deviceToken, new AccountCallback() {
            @Override public void onFailure(final String code, String message) {
                startFingerLoginWithSms(activity, code, message, phoneUI, smsTimer);
            }

            @Override
            @SuppressLint("NewApi")
            public void onSuccess() {
                activity.dismissLoading();
                showFingerRegisterSuccess(activity, phoneUI, smsTimer);
            }

            @Override
            public void onNetworkError() {
                activity.dismissLoading();
                ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                finishIfFingerLogin(activity);
                // Empty code and message: the page only gets message 2 on its countdown, and
                // non-SMS hosts finish.
                handleVerifyResult(activity, phoneUI, smsTimer, "", "");
            }
        });
    }

    /**
     * Broadcasts on IPassport.BroadCast.Finger.Register through LocalBroadcastManager, so only
     * receivers registered in this app process get the result.
     */
    public static void sendFingerResult(Context context, String result) {
        Intent intent = new Intent();
        intent.setAction("IPassport.BroadCast.Finger.Register");
        intent.putExtra("KEY_FINGER_RESULT", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Enables the platform fingerprint for the device id, then runs an IndicatorView auth with
     * argument 0. A successful auth passes result and JSON to verifyFingerResponse.
     */
    private static void showFingerRegisterSuccess(final PBActivity activity,
            final AbstractPageFragment page, final CountdownHandler smsTimer) {
        FingerprintSupport.enableFingerprint(PassportAccountApi.getInstance().getDeviceId());
        IndicatorView.createAuth(0, new IndicatorView.FingerAuthListener() {
            @Override
            public void onAuthSuccess(String result, String jsonData) {
                activity.dismissLoading();
                LogBuffer.log("FingerLoginHelper ", "finger auth success");
                verifyFingerResponse(activity, page, smsTimer, result, jsonData);
            }

            @Override public void onFingerInvalid() {
                // Delegates to onAuthFailed, so an invalid finger shows the same set-failed
                // message.
                onAuthFailed();
                LogBuffer.log("FingerLoginHelper ", "onPreRegIqiyiFingerSuccess onFingerInvalid");
            }

            @Override public void onCancel() {
                // Cancel and failure show their message through handleVerifyError, then close the
                // finger activity.
                if (activity != null) {
                    activity.dismissLoading();
                    handleVerifyError(activity, page, smsTimer, "", activity.getString(R
                            .string.psdk_finger_set_cancel));
                    finishIfFingerLogin(activity);
                }
                LogBuffer.log("FingerLoginHelper ", "onPreRegIqiyiFingerSuccess finger auth cancel");
            }

            @Override public void onAuthFailed() {
                if (activity != null) {
                    activity.dismissLoading();
                    handleVerifyError(activity, page, smsTimer, "", activity.getString(R
                            .string.psdk_finger_set_failed));
                    finishIfFingerLogin(activity);
                }
                LogBuffer.log("FingerLoginHelper ", "onPreRegIqiyiFingerSuccess finger auth failed");
            }
        }).start(activity);
    }

    /**
     * Logs in with the response and the login token stored in PassportAccountApi; failures go to
     * handleFingerLoginFailure.
     */
    public static void loginByIqiyiFinger(final PBActivity activity,
            String response,
            final AbstractPageFragment countFragment,
            final CountdownHandler smsTimer) {
        FingerprintHelper.loginWithToken(response, PassportAccountApi.getInstance().getLoginToken(), new AccountCallback() {
            @Override public void onFailure(final String code, String message) {
                LogBuffer.log("FingerLoginHelper ", "loginByIqiyiFinger-onFailed\uff0cCode is : " + code);
                activity.dismissLoading();
                handleFingerLoginFailure(activity, code, message, countFragment, smsTimer);
            }

            @Override public void onSuccess() {
                if (activity instanceof LiteAccountActivity) {
                    PingbackSender.sendSinglePingback("pssdkhf-fscs");
                }
                LoginPingback2.recordLastLoginMethod("login_last_by_finger");
                FingerprintHelper.setFingerLoginDone(true);
                // Writes finger status 3 to prefs, then toasts a welcome built from the display
                // name and goes back through handleBack.
                PassportSpUtils.setFingerStatus(3);
                activity.dismissLoading();
                String welcome = PassportAccountInfo.getDisplayName();
                String message = activity.getString(R.string.psdk_set_finger_success, welcome);
                ToastUtils2.showToast(activity, message);
                FingerprintHelper.setFingerLoginDone(true);
                activity.handleBack();
                LogBuffer.log("FingerLoginHelper ", "loginByIqiyiFinger success");
            }

            @Override public void onNetworkError() {
                LogBuffer.log("FingerLoginHelper ", "loginByIqiyiFinger-onNetworkError");
                activity.dismissLoading();
                ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                restartFingerLogin(activity);
            }
        });
    }

    /**
     * Requests an SMS code with action 32 for the account phone. SmsCodeCallback gets both flags
     * false, so getFingerPageAction(32, false, false) gives page action 13.
     */
    public static void registerFingerWithTip(final PBActivity activity, String token) {
        String phone = PassportAccountInfo.getPhone();
        String areaCode = PassportAccountInfo.getAreaCode();
        int action = 32;
        PassportAccountApi.getInstance().requestVerifyCode(action, phone, areaCode,
                token, new SmsCodeCallback(activity, phone, areaCode, action, ""));
    }

    /**
     * Uses requestSmsCode, which takes no token, unlike the requestVerifyCode helpers. From
     * launchFingerAuth the action is 33 with both flags false, so the page action is 14.
     */
    private static void sendFingerRequest(final PBActivity activity, final String phone,
            int action, String pingbackTag) {
        String areaCode = PassportAccountInfo.getAreaCode();
        PassportAccountApi.getInstance().requestSmsCode(action, phone, areaCode,
                new SmsCodeCallback(activity, phone, areaCode, action, pingbackTag));
    }

    /**
     * Action 32 with fromFinger false and the third flag true gives page action 131.
     */
    public static void sendFingerSetSms(final PBActivity activity, final String phone,
            String token, String pingbackTag) {
        String areaCode = PassportAccountInfo.getAreaCode();
        int action = 32;
        PassportAccountApi.getInstance().requestVerifyCode(action, phone, areaCode,
                token, new SmsCodeCallback(activity, phone, areaCode, action, false, true, pingbackTag));
    }

    /**
     * Sends the same request with the same callback flags as registerFingerWithTip, so the page
     * action is 13.
     */
    public static void sendFingerSetup(final PBActivity activity,
            final String deviceToken) {
        String phone = PassportAccountInfo.getPhone();
        String areaCode = PassportAccountInfo.getAreaCode();
        int action = 32;
        PassportAccountApi.getInstance().requestVerifyCode(action, phone, areaCode,
                deviceToken, new SmsCodeCallback(activity, phone, areaCode, action, ""));
    }

    /**
     * The type argument is used as the phone. With fromFinger true and action 32 the page action
     * is 130, and network errors and error dialogs also report failure to the login callbacks.
     */
    private static void sendFingerRequestWithSms(final AccountBaseActivity activity,
           final String type, int action) {
        String areaCode = PassportAccountInfo.getAreaCode();
        PassportAccountApi.getInstance().requestSmsCode(action, type, areaCode,
                new SmsCodeCallback(activity, type, areaCode, action, true, ""));
    }

    /**
     * The caller picks the action; type is sent as the phone and ruid as the token, with both
     * callback flags false.
     */
    public static void sendFingerRequestType(final PBActivity activity,
            final String type, String ruid, int action, String bstp) {
        String areaCode = PassportAccountInfo.getAreaCode();
        PassportAccountApi.getInstance().requestVerifyCode(action, type, areaCode,
                ruid, new SmsCodeCallback(activity, type, areaCode, action, bstp));
    }

    /**
     * Like sendFingerRequestType but with fromFinger true, so failures also reach the login
     * callbacks.
     */
    public static void sendFingerVerifySms(final PBActivity activity,
            final String type, String ruid, int action, String bstp) {
        String areaCode = PassportAccountInfo.getAreaCode();
        PassportAccountApi.getInstance().requestVerifyCode(action, type, areaCode,
                ruid, new SmsCodeCallback(activity, type, areaCode, action, true, bstp));
    }

    // page action of the SMS code page for the given finger SMS action
    private static int getFingerPageAction(int fpa, boolean inspect, boolean fromSet) {
        // Examples: (32, false, true) gives 130; (33, true, any) gives 141; any action other than
        // 32 or 33 gives 13. fromSet only matters for action 32.
        if (fpa == 32) {
            if (inspect) {
                return 131;
            }

            return fromSet ? 130 : 13;
        } else if (fpa == 33) {
            return inspect ? 141 : 14;
        }

        return 13;
    }

    /**
     * Reports the failure under the page tag, then shows the account error dialog. When it is
     * dismissed, the login callbacks are told only if fLang is set (the callback's fromFinger),
     * and the finger activity closes.
     */
    private static void showFingerErrorDialog(final PBActivity activity, final boolean
            fLang, final String message,
            final String location, String page) {
        LoginPingback.reportLoginFailed(page);
        ConfirmDialog.showAccountErrorDialog(activity, message, location, page, new
                DialogInterface.OnDismissListener() {
                    @Override public void onDismiss(DialogInterface dialog) {
                        if (fLang) notifyLoginResult(location, message);
                        finishIfFingerLogin(activity);
                    }
                });
    }

    /**
     * Starts inspection on the activity with the page action; the only caller passes the phone
     * number as data and the area code as message. A null activity returns early.
     */
    private static void showFingerToast(final PBActivity activity, final String data, final String
            message, int fpa) {
        if (activity == null) {
            return;
        }
        activity.startInspect(false, data, message, fpa);
    }

    /**
     * Reply handler for the finger SMS code requests. pageAction holds the action sent with the
     * request, fromFinger marks flows that must report failure to the login callbacks, and smsFlag
     * selects the inspect page actions in getFingerPageAction.
     */
    private static class SmsCodeCallback implements PassportVcodeCallback {
        int pageAction;
        boolean fromFinger;
        boolean smsFlag;
        PBActivity activity;
        String phoneNumber;
        String areaCode;
        String pingbackTag;

        private SmsCodeCallback(PBActivity activity, String phoneNumber, String areaCode,
                int pageAction, String pingbackTag) {
            this(activity, phoneNumber, areaCode, pageAction, false, pingbackTag);
        }

        /**
         * Toasts success, dismisses open dialogs, clears the SMS-verify pending flag, and opens
         * the code page through startCode36 with the computed page action. The finger activity
         * then closes.
         */
        @Override
        public void onSuccess() {
            activity.dismissLoading();
            ToastUtils2.showToastRes(activity, R.string.psdk_phone_email_register_vcodesuccess);
            DialogUtils.dismissAll(activity);
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", phoneNumber);
            bundle.putString("areaCode", areaCode);
            bundle.putInt("page_action_vcode", getFingerPageAction(pageAction, smsFlag,
                    fromFinger));
            LoginManager.getInstance().setSmsVerifyPending(false);
            activity.startCode36(activity, 36, true, bundle);
            finishIfFingerLogin(activity);
        }

        @Override
        public void onFailure(String code, String message) {
            activity.dismissLoading();
            // P00159 and unknown codes show the error dialog. P00223 shows it only for account
            // type 3; other account types get a code dialog whose show type depends on the action
            // and flags.
            if ("P00159".equals(code)) {
                showFingerErrorDialog(activity, fromFinger, message, code, pingbackTag);
            } else if ("P00223".equals(code)) {
                AccountInfo accountInfo = LoginManager.getInstance().getAccountInfo();
                if (accountInfo.getType() == 3) {
                    showFingerErrorDialog(activity, fromFinger, message, code, pingbackTag);
                } else {
                    // Example: action 32 with smsFlag false and fromFinger true gives 30006; an
                    // action other than 32 or 33 leaves 0.
                    int showType = 0;
                    if (pageAction == 33) {
                        showType = smsFlag ? 30005 : 30001;
                    } else if (pageAction == 32) {
                        showType = smsFlag ? 29999 :
                                fromFinger ? 30006 : 30000;
                    }
                    DialogUtils.showCodeDialog(activity
                            , null
                            , showType
                            , accountInfo.getPhone()
                            , pageAction);
                }
            } else {
                showFingerErrorDialog(activity, fromFinger, message, code, pingbackTag);
            }
        }

        private SmsCodeCallback(PBActivity activity, String phoneNumber, String areaCode,
                int pageAction,
                boolean fromFinger, String pingbackTag) {
            this(activity, phoneNumber, areaCode, pageAction, fromFinger, false, pingbackTag);
        }

        private SmsCodeCallback(PBActivity activity, String phoneNumber, String areaCode,
                int pageAction,
                boolean fromFinger, boolean smsFlag, String pingbackTag) {
            this.activity = activity;
            this.phoneNumber = phoneNumber;
            this.areaCode = areaCode;
            this.pageAction = pageAction;
            this.pingbackTag = pingbackTag;
            this.fromFinger = fromFinger;
            this.smsFlag = smsFlag;
        }

        @Override
        public void onNetworkError(Object result) {
            activity.dismissLoading();
            ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
            // Only finger flows report the network failure to the callbacks; the finger activity
            // closes either way.
            if (fromFinger) {
                notifyLoginResult("", "");
            }
            finishIfFingerLogin(activity);
        }

        @Override
        public void onSmsOverLimit(final String code, String message) {
            activity.dismissLoading();
            PingbackSender.sendPingback("psprt_P00174", pingbackTag);
            LoginPingback.reportLoginFailed(pingbackTag);
            final int fpa = getFingerPageAction(pageAction, smsFlag, fromFinger);
            // Falls back to the stock over-limit text when the server sends an empty message.
            if (StringUtils2.isEmpty(message)) {
                message = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_over_limit_tips);
            }

            // If the activity does not know the page action, the message is only toasted.
            // Otherwise a confirm dialog offers cancel or switching to another verify method.
            if (!activity.isKnownCode(fpa)) {
                ToastUtils2.showToast(activity, message);
                return;
            }
            if (!StringUtils2.isActivityAlive(activity)) return;
            final String cancel = activity.getString(R.string.psdk_btn_cancel);
            final String change = activity.getString(R.string.psdk_sms_btn_use_up);
            PingbackSender.sendSinglePingback("sxdx_dxsx");
            PassportDialogs.showConfirmDialog(activity, null, message, cancel,
                    new View.OnClickListener() {
                @Override public void onClick(View v) {
                    PingbackSender.sendBlockPingback("psprt_P00174_1/2", pingbackTag);
                    PingbackSender.sendPingback("sxdx_dxsx_qx", "sxdx_dxsx");
                    // Cancel reports failure only for finger flows, then closes the finger
                    // activity.
                    if (fromFinger) {
                        notifyLoginResult("", "");
                    }
                    finishIfFingerLogin(activity);
                }
            }, change, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching clears the SMS over-limit flag before inspection starts with the
                    // same page action.
                    PsdkLoginFlow.getInstance().setSmsOverLimit(false);
                    showFingerToast(activity, phoneNumber, areaCode, getFingerPageAction(pageAction, smsFlag, fromFinger));
                    PingbackSender.sendBlockPingback("psprt_P00174_2/2", pingbackTag);
                    PingbackSender.sendPingback("sxdx_dxsx_sxyz", "sxdx_dxsx");
                    finishIfFingerLogin(activity);
                }
            }, pingbackTag);
        }
    }

    /**
     * Keeps activity, page and countdown behind SoftReference, so the pending request does not
     * hold them strongly. Each callback reads them with get().
     */
    private static class WeakSetCallback implements AccountCallback {
        SoftReference<AbstractPageFragment> pageRef;
        SoftReference<CountdownHandler> callbackRef;
        SoftReference<PBActivity> activityRef;

        WeakSetCallback(PBActivity activity, AbstractPageFragment pageFragment,
                CountdownHandler countdown) {
            activityRef = new SoftReference<PBActivity>(activity);
            this.pageRef = new SoftReference<AbstractPageFragment>(pageFragment);
            this.callbackRef = new SoftReference<CountdownHandler>(countdown);
        }

        /**
         * Same success handling as FingerSetCallback: toast, done flag, the
         * FINGER_SET_RESULT_SUCCESS broadcast, then finishFingerVerify.
         */
        @Override
        public void onSuccess() {
            activityRef.get().dismissLoading();
            PingbackSender.sendPingback("", "open_fingerok");
            String name = PassportAccountInfo.getDisplayName();
            String message = activityRef.get().getString(R
                    .string.psdk_set_finger_success, name);
            ToastUtils2.showToast(activityRef.get(), message);
            FingerprintHelper.setFingerLoginDone(true);
            sendFingerResult(activityRef.get(), "FINGER_SET_RESULT_SUCCESS");
            finishFingerVerify(activityRef.get(), pageRef.get());
        }

        /**
         * Unlike FingerSetCallback, every failure code shows the error dialog, and
         * handleVerifyResult runs on dismiss with an empty code and message.
         */
        @Override
        public void onFailure(String code, String error) {
            activityRef.get().dismissLoading();
            PassportDialogs.showErrorDialogWithTracking(activityRef.get(), error, new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialogInterface) {
                    handleVerifyResult(activityRef.get(), pageRef.get(), callbackRef.get(), "", "");
                }
            });
        }

        @Override
        public void onNetworkError() {
            activityRef.get().dismissLoading();
            ToastUtils2.showToastRes(activityRef.get(), R.string.psdk_tips_network_fail_and_try);
            // Runs right after the toast, with an empty code and message, so SMS pages only get
            // message 2 on their countdown.
            handleVerifyResult(activityRef.get(), pageRef.get(), callbackRef.get(), "", "");
        }
    }
}
