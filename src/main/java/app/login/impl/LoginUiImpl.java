/*
 * Drives the lite (half-screen) login flow: it picks layouts, routes a clicked login action to the
 * matching login screen, fills pasted SMS codes, wires the alternative-login row, and dispatches
 * activity results by request code. Most state lives in singletons such as LoginManager and
 * PassportConfig, so flags set here are read by the screens launched afterwards. The instance
 * itself holds only a SIM-state receiver and its registered flag. The receiver is registered at
 * the start of onViewClicked and released when the activity is finishing, on onLiteResume, or
 * before the next registration. The default navigation path runs handleLoginState, then
 * prefetchPhoneThenLogin, then navigateAfterPrefetch, ending in MobileLoginUI or
 * jumpToLastLoginType.
 */
package app.login.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.login.impl.check.LoginCheckCallback;
import app.login.impl.check.LoginCheckRequest;
import app.login.multiaccount.SmsVerifyDialog;
import account.lite.LiteAccountDelegate;
import app.login.dialog.ConfirmDialog;
import app.account.primarydevice.PageView;
import app.smslogin.PhoneInputFragment;
import app.smslogin.SmsLoginFragment;
import app.smslogin.SmsVerifyFragment;
import app.ixlator.IxlaTorHelper;
import passport.ui.common.util.DialogUtils;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.login.LoginCallback;
import com.iqiyi.passportsdk.login.LoginListener;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.page.PassportPresenter;
import com.iqiyi.passportsdk.page.PassportPageHelper;
import com.iqiyi.passportsdk.page.PassportPresenterImpl;
import com.iqiyi.passportsdk.page.PhoneInfoResult;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyConfig;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;
import com.iqiyi.passportsdk.thirdparty.finger.FingerprintHelper;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.passportsdk.utils.PasswordVisibilityPrefs;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.encrypt.CipherUtils;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.storage.SpHelper;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.pui.base.BasePageFragment;
import com.iqiyi.pui.lite.FingerLoginUI;
import com.iqiyi.pui.lite.LiteOwvView;
import com.iqiyi.pui.lite.LiteThirdPartyConfig;
import com.iqiyi.pui.lite.MobileLoginUI;
import com.iqiyi.pui.lite.PwdLoginUI;
import com.iqiyi.pui.lite.dialog.LoginResultHandler;
import com.iqiyi.pui.login.LoginConditions;
import com.iqiyi.pui.login.finger.FingerLoginHelper;
import com.iqiyi.pui.login.helper.RegisterLoginHelper;
import com.iqiyi.pui.login.mobile.LoginPingbackUtils;
import com.iqiyi.pui.verify.PhoneVerifyCodeUI;
import com.iqiyi.pui.verify.PhoneVerifyPresenter;

import org.velreren.android.corejar.utils.StringCheck;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.dialog.ThirdLoginPresenter;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;
import org.velreren.basecore.widget.selectview.IconSelectCheckBox;
import org.velreren.video.module.icommunication.Callback;

public class LoginUiImpl implements LiteAccountDelegate {

    /**
     * True only after registerReceiver succeeded and until the next unregisterSimReceiver or
     * resetSimReceiver call; it guards unregistering so that a receiver which was never registered
     * is not released.
     */
    private boolean simReceiverRegistered;
    /**
     * Set only when READ_PHONE_STATE is granted; resetSimReceiver clears it together with the
     * flag.
     */
    private BroadcastReceiver simStateReceiver;

    /**
     * Pausing the lite screen shows dialog 9 and closes the activity, so the half-screen never
     * survives a pause.
     */
    @Override
    public void onLitePause(LiteAccountActivity activity) {
        Bundle liteBundle = new Bundle();
        liteBundle.putBoolean("isSetPrimaryDevice", false);
        DialogUtils.showDialog(activity, 9);
        activity.finish();
    }

    @Override
    public int getLayoutId(LiteAccountActivity activity) {
        if (activity.isLandscape()) {
            return R.layout.psdk_lite_login_sms_land;
        }
        return R.layout.psdk_lite_login_sms;
    }

    @Override
    public ThirdPartyConfig getLiteConfig(LiteAccountActivity activity) {
        return new LiteThirdPartyConfig(activity);
    }

    @Override
    public boolean shouldShowPrivacy(LiteAccountActivity activity) {
        if (PassportConfig.getInstance().isImproveSelfInfo()) {
            PassportConfig.getInstance().showImproveSelfInfo(activity);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityStart(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, PhoneAccountActivity.class);
        intent.putExtra("actionid", 1);
        intent.putExtra("key_skip_iqiyi_auth", true);
        activity.startActivity(intent);
    }

    @Override
    public void onViewClicked(final LiteAccountActivity activity, View v, int resId) {
        FingerprintHelper.setNeedClear(true);

        // 注册移动卡状态监听
        registerSimStateReceiver(activity);

        Intent intent = activity.getIntent();
        // The extra defaults to true when it is absent, so a caller must pass false explicitly to
        // turn the improve-self-info step off.
        boolean isImproveSelfInfo = StringUtils2.getBooleanExtraOr(intent, "key_improve_selfinfo", true);
        PassportConfig.getInstance().setImproveSelfInfo(isImproveSelfInfo);

        boolean supportFingerLogin = false;
        PassportLog.log("PassportLoginUIImpl", "user check Support finger result is : "
                + supportFingerLogin);
        // The rpage, block, rseat and plug values are copied from the intent into LoginManager for
        // the screen that opens next.
        LoginManager.getInstance().setRpage(StringUtils2.getStringExtraSafe(intent, "rpage"));
        LoginManager.getInstance().setBlock(StringUtils2.getStringExtraSafe(intent, "block"));
        LoginManager.getInstance().setRseat(StringUtils2.getStringExtraSafe(intent, "rseat"));
        LoginManager.getInstance().setPlug(StringUtils2.getStringExtraSafe(intent, "plug"));

        // Every action except 34 drops the SMS-login flag and any pending login callback. Action
        // 34 keeps both, so the verify-info flow started below still sees them.
        if (resId != 34) {
            LoginManager.getInstance().setSmsLoginFlag(false);
            LoginManager.getInstance().setLoginCallback((LoginManager.LoginCallback) null);
        }
        PingbackSender.sendPageShow("pssdkhalf");
        LoginManager.getInstance().setJumpFromLite(true);
        // 重置登录来源
        LoginManager.getInstance().setThirdLoginFlag(false);
        // The action id is stored before the switch runs, so the target screen can read which
        // button opened it.
        LoginManager.getInstance().setLoginAction(resId);
        switch (resId) {
            case 10: {
                MobileLoginUI.start(activity);
                break;
            }
            case 16: {
                // Unlike the other cases, action 16 clears jump-from-lite and show-lite-again
                // before showing dialog 16 and closing.
                LoginManager.getInstance().setJumpFromLite(false);
                LoginManager.getInstance().setShowLiteAgain(false);
                DialogUtils.showDialog(activity, 16);
                activity.finish();
                break;
            }
            case 24: {
                PwdLoginUI.launchPwdLogin(activity);
                break;
            }
            case 32: {
                PassportConfig.getInstance().showImproveSelfInfo(activity);
                break;
            }
            case 40: {
                // Cases 40, 27 and 28 share one pattern: hide the clicked view, mark the login as
                // third-party, then hand off to the activity's handler. With no handler, nothing
                // is launched and the view stays hidden.
                v.setVisibility(View.INVISIBLE);
                LoginManager.getInstance().setThirdLoginFlag(true);
                ThirdPartyLogin thirdPartyHandler = activity.getThirdPartyHandler();
                if (thirdPartyHandler != null) {
                    thirdPartyHandler.doQQLogin(activity);
                }
                break;
            }
            case 27: {
                v.setVisibility(View.INVISIBLE);
                LoginManager.getInstance().setThirdLoginFlag(true);
                ThirdPartyLogin thirdPartyHandler = activity.getThirdPartyHandler();
                if (thirdPartyHandler != null) {
                    thirdPartyHandler.doWeixinLogin(activity);
                }
                break;
            }
            case 28: {
                v.setVisibility(View.INVISIBLE);
                LoginManager.getInstance().setThirdLoginFlag(true);
                ThirdPartyLogin thirdPartyHandler = activity.getThirdPartyHandler();
                if (thirdPartyHandler != null) {
                    thirdPartyHandler.doSinaLogin(activity);
                }
                break;
            }
            case 34: {
                PassportConfig.getInstance().handleVerifyInfo(activity);
                break;
            }
            case 35: {
                v.setVisibility(View.INVISIBLE);
                loginWithFingerprint(activity);
                break;
            }
            case 59: {
                LiteAuthHelper.show(activity);
                break;
            }
            case 60: {
                SmsLoginFragment.launch(activity);
                break;
            }
            case 54: {
                PassportConfig.getInstance().handleEditInfo(activity);
                break;
            }
            case 55: {
                SmsLoginFragment.launchWithArgs(activity,
                        StringUtils2.getBundleExtraSafe(activity.getIntent(), "extra_lite_bundle"));
                break;
            }
            case 56: {
                // Action 56 runs the same logged-in check and phone prefetch as the default case,
                // but with fromSms false. In navigateAfterPrefetch that sends a successful
                // prefetch straight to mobile login.
                handleLoginState(activity, false);
                break;
            }
            default: {
                // Any id not listed above, for example 99, falls here with fromSms true.
                handleLoginState(activity, true);
                break;
            }
        }
        // If the chosen branch closed the activity synchronously (action 16, or handleLoginState
        // when already logged in), the receiver registered at the top is released at once.
        // Otherwise it stays registered until onLiteResume.
        if (activity.isFinishing()) {
            unregisterSimReceiver(activity);
        }
    }

    @Override
    public void onLiteResume(LiteAccountActivity activity) {
        LoginManager.getInstance().setLiteFinished(true);
        LoginManager.getInstance().setCurrentTag("");
        unregisterSimReceiver(activity);
    }

    @Override
    public void restoreState(LiteAccountActivity activity, Bundle bundle) {
        LoginManager.getInstance().setJumpFromLite(true);
        LoginManager.getInstance().setShowLiteAgain(false);
        activity.dismissLoadingDialog();
        DialogUtils.showDialog(activity, 16);
        activity.finish();
    }

    @Override
    public boolean checkPermission(int id, Context context) {
        if (id == android.R.id.paste) {
            PhoneVerifyCodeUI vcui = null;
            SmsVerifyFragment smsFragment = null;
            if (context instanceof PUIPageActivity) {
                BasePageFragment fragment = ((PUIPageActivity) context).getCurrentPage();
                if (fragment instanceof PhoneVerifyCodeUI) {
                    vcui = (PhoneVerifyCodeUI) fragment;
                }
            } else if (context instanceof LiteAccountActivity) {
                Fragment fragment = ((LiteAccountActivity) context).getSupportFragmentManager().findFragmentByTag("LiteSmsVerifyUI");
                if (fragment instanceof SmsVerifyFragment) {
                    smsFragment = (SmsVerifyFragment) fragment;
                }
            }
            ClipboardManager cb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // With no clipboard service or no primary clip, nothing is pasted.
            if (cb == null || !cb.hasPrimaryClip()) {
                return false;
            }
            try {
                ClipData clipdata = cb.getPrimaryClip();
                if (clipdata != null && clipdata.getItemCount() > 0) {
                    String text = clipdata.getItemAt(0).coerceToText(context).toString();
                    PassportLog.log("SMSEditText", text);
                    // The regex also accepts an empty string, so the length test is what rejects
                    // it. For example, "123456" is filled in and returns true, while "12a4" and ""
                    // return false. Digits return true even when neither fragment was found.
                    if (text.matches("[0-9]*") && text.length() > 0) {
                        if (vcui != null) {
                            vcui.fillCode((text));
                        }
                        if (smsFragment != null) {
                            smsFragment.showCode((text));
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void handleThirdPartyClick(final LiteAccountActivity activity, View view, final ThirdPartyLogin mThirdPartyLoginHandler,
                                      final SmsLoginFragment smsFragment) {
        String fromTag = StringUtils2.getStringExtraSafe(activity.getIntent(), "key_from");
        // The improve-self-info flag is turned off only when key_from is "pay". Any other value,
        // or none, sets it to true.
        PassportConfig.getInstance().setImproveSelfInfo(!"pay".equals(fromTag));
        LiteOwvView mTwoThirdPartyView = view.findViewById(R.id.other_lite_way_view);
        mTwoThirdPartyView.setupLogin(smsFragment, mThirdPartyLoginHandler, smsFragment.getPageName());
        TextView changeTv = view.findViewById(R.id.psdk_change_left_tv);
        changeTv.setText(activity.getString(R.string.psdk_login_by_pwd));
        changeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the submit ping, launches password login, then dismisses the SMS fragment,
                // in that order.
                smsFragment.sendSubmitPing();
                PwdLoginUI.launchPwdLogin(activity);
                smsFragment.dismiss();
            }
        });

        if (LoginPingbackUtils.isMobileLoginEnabled(activity)) {
            TextView middleTv = view.findViewById(R.id.psdk_change_middle_tv);
            View middleLine = view.findViewById(R.id.psdk_change_middle_line);
            middleLine.setVisibility(View.VISIBLE);
            middleTv.setVisibility(View.VISIBLE);
            middleTv.setText(activity.getString(R.string.psdk_login_by_mobile));
            middleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    smsFragment.sendClickPing();
                    LoginPingbackUtils.startMobileLogin(activity, smsFragment);
                }
            });
        }

        if (FingerLoginHelper.isFingerSupported()) {
            TextView rightChangeTv = view.findViewById(R.id.psdk_change_right_tv);
            rightChangeTv.setText(activity.getString(R.string.psdk_login_by_finger));
            View rightLine = view.findViewById(R.id.psdk_change_right_line);
            rightChangeTv.setVisibility(View.VISIBLE);
            rightLine.setVisibility(View.VISIBLE);
            rightChangeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a pending switch in the user session, a protocol-not-selected bubble
                    // is shown and the fingerprint dialog is not opened.
                    if (!UserSession.getInstance().hasPendingSwitch()) {
                        ToastUtils2.showBubble(activity, smsFragment.goToSmsVerify(),
                                com.iqiyi.psdk.baseui.R.string.psdk_not_select_protocol_info);
                        return;
                    }
                    smsFragment.sendPageShowPing();
                    FingerLoginHelper.showFingerDialogForAccount(activity, true, true);
                }
            });
            // The fingerprint dialog opens automatically only when fingerprint is supported, the
            // fragment is also a FingerLoginUI, and the auto-show preference is set.
            if (smsFragment instanceof FingerLoginUI && PassportPrefs.getFingerAutoShowDialog()) {
                FingerLoginHelper.showFingerDialogIfNeeded(activity, true);
            }
        }
    }

    @Override
    public void onLoginResult(LiteAccountActivity activity, int phoneLoginState, String phone, String areaCode) {
        if (phoneLoginState == 9) {
            requestLoginCheck(activity, phone, areaCode);
        }
    }

    @Override
    public void saveUserInfo(String token, AccountCallback callback) {
        LoginManager.getInstance().loginByAuthCookie(token, callback);
    }

    @Override
    public ThirdPartyLogin createThirdPartyLogin(ThirdPartyConfig config) {
        return new ThirdLoginPresenter(config);
    }

    @Override
    public boolean processResult(boolean sendSmsSuccess, LiteAccountActivity activity, SmsVerifyFragment smsFragment) {
        if (sendSmsSuccess) {
            boolean fromLiteAccount = UserSession.getInstance().getLoginResult() != null;
            if (!fromLiteAccount && PassportConfig.getInstance().isImproveSelfInfo()) {
                smsFragment.dismiss();
                PassportConfig.getInstance().showImproveSelfInfo(activity);
            } else {
                ToastUtils2.showToast(activity, activity.getString(R.string.psdk_phone_my_account_reg_success));
                startFingerVerify(activity);
            }
        } else {
            startFingerVerify(activity);
        }
        return true;
    }

    @Override
    public PageView createLitePresenter(LiteAccountActivity activity, PhoneInputFragment phoneInputFragment) {
        return new PhoneVerifyPresenter(activity, phoneInputFragment);
    }

    @Override
    public void onLiteStart(LiteAccountActivity activity) {
        String userId = SpHelper.getStringFromSp("LOGOUT_UID_LAST_SAVE", "", "com.iqiyi.passportsdk.SharedPreferences");
        String phoneNumber = SpHelper.getStringFromSp("SUCCESS_LOGIN_USER_PHONE", "", PassportPrefs.buildSpFileName(userId));
        if (!StringCheck.isEmpty(phoneNumber)) {
            // The stored number is decoded only when non-empty, so an absent value stays an empty
            // string.
            phoneNumber = CipherUtils.decode(phoneNumber);
        }
        String logType = LoginPingback2.getLastLoginType();
        String areaCode = SpHelper.getStringFromSp("SUCCESS_LOGIN_USER_AREA", "", PassportPrefs.buildSpFileName(userId));

        // FingerLoginUI opens only when all four conditions hold. For example, a last type of
        // "LoginBySMSUI" with an empty area code still falls back to SMS login.
        if (!StringUtils2.isEmpty(areaCode) &&
                "LoginBySMSUI".equals(logType) && !StringUtils2.isEmpty(phoneNumber) && StringUtils2.isValidPhone(areaCode, phoneNumber)) {
            FingerLoginUI.launch(activity);

        } else {
            // 进入登录首页
            SmsLoginFragment.launch(activity);
        }
    }

    @Override
    public void handleDialog(LiteAccountActivity activity, int dialogId, SmsVerifyFragment smsFragment) {
        switch (dialogId) {
            case 1: {
                smsFragment.sendSmsCode();
                break;
            }
            case 141: {
                FingerLoginHelper.requestFingerVerify(activity, smsFragment.smsCode, null, smsFragment.handler);
                break;
            }
            case 13: {
                // In the verify flow, id 13 logs in by fingerprint; otherwise it enables
                // fingerprint login for the account.
                if (LoginManager.getInstance().isVerifyFlow()) {
                    FingerLoginHelper.loginByIqiyiFinger(activity, smsFragment.smsCode, null, smsFragment.handler);
                } else {
                    FingerLoginHelper.enableFingerLogin(activity, smsFragment.smsCode, null, smsFragment.handler);
                }
                break;
            }
            case 14: {
                FingerLoginHelper.requestFingerVerify(activity, smsFragment.smsCode, null, smsFragment.handler);
                break;
            }
            default: {
                smsFragment.verifySmsCode();
                break;
            }
        }
    }

    @Override
    public void onActivityResult(PBActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            String token = data.getStringExtra("token");
            PassportAccountApi.getInstance().setToken(token);
            if (PassportConfig.getInstance().handleActivityResult(activity, requestCode, token)) {
                return;
            }

            switch (requestCode) {
                case 29999:
                    FingerLoginHelper.sendFingerSetSms(activity, VipUtils.getUserId(), token, "rpage");
                    break;
                case 30000:
                    // Request 30000 registers the fingerprint with a tip in the verify flow;
                    // otherwise it sends the fingerprint setup.
                    if (LoginManager.getInstance().isVerifyFlow()) {
                        FingerLoginHelper.registerFingerWithTip(activity, token);
                    } else {
                        FingerLoginHelper.sendFingerSetup(activity, token);
                    }
                    break;
                case 30001:
                    FingerLoginHelper.sendFingerRequestType(activity, VipUtils.getUserId(), token, 33, "rpage");
                    break;
                case 30005:
                    FingerLoginHelper.startFingerRegister(activity, token);
                    break;
                case 30006:
                    FingerLoginHelper.sendFingerVerifySms(activity, VipUtils.getUserId(), token, 32, "rpage");
                    break;
                case 30007: {
                    // The verify type is set to 4 before verification starts. When no phone info
                    // is stored, empty strings are passed for the phone number and area code.
                    PassportAccountApi.getInstance().setVerifyType(4);
                    PhoneInfoResult.Info mCurrentInfoBean = LoginManager.getInstance().getPhoneInfo();
                    String areaCode = mCurrentInfoBean != null ? mCurrentInfoBean.areaCode : "";
                    String phoneNum = mCurrentInfoBean != null ? mCurrentInfoBean.phoneNumber : "";
                    new SmsVerifyDialog().startVerification(30, phoneNum, areaCode, activity, token);
                    break;
                }
                case 30009: {
                    String firstStatus = data.getStringExtra("up_sms_result");
                    // Only a LiteAccountActivity is closed, and only when the up-SMS result is
                    // exactly "success".
                    if (activity instanceof LiteAccountActivity && "success".equals(firstStatus)) {
                        activity.finish();
                    }
                    break;
                }
                case 30003:
                    RegisterLoginHelper.getInstance().confirmRegister(activity);
                    break;
                case 7000: {
                    String loginByPhone = LoginPingback2.getLastLoginWay();
                    // When the last login way was mobile, service id 1 is added to the data before
                    // it goes to the merge handler. The result code passed on is always RESULT_OK
                    // here.
                    if ("login_last_by_mobile".equals(loginByPhone)) {
                        data.putExtra("serviceId", 1);
                    }
                    IxlaTorHelper.handleMergeResult(activity, resultCode, data);
                    break;
                }
                default:
                    break;
            }
        } else {
            // Any registered listener is told the login was cancelled. The activity is closed only
            // for the fingerprint activity or in fingerprint-manage mode; other hosts stay open.
            LoginListener listener = LoginManager.getInstance().getLoginListener();
            if (listener != null) {
                listener.onFailed("cancel", "cancel");
            }
            if (activity instanceof PassportFingerLoginActivity || LoginManager.getInstance().isFingerManage()) {
                activity.finish();
            }
        }
    }

    @Override
    public boolean isLiteMode() {
        return PassportConfig.getInstance().isImproveSelfInfo();
    }

    @Override
    public PassportPageHelper getPageConfig(PBActivity activity) {
        return new LoginResultHandler(activity);
    }

    @Override
    public PassportPresenter createAccountHelper(PassportPageHelper pageConfig) {
        return new PassportPresenterImpl(pageConfig);
    }

    @Override
    public IconSelectCheckBox findCheckBox(View v) {
        // Returns null for a null view; otherwise returns the protocol checkbox found in the given
        // view.
        if (v != null) {
            return v.findViewById(R.id.psdk_cb_protocol_info);
        }
        return null;
    }

    /**
     * Clears both fields without unregistering anything. It is called only after unregistering, or
     * after a registration that threw.
     */
    private void resetSimReceiver() {

        simReceiverRegistered = false;
        simStateReceiver = null;
    }

    /**
     * A static nested class, so it holds no reference to this delegate. On a SIM state change it
     * clears the prefetched phone, so the next navigation fetches the number again.
     */
    private static class SimStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                PassportLog.log("PassportLoginUIImpl", "SimStateReceiver receiver");
                LoginPingbackUtils.clearPrefetch();
            }
        }
    }

    /**
     * Marks the login as third-party, then shows the fingerprint dialog when the helper allows it.
     * Otherwise it falls back to the default path with fromSms true.
     */
    private void loginWithFingerprint(LiteAccountActivity mActivity) {
        LoginManager.getInstance().setThirdLoginFlag(true);
        if (FingerLoginHelper.shouldShowFingerLogin(mActivity)) {
            FingerLoginHelper.showFingerDialog(mActivity, true);
        } else {
            handleLoginState(mActivity, true);
        }
    }

    /**
     * The order of checks decides the screen. For example, a last type of "login_last_by_pwd" on a
     * device that allows one-key login opens mobile login, not the password screen, because the
     * one-key check comes first. A last login by fingerprint or by SMS both open FingerLoginUI.
     */
    private void jumpToLastLoginType(LiteAccountActivity activity) {
        final String blockId = LoginPingback2.getLastLoginType();
        if ("login_last_by_finger".equals(blockId)) {
            FingerLoginUI.launch(activity);

        } else if ("LoginBySMSUI".equals(blockId)) {
            FingerLoginUI.launch(activity);

        } else if (LoginConditions.canUseOneKeyLogin(activity)) {
            MobileLoginUI.start(activity);

        } else if ("login_last_by_email".equals(blockId) || "login_last_by_pwd".equals(blockId)) {
            //账号密码登录
            PwdLoginUI.launch(activity);

        } else if (FingerLoginHelper.isFingerSupported()) {
            FingerLoginUI.launch(activity);
        } else {
            SmsLoginFragment.launch(activity);
        }
    }

    /**
     * A null activity is ignored. Without READ_PHONE_STATE, the receiver fields stay cleared and
     * nothing is registered.
     */
    private void registerSimStateReceiver(LiteAccountActivity activity) {
        if (activity == null) {
            return;
        }

        // Any earlier receiver is released and the fields cleared first so that the flag reflects
        // only this registration attempt.
        unregisterSimReceiver(activity);
        if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            simStateReceiver = new SimStateReceiver();
            try {
                activity.registerReceiver(simStateReceiver, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
                simReceiverRegistered = true;
            } catch (SecurityException e) {
                ErrorReporter.report(e);
                resetSimReceiver();
            }
        }
    }

    /**
     * The receiver is unregistered only when the flag is set and a receiver exists. If the
     * receiver is not registered, unregisterReceiver throws IllegalArgumentException, which is
     * logged and swallowed. Both fields are then cleared.
     */
    private void unregisterSimReceiver(Activity activity) {
        if (simReceiverRegistered && activity != null && simStateReceiver != null) {
            try {
                activity.unregisterReceiver(simStateReceiver);
            } catch (IllegalArgumentException e) {
                ErrorReporter.report(e);
            }
        }
        resetSimReceiver();
    }

    private void startFingerVerify(PBActivity activity) {
        // after the login: the fingerprint guide (when due), and the login screen closes
        FingerLoginHelper.guideFingerLogin(activity);
    }

    /**
     * Has three outcomes. If mobile login is disabled, it navigates with false at once. If a phone
     * is already prefetched, it navigates with true at once. Otherwise it shows a loading view and
     * prefetches asynchronously, passing 2000 ms.
     */
    private void prefetchPhoneThenLogin(final LiteAccountActivity activity, final boolean fromSms) {
        if (!LoginPingbackUtils.isMobileLoginEnabled(activity)) {
            navigateAfterPrefetch(false, activity, fromSms);
            return;
        }
        if (LoginPingbackUtils.isPhonePrefetched()) {
            navigateAfterPrefetch(true, activity, fromSms);
            return;
        }
        activity.showLoadingView();
        final long startTime = System.currentTimeMillis();
        LoginPingbackUtils.prefetchPhone(activity, 2000L, new Callback<String>() {
            @Override
            public void onSuccess(String s) {
                // Both callbacks log the elapsed milliseconds since the prefetch started and then
                // navigate. The failure callback also sends a pingback after navigating.
                PassportLog.logFormat("PassportLoginUIImpl", "prefetch phone success time is %d", System.currentTimeMillis() - startTime);
                navigateAfterPrefetch(true, activity, fromSms);
            }

            @Override
            public void onFail(Object error) {
                PassportLog.logFormat("PassportLoginUIImpl", "prefetch phone fail time is %d", System.currentTimeMillis() - startTime);
                navigateAfterPrefetch(false, activity, fromSms);
                PingbackSender.sendPingback("quick_getphoneex");
            }
        });
    }

    private void handleLoginState(LiteAccountActivity mActivity, boolean fromSms) {
        // An already logged-in user closes the activity with no navigation; only a logged-out user
        // goes on to the phone prefetch.
        if (AppContext.isLogin()) {
            mActivity.finish();
            PassportLog.log("PassportLoginUIImpl", "current is login ,so return");
        } else {
            this.prefetchPhoneThenLogin(mActivity, fromSms);
        }
    }

    private void navigateAfterPrefetch(boolean success, LiteAccountActivity activity, boolean fromSms) {
        // Each path first calls dismissLoginLoading, then opens exactly one screen. A failed
        // prefetch always goes to the last-login-type route.
        activity.dismissLoginLoading();
        if (success) {
            UserInfo userinfo = AppContext.getUserInfo();
            String userPhone = userinfo.getUserPhoneNum();
            // The last-login-type route is taken only when coming from SMS and the account has a
            // phone. The formatted phone must also differ from the prefetched number and must not
            // contain "@". Every other successful prefetch opens mobile login.
            if (fromSms && !PsdkNetUtils.isEmpty(userPhone)) {
                // For example, if the formatted current number differs from LoginManager's last
                // phone, a pingback is sent and the last-login-type screen opens. An equal number
                // opens mobile login instead.
                String phone = DialogUtils.formatPhone(userinfo.getAreaCode(), userPhone);
                if (!phone.equals(LoginManager.getInstance().getLastPhone()) && !userPhone.contains("@")) {
                    PingbackSender.send(LoginManager.getInstance().getPingbackPage(), 2, 7, "");
                    jumpToLastLoginType(activity);
                } else {
                    MobileLoginUI.start(activity);
                }
            } else {
                MobileLoginUI.start(activity);
            }
        } else {
            jumpToLastLoginType(activity);
        }
    }

    private void requestLoginCheck(final LiteAccountActivity activity, final String phone, final String areaCode) {
        // A fresh check request is made per call. On success the same request object handles the
        // result. On failure the loading view is dismissed, then a non-empty error code shows the
        // server message in an error dialog, while an empty code shows a network-failure toast.
        final LoginCheckRequest request = new LoginCheckRequest();
        request.check(phone, areaCode, new LoginCheckCallback() {
            @Override
            public void onSuccess(String result) {
                request.onCheckSuccess(activity, phone, areaCode);
            }

            @Override
            public void onFailure(String code, String msg) {
                activity.dismissLoading();
                if (!TextUtils.isEmpty(code)) {
                    ConfirmDialog.showSimpleErrorDialog(activity, msg, null);
                } else {
                    ToastUtils2.showToastRes(activity, com.iqiyi.psdk.baseui.R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }
}
