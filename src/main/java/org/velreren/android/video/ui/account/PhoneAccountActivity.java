/*
 * Hosts the account pages: it registers page classes by UiId, picks the page from the launch
 * intent and sets the title bar for whichever page is shown. onCreate either restores a saved page
 * id or waits for the asynchronous zalvofen login check, then initWindowAndIntent passes the
 * launch intent to onNewIntent, the same path later intents take. onNewIntent builds the layout
 * once, reads extras into fields, lets the ZalvofenHandler preprocess and process the intent, and
 * copies pingback fields into LoginManager. It then routes with routeByActionId when a user is
 * logged in and switch-login is off, and with routeByIntentAction otherwise; login fallbacks run
 * through proceedToLogin, prefetchPhoneAndProceed, checkPhoneAndLogin and goToSmsOrPhoneLogin.
 * LoginManager, UserSession and PassportAccountApi singletons carry state between pages, and
 * onDestroy resets several of their values.
 */
package org.velreren.android.video.ui.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalvofen.ZalvofenLoginHelper;
import passport.ui.common.util.DialogUtils;
import passport.base.ui.DefaultInterflowHandler;
import app.login.impl.ZalvofenHandler;
import passport.base.ui.bind.BindPhoneNumberPage;
import login.phone.setpassword.SetPasswordUI;
import app.login.thirdparty.BizCodeMapper;
import app.login.thirdparty.XiaomiLoginHandler;
import passport.base.ui.inspect.InspectSafePage;
import app.modifypwd.ModifyPwdApplyPage;
import app.modifypwd.ModifyPwdEmailPage;
import app.modifypwd.ModifyPwdEntrancePage;
import app.modifypwd.ModifyPwdPhonePage;
import app.modifypwd.ModifyPwdSentPage;
import login.sns.SnsLoginUI;
import app.account.phone.SetPwdUI;
import app.account.phone.VerifyPhoneEntranceFragment;
import passport.ui.dialog2.ViewUtils2;

import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.login.AuthorizationCall;
import com.iqiyi.passportsdk.login.LoginCallbackAdapter;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.ResultLoginCallback;
import com.iqiyi.passportsdk.mdevice.ModifyPwdCall;
import com.iqiyi.passportsdk.model.SNSType;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.config.LightColors;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.passportsdk.thirdparty.finger.FingerprintHelper;
import com.iqiyi.passportsdk.utils.CaptchaVerifier;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PasswordVisibilityPrefs;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.FingerPrintHelper;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.PsdkSwitchLoginHelper;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.pui.login.LoginByMobileFragment;
import com.iqiyi.pui.login.LoginByPhoneFragment;
import com.iqiyi.pui.login.LoginBySecondVerifyPage;
import com.iqiyi.pui.login.QrCodeLoginFragment;
import com.iqiyi.pui.login.ResmsLoginFragment;
import com.iqiyi.pui.login.ResnsLoginFragment;
import com.iqiyi.pui.login.SmsLoginFragment;
import com.iqiyi.pui.login.finger.FingerLoginHelper;
import com.iqiyi.pui.login.mobile.LoginPingbackUtils;
import com.iqiyi.pui.verify.NewDeviceVerifyFragment;
import com.iqiyi.pui.verify.PhoneVerifyCodeUI;
import com.iqiyi.pui.verify.PhoneVerifyDeviceFragment;
import com.iqiyi.pui.verify.PhoneVerifyUpSmsUI;
import com.iqiyi.pui.verify.VerifyEmailCodePage;
import com.iqiyi.pui.verify.VerifyQrCodePage;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.zalvofen.ZalvofenActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.widget.CircleLoadingView;
import org.velreren.basecore.widget.selectview.IconSelectCheckBox;
import org.velreren.video.module.api.client.IClientApi;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.v2.ModuleManager;
import org.velreren.video.qyskin.SkinManager;
import org.velreren.video.qyskin.view.SkinStatusBar;

import psdk.view.OWV;
import psdk.view.PRL;
import psdk.view.PSTB;

/**
 * 账号相关页面的承载页，根据 actionid 路由到登录、验证、账号管理等页面
 */
public class PhoneAccountActivity extends PUIPageActivity {

    /**
     * 当前showPageId
     **/
    private int currentPageId = -1;

    /**
     * Route selector read from the "actionid" extra, default 1. Before routing it can be changed
     * twice: parseRegKey may remap it from reg_key, and a RESULT_REDIRECT from either handler
     * phase forces it to 7. The final value is also stored in LoginManager, and onDestroy resets
     * that copy to -1.
     */
    private int actionId = 1;

    /**
     * Read from the "loginType" extra, default -1; only used to choose the SNS title resource in
     * the login-failure toast.
     */
    private int loginType = -1;

    /**
     * From the "toastLoginFailed" extra. When true, the fallback route shows the failure toast and
     * sends the user to SMS or phone login instead of choosing from the last login way.
     */
    private boolean loginFailedToast = false;

    /**
     * Taken from the title bar in initViews, so it stays null when the layout has no title bar.
     * onPageChanged hides it and makes it unclickable on every page change, so a page that wants
     * it must show it again after the change.
     */
    private TextView rightTextView;

    /**
     * Nested biz_params string taken from the reg_key extra by parseRegKey, and later parsed as a
     * map by handleAuthorization to get the token. parseRegKey only assigns it when reg_key holds
     * a biz_params object; otherwise the value from an earlier intent remains.
     */
    private String bizParams;

    /**
     * Progress overlay, shown only while prefetchPhoneAndProceed waits for the phone-number
     * prefetch.
     */
    private PRL loadingBar;

    /**
     * Bundle from the "key_bundle" extra, read again on every intent and passed as page data by
     * several routes (re-SMS login, SMS verify, up-SMS, youth pages, QR verify, second verify).
     */
    private Bundle extraBundle;

    /**
     * Found in initViews; setTitleRes checks it for null, while getLogoView, setTitleText,
     * initSkinStatusBar and the title-hiding branches of routeByActionId require it to exist.
     */
    private PSTB skinTitleBar;
    /**
     * Web-login helper, created anew in onNewIntent before routing because intent actions 27, 28
     * and 39 call into it; released in onDestroy if set.
     */
    private OWV ownerWebView;

    /**
     * Also serves as the marker that the layout was inflated: onNewIntent inflates and binds views
     * only while this is null, so later intents reuse the same views and container.
     */
    ViewGroup mainContainer;
    /**
     * Only read through getAccountHelper, which creates it on first use.
     */
    private ZalvofenHandler accountHandler;

    /**
     * Returns null before initViews has run or when the title bar is absent; applyRightTextColor
     * relies on it being set.
     */
    public TextView getRightTextView() {
        return rightTextView;
    }

    /**
     * Runs only when PassportPrefs.isAlwaysEnabled() returns true; in that case it queues a web
     * page with the router and finishes this activity. When the check fails it returns without
     * finishing, and nothing else is shown by this route.
     */
    private void openDeleteAccountPage() {

        if (!PassportPrefs.isAlwaysEnabled()) {
            return;
        }

        String url;

        // The two addresses differ only in their lang query value, chosen by the region check in
        // isTraditionalChinese.
        if (isTraditionalChinese()) {
            url = "https://m.iqiyi.com/m/security/deleteAccount?redirect=&lang=tw&fc=baselineandroid&isHideNav=1";
        } else {
            url = "https://m.iqiyi.com/m/security/deleteAccount?redirect=&lang=cn&fc=baselineandroid&isHideNav=1";
        }

        // openWebView only stores the request with the router; finish then closes this host so the
        // web page is not stacked over an empty account screen.
        openWebView(url);
        finish();
    }

    /**
     * Same pattern as openDeleteAccountPage for the query-and-cancel page, reached from action 38
     * in both routing switches.
     */
    private void openQueryAndCancelPage() {

        if (!PassportPrefs.isAlwaysEnabled()) {
            return;
        }

        String url;

        if (isTraditionalChinese()) {
            url = "https://m.iqiyi.com/m/security/queryAndCancel?lang=tw&fc=baselineandroid&isHideNav=1";
        } else {
            url = "https://m.iqiyi.com/m/security/queryAndCancel?lang=cn&fc=baselineandroid&isHideNav=1";
        }

        openWebView(url);
        finish();
    }

    /**
     * Builds a bundle with action "webview", a null title and the URL, and hands it to the
     * router's saveState; nothing here starts an activity directly.
     */
    private void openWebView(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("action", "webview");
        bundle.putString("title", null);
        bundle.putString("url", url);
        AppContext.getRouter().saveState(bundle);
    }

    /**
     * Releases the immersion helper for this activity and unregisters every skin view stored under
     * pageName; onDestroy passes "AccountBaseActivity", the same name initSkinStatusBar registers
     * with in onNewIntent.
     */
    protected void initImmersion(String pageName) {
        com.velreren.baselib.immersion.ImmersionHelper.with(this).release();
        SkinManager.getInstance().unregister(pageName);
    }

    /**
     * Requires the title bar found in initViews; callers must not use it before onNewIntent has
     * inflated the layout.
     */
    public ImageView getLogoView() {
        return skinTitleBar.getLogoView();
    }

    @Override
    public void onPageInit() {
        registerPages();
    }

    /**
     * Copies the UserSession pending-switch flag into the checkbox, while checkedChangeListener
     * writes the other way, so the flag and the box stay in step across pages. A null box is
     * ignored. onDestroy clears the flag, so a new activity starts with the box unchecked.
     */
    public void syncAgreementCheckBox(final IconSelectCheckBox agreementCheckBox) {
        if (agreementCheckBox == null) {
            return;
        }
        if (UserSession.getInstance().hasPendingSwitch()) {
            agreementCheckBox.setChecked(true);
        } else {
            agreementCheckBox.setChecked(false);
        }
    }

    /**
     * Public so pages can attach it to their agreement checkbox; each toggle stores the checked
     * state in UserSession as the pending-switch flag.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                UserSession.getInstance().setPendingSwitch(true);
            } else {
                UserSession.getInstance().setPendingSwitch(false);
            }
        }
    };

    /**
     * If a phone number was already prefetched it goes straight to checkPhoneAndLogin. Otherwise
     * it shows the loading bar and asks for a prefetch with a 2000 ms argument; both callbacks
     * hide the bar. Success continues to checkPhoneAndLogin with the same flags; failure sends a
     * register flow to the REGISTER page and any other flow to goToSmsOrPhoneLogin.
     */
    private void prefetchPhoneAndProceed(final boolean isRegister, final boolean needCheckHistory) {
        if (LoginPingbackUtils.hasPrefetchedPhone()) {
            checkPhoneAndLogin(isRegister, needCheckHistory);
        } else {
            loadingBar.setVisibility(View.VISIBLE);
            // Start time for the elapsed-time logs in both callbacks; for example, a success
            // arriving 1500 ms later logs 1500.
            final long prefetchStartTime = System.currentTimeMillis();
            LoginPingbackUtils.prefetchPhone(PhoneAccountActivity.this, 2000L, new Callback<String>() {
                @Override
                public void onSuccess(String data) {
                    LogBuffer.logFormat("AccountBaseActivity", "prefetch phone success time is %d", (System.currentTimeMillis() - prefetchStartTime));
                    loadingBar.setVisibility(View.GONE);
                    checkPhoneAndLogin(isRegister, needCheckHistory);
                }

                @Override
                public void onFail(Object data) {
                    LogBuffer.logFormat("AccountBaseActivity", "prefetch phone fail time is %d", (System.currentTimeMillis() - prefetchStartTime));
                    loadingBar.setVisibility(View.GONE);
                    // On failure the mobile-login page is skipped: REGISTER is registered to
                    // SmsLoginFragment, while the other branch picks between re-SMS, SMS and the
                    // default login.
                    if (isRegister) {
                        switchPage(UiId.REGISTER.ordinal());
                    } else {
                        goToSmsOrPhoneLogin();
                    }
                }
            });
        }
    }

    /**
     * 初始化标题栏，给title上logo设置点击事件
     */
    private void initViews() {
        skinTitleBar = findViewById(R.id.skin_title_bar);
        if (skinTitleBar != null) {
            // Clicking the logo hides the keyboard first and then runs the same back handling as
            // the back key, so the logo works as the back button.
            rightTextView = skinTitleBar.getRightTv();
            skinTitleBar.setOnLogoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.hideKeyboard(PhoneAccountActivity.this);
                    onBackKey();
                }
            });
        }

        loadingBar = findViewById(R.id.pr_on_loading);

        // 把loading动画的颜色改一下
        CircleLoadingView loadingView = findViewById(R.id.loading_view);
        // Colors the loading animation with the theme focus-ring color; a value parseColorOrZero
        // cannot parse gives 0, which is fully transparent.
        loadingView.setLoadingColor(StringUtils2.parseColorOrZero(ThemeManager.getInstance().getColors().focusRingColor));
    }

    /**
     * Created lazily, once per activity. A factory set on ZalvofenHandler takes precedence over
     * the default handler.
     */
    private ZalvofenHandler getAccountHelper() {
        if (accountHandler == null) {
            // The factory is read once, when the handler is first needed; setting
            // ZalvofenHandler.factory afterwards has no effect on this activity.
            final ZalvofenHandler.Factory factory = ZalvofenHandler.factory;
            if (factory == null) {
                accountHandler = new DefaultInterflowHandler(this);
            } else {
                accountHandler = factory.create(this);
            }
        }
        return accountHandler;
    }

    /**
     * Several ids share one class: LOGIN_PHONE, LOGIN_MAIL and LOGIN_REPWD all map to
     * LoginByPhoneFragment, REGISTER reuses SmsLoginFragment, both VERIFY_SMS_CODE ids map to
     * PhoneVerifyCodeUI and both H5 ids to NewDeviceVerifyFragment. onPageChanged still sets
     * titles per id.
     */
    private void registerPages() {
        showPageClass(UiId.LOGIN_PHONE.ordinal(), LoginByPhoneFragment.class);
        showPageClass(UiId.LOGIN_MAIL.ordinal(), LoginByPhoneFragment.class);
        showPageClass(UiId.LOGIN_SMS.ordinal(), SmsLoginFragment.class);
        showPageClass(UiId.LOGIN_REPWD.ordinal(), LoginByPhoneFragment.class);
        showPageClass(UiId.LOGIN_RESMS.ordinal(), ResmsLoginFragment.class);
        showPageClass(UiId.LOGIN_RESNS.ordinal(), ResnsLoginFragment.class);
        showPageClass(UiId.LOGIN_QR_CODE.ordinal(), QrCodeLoginFragment.class);
        showPageClass(UiId.LOGIN_MOBILE.ordinal(), LoginByMobileFragment.class);
        showPageClass(UiId.VERIFY_QR_CODE.ordinal(), VerifyQrCodePage.class);
        showPageClass(UiId.SNSLOGIN.ordinal(), SnsLoginUI.class);
        showPageClass(UiId.REGISTER.ordinal(), SmsLoginFragment.class);
        showPageClass(UiId.BIND_PHONE_NUMBER.ordinal(), BindPhoneNumberPage.class);
        showPageClass(UiId.VERIFY_DEVICE.ordinal(), PhoneVerifyDeviceFragment.class);
        showPageClass(UiId.VERIFY_SMS_CODE.ordinal(), PhoneVerifyCodeUI.class);
        showPageClass(UiId.VERIFY_SMS_CODE2.ordinal(), PhoneVerifyCodeUI.class);
        showPageClass(UiId.VERIFY_DEVICE_H5.ordinal(), NewDeviceVerifyFragment.class);
        showPageClass(UiId.BIND_PHONE_H5.ordinal(), NewDeviceVerifyFragment.class);
        showPageClass(UiId.VERIFICATION_PHONE_ENTRANCE.ordinal(), VerifyPhoneEntranceFragment.class);
        showPageClass(UiId.INSPECT_SAFE_PAGE.ordinal(), InspectSafePage.class);
        showPageClass(UiId.VERIFY_EMAIL_CODE.ordinal(), VerifyEmailCodePage.class);
        showPageClass(UiId.SETTING_PWD.ordinal(), SetPasswordUI.class);
        showPageClass(UiId.MODIFY_PWD_ENTRANCE.ordinal(), ModifyPwdEntrancePage.class);
        showPageClass(UiId.MODIFY_PWD_APPLY.ordinal(), ModifyPwdApplyPage.class);
        showPageClass(UiId.MODIFY_PWD_EMAIL.ordinal(), ModifyPwdEmailPage.class);
        showPageClass(UiId.MODIFY_PWD_PHONE.ordinal(), ModifyPwdPhonePage.class);
        showPageClass(UiId.MODIFY_PWD_SENT.ordinal(), ModifyPwdSentPage.class);
        showPageClass(UiId.VERIFICATION_PHONE_SETPWD.ordinal(), SetPwdUI.class);
        showPageClass(UiId.VERIFY_UP_SMS.ordinal(), PhoneVerifyUpSmsUI.class);
        // This page class is obtained at runtime from its companion instead of a class literal.
        showPageClass(UiId.LOGIN_SECOND_VERIFY.ordinal(), LoginBySecondVerifyPage.Companion.getPageClass());
        // Called last, after every mapping above is in place.
        getAccountHelper().onPagesRegistered();
    }

    /**
     * 用主题颜色给右上角的 TextView 设置按压、可用、不可用状态的文字颜色
     */
    private void applyRightTextColor() {
        // ColorStateList takes the first state set that matches, top to bottom: pressed gives
        // buttonColor, enabled gives buttonTextColor, disabled gives toolbarSubtitleColor, and the
        // empty set matches anything and gives buttonTextColor. Pressed must come before enabled,
        // because a pressed view is also enabled and would otherwise never get the pressed color.
        LightColors colors = ThemeManager.getInstance().getColors();
        int normalColor = StringUtils2.parseColorOrZero(colors.buttonTextColor);
        int disabledColor = StringUtils2.parseColorOrZero(colors.toolbarSubtitleColor);
        int[] colorArr = new int[]{
                StringUtils2.parseColorOrZero(colors.buttonColor),
                normalColor,
                disabledColor,
                normalColor};
        // Each row is replaced below; the empty set in row 3 matches every state, so it must stay
        // last or it would hide the rows after it.
        int[][] state = new int[4][1];
        state[0] = new int[]{android.R.attr.state_pressed};
        state[1] = new int[]{android.R.attr.state_enabled};
        state[2] = new int[]{-android.R.attr.state_enabled};
        state[3] = new int[]{};
        ColorStateList colorList = new ColorStateList(state, colorArr);
        // Needs rightTextView to be set; onNewIntent calls this right after initViews.
        getRightTextView().setTextColor(colorList);
    }

    /**
     * Only acts when the intent asked for the failure toast. The message is formatted with the SNS
     * title resource that PassportHelper maps from loginType, then the user is sent on to SMS or
     * phone login. goToLoginFallback returns right after this call when the flag is set.
     */
    private void showSnsLoginFailToast() {
        if (loginFailedToast) {
            ToastUtils2.showToast(this, getString(R.string.psdk_sns_login_fail, getString(PassportHelper.getSnsTitleRes(loginType))));
            goToSmsOrPhoneLogin();
        }
    }

    /**
     * Exact match with "zh_TW"; any other region, including null, gives false and selects the
     * lang=cn variant of the web pages.
     */
    private boolean isTraditionalChinese() {
        return "zh_TW".equals(AppContext.getAppConfig().getRegion());
    }

    @Override
    public void onPageChanged(int showId) {
        if (rightTextView != null) {
            rightTextView.setVisibility(View.GONE);
            rightTextView.setClickable(false);
        }
        if (showId == UiId.LOGIN_PHONE.ordinal()) {
            setTitleRes(R.string.psdk_phonelogintitle);
        } else if (showId == UiId.LOGIN_MAIL.ordinal()) {
            setTitleRes(R.string.psdk_phonelogintitle);
        } else if (showId == UiId.LOGIN_SMS.ordinal() || showId == UiId.REGISTER.ordinal()) {
            setTitleRes(R.string.psdk_login_or_register);
        } else if (showId == UiId.LOGIN_RESMS.ordinal()) {
            setTitleRes(R.string.psdk_phone_my_account_login_sms);
        } else if (showId == UiId.LOGIN_RESNS.ordinal()) {
            setTitleRes(R.string.psdk_title_my_account_relogin);
        } else if (showId == UiId.LOGIN_QR_CODE.ordinal()) {
            setTitleRes(R.string.psdk_title_my_account_scan_login);
        } else if (showId == UiId.LOGIN_MOBILE.ordinal() || showId == UiId.LOGIN_REPWD.ordinal()) {
            setTitleRes(R.string.psdk_title_my_account_mobile_login);

        } else if (showId == UiId.VERIFY_QR_CODE.ordinal()) {
            setTitleRes(R.string.psdk_title_my_account_authorization);
        } else if (showId == UiId.UNDERLOGIN.ordinal()) {
            setTitleRes(R.string.psdk_phone_my_setting_account_management);
        } else if (showId == UiId.SNSLOGIN.ordinal()) {
            setTitleRes(0);
        } else if (showId == UiId.BAIDU_LOGIN.ordinal()) {
            setTitleRes(0);
        } else if (showId == UiId.VERIFY_DEVICE_H5.ordinal()) {
            setTitleRes(0);
        } else if (showId == UiId.BIND_PHONE_H5.ordinal()) {
            setTitleRes(0);
        } else if (showId == UiId.BIND_PHONE_NUMBER.ordinal()) {
            setTitleRes(R.string.psdk_title_bind_phone_number);
        } else if (showId == UiId.VERIFY_DEVICE.ordinal()) {
            setTitleRes(R.string.psdk_title_my_account_device_grant);
        } else if (showId == UiId.PRIMARYDEVICE.ordinal()) {
            setTitleRes(R.string.psdk_phone_my_account_user_device);
        } else if (showId == UiId.ONLINE_DEVICE.ordinal()) {
            setTitleRes(R.string.psdk_onlie_device);
        } else if (showId == UiId.PHONENUMBER.ordinal()) {
            setTitleRes(R.string.psdk_phone_my_account_primarydevice_phone);
        } else if (showId == UiId.EDIT_PERSONAL_INFO.ordinal()) {
            setTitleRes(R.string.psdk_personal_edit_info);
        } else if (showId == UiId.EDIT_NICKNAME_INFO_PAGE.ordinal()) {
            setTitleRes(R.string.psdk_editinfo_set_nickname);
        } else if (showId == UiId.EDIT_SELFINTRO_PAGE.ordinal()) {
            setTitleRes(R.string.psdk_editinfo_set_intro);
        } else if (showId == UiId.VERIFY_SMS_CODE.ordinal() || showId == UiId.VERIFY_SMS_CODE2.ordinal()) {
            setTitleRes(R.string.psdk_title_verify_phone);
        } else if (showId == UiId.SETTING_PWD.ordinal()) {
            setTitleRes(R.string.psdk_title_setting_pwd);
        } else if (showId == UiId.CHANGE_PHONE.ordinal()) {
            setTitleRes(R.string.psdk_title_change_phone);
        } else if (showId == UiId.MODIFY_PWD_ENTRANCE.ordinal()) {
            setTitleRes(R.string.psdk_modify_pwd_title);
        } else if (showId == UiId.MODIFY_PWD_APPLY.ordinal()) {
            setTitleRes(R.string.psdk_modify_pwd_title);
        } else if (showId == UiId.MODIFY_PWD_EMAIL.ordinal()) {
            setTitleRes(R.string.psdk_modify_pwd_title);
        } else if (showId == UiId.MODIFY_PWD_PHONE.ordinal()) {
            setTitleRes(R.string.psdk_modify_pwd_title);
        } else if (showId == UiId.MODIFY_PWD_SENT.ordinal()) {
            setTitleRes(R.string.psdk_modify_pwd_title);
        } else if (showId == UiId.VERIFICATION_PHONE_ENTRANCE.ordinal()) {
            setTitleRes(R.string.psdk_verification_phone_entrance_title);
        } else if (showId == UiId.VERIFICATION_PHONE_SETPWD.ordinal()) {
            setTitleRes(R.string.psdk_login_success);
        } else if (showId == UiId.VERIFY_PHONE_NUM.ordinal()) {
            setTitleRes(R.string.psdk_modify_phone_num_title);
        } else if (showId == UiId.INSPECT_SAFE_PAGE.ordinal()) {
            setTitleRes(R.string.psdk_title_my_account_safety_inspection);
        } else if (showId == UiId.VERIFY_EMAIL_CODE.ordinal()) {
            setTitleRes(R.string.psdk_inspect_enter_email_code);
        } else if (showId == UiId.YOUTH_APPEAL_PAGE.ordinal()) {
            setTitleRes(R.string.psdk_youth_appeal_title);
        } else if (showId == UiId.YOUTH_VERIFY_PAGE.ordinal()) {
            setTitleRes(R.string.psdk_youth_identity_verify_title);
        } else if (showId == UiId.VERIFY_UP_SMS.ordinal()) {
            setTitleRes(R.string.psdk_sms_btn_use_up);
        } else if (showId == UiId.SECURITY_CENTER.ordinal()) {
            setTitleRes(R.string.psdk_security_center);
        } else if (showId == UiId.LOGIN_SECOND_VERIFY.ordinal()) {
            // Uses a literal string rather than a resource, through setTitleText, which also shows
            // the bar.
            setTitleText("安全校验");
        }
        super.onPageChanged(showId);
    }

    /**
     * Sets the text and always makes the bar visible; requires the title bar to exist.
     */
    public void setTitleText(String title) {
        skinTitleBar.setTitle(title);
        skinTitleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Title resource 0 clears the text and hides the bar, any other id sets it and shows the bar;
     * with no title bar the call is a no-op.
     */
    public void setTitleRes(int titleRes) {
        if (skinTitleBar == null) {
            return;
        } else if (titleRes == 0) {
            skinTitleBar.setTitle(null);
            skinTitleBar.setVisibility(View.GONE);
        } else {
            skinTitleBar.setTitle(titleRes);
            skinTitleBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without both a stored phone number and an area code it falls back to goToDefaultLogin. With
     * both, a last login way of SMS ("LoginBySMSUI") or fingerprint opens the re-SMS page, and any
     * other last way opens plain SMS login.
     */
    private void goToSmsOrPhoneLogin() {
        UserInfo userInfo = AppContext.getCurrentUser();
        if (StringUtils2.isEmpty(userInfo.getUserPhoneNum()) || StringUtils2.isEmpty(userInfo.getAreaCode())) {
            goToDefaultLogin();
        } else {
            String pageName = LoginPingback2.getLastLoginWay();
            // 如果登录不是以短信登录结束的，则跳回短信登录页面
            if ("LoginBySMSUI".equals(pageName) || "login_last_by_finger".equals(pageName)) {
                // Passes extraBundle to the re-SMS page, while the other branch switches to SMS
                // login without data.
                showPage(UiId.LOGIN_RESMS.ordinal(), extraBundle);
            } else {
                switchPage(UiId.LOGIN_SMS.ordinal());
            }
        }
    }

    /**
     * With an online account it chooses SMS login, otherwise the password login page.
     */
    private void goToDefaultLogin() {
        if (PassportHelper.isAccountOnline()) {
            switchPage(UiId.LOGIN_SMS.ordinal());
        } else {
            switchPage(UiId.LOGIN_PHONE.ordinal());
        }
    }

    /**
     * The start and show overrides below share one pattern: with needAnim, showPageWithFlag
     * receives the showready flag; without it, showPage gets the bundle and showready is ignored.
     */
    @Override
    public void startCode2(boolean needAnim, boolean showready, Bundle b) {
        if (needAnim) {
            showPageWithFlag(UiId.EDIT_PERSONAL_INFO.ordinal(), showready, b);
        } else {
            showPage(UiId.EDIT_PERSONAL_INFO.ordinal(), b);
        }
    }

    /**
     * showId is ignored; this always opens the VERIFY_DEVICE page.
     */
    @Override
    public void startCode9(int showId, boolean needAnim, boolean showready, Bundle b) {
        if (needAnim) {
            showPageWithFlag(UiId.VERIFY_DEVICE.ordinal(), showready, b);
        } else {
            showPage(UiId.VERIFY_DEVICE.ordinal(), b);
        }
    }

    /**
     * Opens the logged-in account page (UNDERLOGIN), which is also the default of routeByActionId.
     */
    @Override
    public void startCodeMinus2(boolean needAnim, boolean showready, Bundle b) {
        if (needAnim) {
            showPageWithFlag(UiId.UNDERLOGIN.ordinal(), showready, b);
        } else {
            showPage(UiId.UNDERLOGIN.ordinal(), b);
        }
    }

    /**
     * Opens VERIFY_DEVICE_H5, the id registered to NewDeviceVerifyFragment, not the PRIMARYDEVICE
     * page.
     */
    @Override
    public void setPrimaryDevice(boolean needAnim, boolean showready, Bundle b) {
        if (needAnim) {
            showPageWithFlag(UiId.VERIFY_DEVICE_H5.ordinal(), showready, b);
        } else {
            showPage(UiId.VERIFY_DEVICE_H5.ordinal(), b);
        }
    }

    /**
     * 扫一扫
     */
    @Override
    public void startCode41(boolean needAnim, boolean showready, Bundle b) {
        if (needAnim) {
            showPageWithFlag(UiId.LOGIN_QR_CODE.ordinal(), showready, b);
        } else {
            showPage(UiId.LOGIN_QR_CODE.ordinal(), b);
        }
    }

    /**
     * Opens PRIMARYDEVICE; routeByActionId reaches the same page with an "isNeedRefreshData"
     * bundle for actions 14 and 31.
     */
    @Override
    public void showPrimaryDevicePage(boolean needAnim, boolean showready, Bundle b) {
        if (needAnim) {
            showPageWithFlag(UiId.PRIMARYDEVICE.ordinal(), showready, b);
        } else {
            showPage(UiId.PRIMARYDEVICE.ordinal(), b);
        }
    }

    /**
     * showId is ignored; fromLeft plays the role of needAnim and needDelay that of showready.
     */
    @Override
    public void routeCode16(int showId, boolean fromLeft, boolean needDelay, Bundle b) {
        if (fromLeft) {
            showPageWithFlag(UiId.VERIFICATION_PHONE_ENTRANCE.ordinal(), needDelay, b);
        } else {
            showPage(UiId.VERIFICATION_PHONE_ENTRANCE.ordinal(), b);
        }
    }

    /**
     * Same mapping as routeCode16, for the safety-inspection page.
     */
    @Override
    public void showInspectSafePage(boolean fromLeft, boolean needDelay, Bundle b) {
        if (fromLeft) {
            showPageWithFlag(UiId.INSPECT_SAFE_PAGE.ordinal(), needDelay, b);
        } else {
            showPage(UiId.INSPECT_SAFE_PAGE.ordinal(), b);
        }
    }

    /**
     * Second-verify page; intent action 61 calls this without animation, passing extraBundle.
     */
    @Override
    public void startCode61(boolean needAnim, boolean showready, Bundle b) {
        if (needAnim) {
            showPageWithFlag(UiId.LOGIN_SECOND_VERIFY.ordinal(), showready, b);
        } else {
            showPage(UiId.LOGIN_SECOND_VERIFY.ordinal(), b);
        }
    }

    /**
     * Intent action 26 in both switches calls this without animation, passing extraBundle.
     */
    @Override
    public void startCode26(boolean needAnim, boolean showready, Bundle b) {
        if (needAnim) {
            showPageWithFlag(UiId.VERIFY_UP_SMS.ordinal(), showready, b);
        } else {
            showPage(UiId.VERIFY_UP_SMS.ordinal(), b);
        }
    }

    /**
     * Intent action 44 calls this without animation, passing extraBundle.
     */
    @Override
    public void startCode44(boolean needAnim, boolean showready, Bundle b) {
        if (needAnim) {
            showPageWithFlag(UiId.VERIFY_QR_CODE.ordinal(), showready, b);
        } else {
            showPage(UiId.VERIFY_QR_CODE.ordinal(), b);
        }
    }

    /**
     * context and showId are ignored, and it always goes through showPageWithFlag, unlike its
     * siblings.
     */
    @Override
    public void startCode36(Context context, int showId, boolean showready, Bundle b) {
        showPageWithFlag(UiId.VERIFY_SMS_CODE.ordinal(), showready, b);
    }

    @Override
    public void showSettingPwdPage(boolean needAnim, boolean showready, Bundle b) {
        if (needAnim) {
            showPageWithFlag(UiId.SETTING_PWD.ordinal(), showready, b);
        } else {
            showPage(UiId.SETTING_PWD.ordinal(), b);
        }
    }

    @Override
    public void showVerifySmsCodePage(boolean needAnim, boolean showready, Bundle b) {
        if (needAnim) {
            showPageWithFlag(UiId.VERIFY_SMS_CODE.ordinal(), showready, b);
        } else {
            showPage(UiId.VERIFY_SMS_CODE.ordinal(), b);
        }
    }

    /**
     * Both LoginManager flags are cleared first so values from an earlier flow do not leak in; the
     * by-intent flag is set again only when the boolean extra "AccountBaseActivity" is true.
     * routeByActionId passes a new empty Intent, so on that path the flag always stays false.
     */
    private void handleVerificationEntrance(Intent intent) {
        LoginManager.getInstance().setVerifyPhoneByIntent(false);
        LoginManager.getInstance().setVerifyPhoneRequired(false);
        boolean b = intent.getBooleanExtra("AccountBaseActivity", false);
        if (b) {
            LoginManager.getInstance().setVerifyPhoneByIntent(true);
        }
        switchPage(UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
    }

    /**
     * Goes straight to mobile login when registering, when no history check is wanted, or when the
     * user has no phone. Otherwise the phone is formatted with an empty area code and compared
     * with LoginManager's saved phone. A mismatch on a value without "@" sends a pingback and
     * falls back to SMS or phone login; a match, or a value containing "@", still opens mobile
     * login.
     */
    private void checkPhoneAndLogin(boolean isRegister, boolean needCheckHistory) {
        UserInfo userInfo = AppContext.getCurrentUser();
        String userPhone = userInfo.getUserPhoneNum();
        if (isRegister || !needCheckHistory || PsdkNetUtils.isEmpty(userPhone)) {
            // The cast makes the call use the showPage overload that takes an Object, so the page
            // receives no data.
            showPage(UiId.LOGIN_MOBILE.ordinal(), (Object) null);//起走运营商
            return;
        }
        String em = DialogUtils.formatPhone("", userPhone);
        if (!em.equals(LoginManager.getInstance().getSavedPhone()) && (TextUtils.isEmpty(userPhone) || !userPhone.contains("@"))) {
            PingbackSender.send(LoginManager.getInstance().getCurrentRpage(), 2, 7, "");
            goToSmsOrPhoneLogin();
        } else {
            showPage(UiId.LOGIN_MOBILE.ordinal(), (Object) null);//起走运营商
        }
    }

    /**
     * Action 6001 is handled here and opens device verification with isSetPrimaryDevice false,
     * ignoring fromLeft, needDelay and the bundle; every other action goes to the base class.
     */
    @Override
    public void dispatchAction(int action, boolean fromLeft, boolean needDelay, Bundle b) {
        if (action == 6001) {
            openVerifyDevice();
        } else {
            super.dispatchAction(action, fromLeft, needDelay, b);
        }
    }

    /**
     * Hands over to the lite account screen with the given mode and closes this host; intent
     * action -2 uses mode 1.
     */
    private void openLiteAccount(int mode) {
        LiteAccountActivity.start(this, mode);

        finish();
    }

    /**
     * 安全验证邮箱
     */
    private void openSafetyInspectionByEmail() {
        // The inspect-mode flag in LoginManager is set before showPage, and the bundle carries
        // only the email with page_action_vcode 2.
        Bundle bundle = new Bundle();
        bundle.putString("email", PassportAccountInfo.getEmail());
        bundle.putInt("page_action_vcode", 2);
        LoginManager.getInstance().setInspectMode(true);
        showPage(UiId.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    /**
     * 安全验证手机号
     */
    private void openSafetyInspectionByPhone() {
        // Like the email variant, but sends phone, area code and email with page_action_vcode 12.
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", PassportAccountInfo.getPhone());
        bundle.putString("areaCode", PassportAccountInfo.getAreaCode());
        bundle.putString("email", PassportAccountInfo.getEmail());
        bundle.putInt("page_action_vcode", 12);
        LoginManager.getInstance().setInspectMode(true);
        showPage(UiId.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    /**
     * 修改密码-安全校验
     */
    private void openModifyPwdInspect(int modifyType) {
        // Stores a ModifyPwdCall of the given type with PassportAccountApi before showing the
        // inspection page with page_action_vcode 11; unlike the two inspection helpers above it
        // does not set inspect mode. Actions 15 and 22 pass type 0.
        PassportAccountApi.getInstance().setModifyPwdCall(ModifyPwdCall.create(modifyType));

        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", PassportAccountInfo.getPhone());
        bundle.putString("email", PassportAccountInfo.getEmail());
        bundle.putString("areaCode", PassportAccountInfo.getAreaCode());
        bundle.putInt("page_action_vcode", 11);
        showPage(UiId.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    private void openVerifyDevice() {
        // Shared by action 6001 in dispatchAction; the page is told this is not a primary-device
        // setup.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSetPrimaryDevice", false);
        showPage(UiId.VERIFY_DEVICE.ordinal(), bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These calls and the new-user reset run on both fresh and restored creation, before the
        // branch below.
        StringUtils2.showSecondaryDialog(this);
        CaptchaVerifier.initVerifyOnCreate(this);

        UserSession.getInstance().setNewUser(false);
        // On recreation, only the page id is restored and zalvofen login is skipped. The intent
        // is then routed again with currentPageId set, which the default branches below use to
        // reopen that page.
        if (savedInstanceState != null) {
            currentPageId = savedInstanceState.getInt("current_page_id", -1);
            initWindowAndIntent();
            return;
        }

        // This is asynchronous. When the callback reports that zalvofen login is needed,
        // initWindowAndIntent is never called, so this activity gets no content view and no
        // routing from here.
        ZalvofenLoginHelper.tryZalvofenLogin(this, new ZalvofenActivity.ResultCallback() {
            @Override
            public void onResult(boolean needZalvofenLogin) {
                if (!needZalvofenLogin) {
                    initWindowAndIntent();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_page_id", getCurrentPageId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        checkMainActivityExist();
        initImmersion("AccountBaseActivity");

        LoginManager.getInstance().setActionId(-1);
        // 重置复选框状态
        UserSession.getInstance().setPendingSwitch(false);
        ViewUtils2.resetCount();
        // Only a ResultLoginCallback is cleared, and only when a user is logged in; in that case
        // the result is RESULT_OK, and any other callback stays registered.
        if (LoginManager.getInstance().getLoginCallback() instanceof ResultLoginCallback) {
            if (AppContext.isLogin()) {
                LoginManager.getInstance().setLoginCallback((LoginCallbackAdapter) null);
                setResult(RESULT_OK);
            }
        }
        PassportHelper.dismissPendingLogin();
        if (ownerWebView != null) {
            ownerWebView.release();
        }
        PassportAccountApi.getInstance().setState(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not just on creation.
        verifyPrivatePermission();
    }

    /**
     * Reached once per creation, from either onCreate path. It disables the fingerprint helper
     * before requesting fingerprint, paints the window white and, from API 24, lets the window
     * draw the system bar backgrounds. The launch intent then goes through onNewIntent so first
     * and later intents share one path; the router lifecycle is told about creation only after
     * routing.
     */
    private void initWindowAndIntent() {
        FingerprintHelper.setEnabled(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        FingerPrintHelper.requestFingerPrint();
        onNewIntent(getIntent());
        AppContext.getRouter().getLifecycle().onActivityCreate(this);
    }

    private void checkMainActivityExist() {
        IClientApi clientApi = ModuleManager.getModule("qiyi_client", IClientApi.class);
        clientApi.isMainActivityExist();
    }

    private void processIntentData(Intent intent) {
        // Runs before any extra is read in onNewIntent.
        StringUtils2.checkIntent(intent);
    }

    @Override
    protected int getPageMode() {
        return 2;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The layout block runs only on the first intent. If either handler phase returns
        // RESULT_HANDLED, the method stops before the pingback fields, reg_key parsing, the
        // LoginManager action id and the new web helper are set.
        super.onNewIntent(intent);
        processIntentData(intent);

        if (mainContainer == null) {
            setContentView(R.layout.psdk_main_phone_user_root);

            initViews();
            mainContainer = findViewById(R.id.mainContainer);
            bindContainer(mainContainer);
            initSkinStatusBar("AccountBaseActivity");
            applyRightTextColor();
        }

        LoginManager.getInstance().setWebLogin(false);
        // Example: an intent with no "actionid" gives 1; a logged-in user with switch-login off
        // then gets the "already logged in" toast and the activity finishes.
        actionId = StringUtils2.getIntExtraOr(intent, "actionid", 1);
        loginType = StringUtils2.getIntExtraOr(intent, "loginType", -1);
        loginFailedToast = StringUtils2.getBooleanExtraOr(intent, "toastLoginFailed", false);

        // Fingerprint checking defaults to on; only an explicit false extra skips scheduling it.
        boolean checkFinger = StringUtils2.getBooleanExtraOr(intent, "key_check_finger", true);
        PassportLog.log("AccountBaseActivity", "user check Support finger result is : " + checkFinger);
        if (checkFinger) {
            FingerLoginHelper.scheduleFingerCheck();
        }

        extraBundle = StringUtils2.getBundleExtraSafe(intent, "key_bundle");

        int result = getAccountHelper().preprocessIntent(intent);
        if (result == ZalvofenHandler.RESULT_HANDLED) {
            return;
        }
        // processIntent still runs after a redirect from preprocessIntent, and may itself return
        // HANDLED or redirect again.
        if (result == ZalvofenHandler.RESULT_REDIRECT) {
            actionId = 7;
        }

        result = getAccountHelper().processIntent(intent);
        if (result == ZalvofenHandler.RESULT_HANDLED) {
            return;
        }
        if (result == ZalvofenHandler.RESULT_REDIRECT) {
            actionId = 7;
        }

        // Absent extras go through the safe getters, and requestCode defaults to 0, before
        // everything is stored in LoginManager for later pingbacks.
        String rpage = StringUtils2.getStringExtraSafe(intent, "rpage");
        String block = StringUtils2.getStringExtraSafe(intent, "block");
        String rseat = StringUtils2.getStringExtraSafe(intent, "rseat");
        String plug = StringUtils2.getStringExtraSafe(intent, "plug");
        int requestCode = StringUtils2.getIntExtraOr(intent, "requestCode", 0);
        LoginManager.getInstance().setRpage(rpage);
        LoginManager.getInstance().setBlock(block);
        LoginManager.getInstance().setRseat(rseat);
        LoginManager.getInstance().setPlug(plug);
        LoginManager.getInstance().setRequestCode(requestCode);

        // Must run before setActionId, because the reg_key mapping can replace actionId.
        parseRegKey(intent);
        LoginManager.getInstance().setActionId(actionId);

        ownerWebView = new OWV(this);

        // The logged-in switch manages an existing account; with no login, or with switch-login
        // on, the login switch is used even for a logged-in user.
        if (AppContext.isLogin() && !PsdkSwitchLoginHelper.Companion.isSwitchOn()) {
            routeByActionId(actionId);
        } else {
            routeByIntentAction(intent, actionId);
        }
    }

    /**
     * Expects a JSON string whose biz_params object holds biz_sub_id and a nested biz_params
     * string. Invalid JSON is logged and ignored. bizParams is stored before biz_sub_id is
     * checked, so it is set even when no sub id is present. BizCodeMapper gets the current
     * actionId to fall back on.
     */
    private void parseRegKey(Intent intent) {
        String regKey = StringUtils2.getStringExtraSafe(intent, "reg_key");

        if (TextUtils.isEmpty(regKey)) {
            return;
        }

        LogBuffer.log("AccountBaseActivity", "regKey is: " + regKey);
        JSONObject obj = null;

        try {
            obj = new JSONObject(regKey);
        } catch (JSONException e) {
            LogBuffer.logFormat("AccountBaseActivity", "new JSONObject(reg_key):%s", e.getMessage());
        }

        if (obj == null) {
            return;
        }

        JSONObject bizObj = obj.optJSONObject("biz_params");
        if (bizObj == null) {
            return;
        }

        String bizSubId = bizObj.optString("biz_sub_id");
        bizParams = JsonUtils.readString(bizObj, "biz_params");

        if (TextUtils.isEmpty(bizSubId)) {
            return;
        }

        actionId = BizCodeMapper.mapCode(bizObj, bizSubId, actionId);
    }

    /**
     * Routes for a logged-in user. Cases that share a target: 14 and 31 open the primary-device
     * page with a refresh flag, 15 and 22 start password-modify inspection, and 57 goes straight
     * to the token authorization path.
     */
    private void routeByActionId(int actionId) {
        switch (actionId) {
            case -2:
                switchPage(UiId.UNDERLOGIN.ordinal());
                break;
            case 1:
                ToastUtils2.showToast(PhoneAccountActivity.this, getString(R.string.psdk_phone_my_account_has_login));
                finish();
                break;
            case 2:
                // The title bar is hidden only when a saved page id was restored, before the
                // edit-info page opens with actionId as its data.
                if (currentPageId != -1) {
                    skinTitleBar.setVisibility(View.GONE);
                }
                showPage(UiId.EDIT_PERSONAL_INFO.ordinal(), actionId);
                break;
            case 16:
                // Passes an empty Intent, so the by-intent verification flag is never set on this
                // path.
                handleVerificationEntrance(new Intent());
                break;
            case 8:
                switchPage(UiId.BIND_PHONE_H5.ordinal());
                break;
            case 3:
                openSafetyInspectionByEmail();
                break;
            case 18:
                openSafetyInspectionByPhone();
                break;
            case 19:
                // A variable declared in one case is in scope for the whole switch block, so cases
                // 31 and 14 reuse bundle by assigning a new Bundle.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isMdeviceChangePhone", true);
                showPage(UiId.CHANGE_PHONE.ordinal(), bundle);
                break;
            case 20:
                getAccountHelper().showSelfHelpPage();
                break;
            case 31:
                bundle = new Bundle();
                bundle.putBoolean("isNeedRefreshData", true);
                showPage(UiId.PRIMARYDEVICE.ordinal(), bundle);
                break;
            case 6:
                // When PassportPrefs.isAlwaysTrue() returns true, an SNS login type with
                // login_type 1 opens the SNS page; otherwise the BAIDU_LOGIN id is used.
                if (PassportPrefs.isAlwaysTrue()) {
                    SNSType snsType = new SNSType();
                    snsType.config_name = "baidu";
                    snsType.login_type = 1;
                    showPage(UiId.SNSLOGIN.ordinal(), snsType);
                } else {
                    switchPage(UiId.BAIDU_LOGIN.ordinal());
                }
                break;
            case 14:
                bundle = new Bundle();
                bundle.putBoolean("isNeedRefreshData", true);
                showPage(UiId.PRIMARYDEVICE.ordinal(), bundle);
                break;
            case 36:
                showPage(UiId.VERIFY_SMS_CODE.ordinal(), extraBundle);
                break;
            case 37:
                openDeleteAccountPage();
                break;
            case 38:
                openQueryAndCancelPage();
                break;
            case 26:
                startCode26(false, false, extraBundle);
                break;
            case 41:
                showPageWithData(UiId.LOGIN_PHONE.ordinal(), null);
                break;
            case 50:
                showPage(UiId.YOUTH_APPEAL_PAGE.ordinal(), extraBundle);
                break;
            case 51:
                showPage(UiId.YOUTH_VERIFY_PAGE.ordinal(), extraBundle);
                break;
            case 15:
            case 22:
                openModifyPwdInspect(0);
                break;
            case 43:
                getAccountHelper().showCustomPage();
                break;
            case 57:
                handleAuthorization(true);
                break;
            default:
                // After a restore the saved page opens again, and the edit-info page gets its
                // title bar hidden after switching; with nothing restored the account page opens.
                if (this.currentPageId != -1) {
                    switchPage(this.currentPageId);
                    if (this.currentPageId == UiId.EDIT_PERSONAL_INFO.ordinal()) {
                        skinTitleBar.setVisibility(View.GONE);
                    }
                } else {
                    switchPage(UiId.UNDERLOGIN.ordinal());// 默认去账号界面
                }
                break;
        }
    }

    /**
     * Routes used when no user is logged in or switch-login is on. Actions 23, 24, 30 and 41 all
     * open LOGIN_PHONE; 27, 28 and 39 mark the login as web login before the web helper starts it;
     * 15 and 48 differ only in the ModifyPwdCall type (0 or 6). Unknown ids fall through to
     * goToLoginFallback.
     */
    private void routeByIntentAction(Intent intent, int actionId) {
        switch (actionId) {
            case -2:
                openLiteAccount(1);
                break;
            case 3:
                showPageWithFlag(UiId.BIND_PHONE_NUMBER.ordinal(), true, null);
                break;
            case 4:
                // Sets the login source and enters the register branch of proceedToLogin without a
                // history check.
                LoginManager.getInstance().setLoginFrom(3);
                proceedToLogin(true, false);
                break;
            case 6:
                if (PassportPrefs.isAlwaysTrue()) {
                    SNSType snsType = new SNSType();
                    snsType.config_name = "baidu";
                    snsType.login_type = 1;
                    showPage(UiId.SNSLOGIN.ordinal(), snsType);
                } else {
                    switchPage(UiId.BAIDU_LOGIN.ordinal());
                }
                break;
            case 9:
                switchPage(UiId.VERIFY_DEVICE.ordinal());
                break;
            case 10:
                LogBuffer.log("AccountBaseActivity", "SMS_LOGIN");
                switchPage(UiId.LOGIN_SMS.ordinal());
                break;
            case 11:
                LoginManager.getInstance().setLoginFromTag("qr_login");
                switchPage(UiId.LOGIN_QR_CODE.ordinal());
                break;
            case 12:
                LoginManager.getInstance().setLoginFromTag("accguard_unprodevlogin_QR");
                switchPage(UiId.LOGIN_QR_CODE.ordinal());
                break;
            case 13:
                LoginManager.getInstance().setLoginFromTag("accguard_loggedout_QR");
                switchPage(UiId.LOGIN_QR_CODE.ordinal());
                break;
            case 15:
                PassportAccountApi.getInstance().setModifyPwdCall(ModifyPwdCall.create(0));
                switchPage(UiId.MODIFY_PWD_ENTRANCE.ordinal());
                break;
            case 16:
                handleVerificationEntrance(intent);
                break;
            case 23:
                showPageWithData(UiId.LOGIN_PHONE.ordinal(), null);
                break;
            case 24:
                showPageWithData(UiId.LOGIN_PHONE.ordinal(), null);
                break;
            case 26:
                startCode26(false, false, extraBundle);
                break;
            case 27:
                LoginManager.getInstance().setWebLogin(true);
                ownerWebView.startWechatLogin(this, false);
                break;
            case 28:
                LoginManager.getInstance().setWebLogin(true);
                ownerWebView.startQqLogin(this);
                break;
            case 29:
                switchPage(UiId.VERIFY_DEVICE_H5.ordinal());
                break;
            case 30:
                showPageWithData(UiId.LOGIN_PHONE.ordinal(), null);
                break;
            case 33:
                LogBuffer.log("AccountBaseActivity", "LOGIN_MOBILE");
                switchPage(UiId.LOGIN_MOBILE.ordinal());
                break;
            case 36:
                showPage(UiId.VERIFY_SMS_CODE.ordinal(), extraBundle);
                break;
            case 38:
                openQueryAndCancelPage();
                break;
            case 39:
                LoginManager.getInstance().setWebLogin(true);
                ownerWebView.startWeiboLogin(this);
                break;
            case 41:
                showPageWithData(UiId.LOGIN_PHONE.ordinal(), null);
                break;
            case 44:
                startCode44(false, false, extraBundle);
                break;
            case 48:
                PassportAccountApi.getInstance().setModifyPwdCall(ModifyPwdCall.create(6));
                switchPage(UiId.MODIFY_PWD_ENTRANCE.ordinal());
                break;
            case 49:
                Bundle b = new Bundle();
                // The session uuid is sent under "phoneNumber", with the password-login state as
                // "phoneEncrypt".
                b.putString("phoneNumber", UserSession.getInstance().getUuid());
                b.putBoolean("phoneEncrypt", UserSession.getInstance().isPwdLogin());
                showPage(UiId.VERIFY_QR_CODE.ordinal(), b);
                break;
            case 52: // Apple登录
                // snsType here is the variable declared in case 6 of this switch; case 58 reuses
                // it by assigning a new SNSType.
                SNSType snsType = new SNSType();
                snsType.config_name = "apple";
                snsType.login_type = 38;
                showPage(UiId.SNSLOGIN.ordinal(), snsType);
                break;
            case 53:
                new XiaomiLoginHandler(PhoneAccountActivity.this).startLogin();
                break;
            case 56:
                // Login without the register flag and without the history check, so
                // checkPhoneAndLogin goes straight to mobile login.
                proceedToLogin(false, false);
                break;
            case 57:
                // Not logged in yet, so this only registers WeakLoginListener; the token path runs
                // later from its onSuccess.
                handleAuthorization(false);
                break;
            case 58:
                snsType = new SNSType();
                snsType.config_name = "wechat";
                snsType.login_type = 29;
                snsType.isQrScanType = true;
                showPage(UiId.SNSLOGIN.ordinal(), snsType);
                break;
            case 61:
                startCode61(false, false, extraBundle);
                break;
            default:
                goToLoginFallback();
                break;
        }
    }

    /**
     * With the toast flag set, showSnsLoginFailToast has already routed, so the method returns.
     * Otherwise the last login way decides: QR login reopens the QR page, a last SNS login opens
     * the SNS re-login page, and anything else runs proceedToLogin with the history check on.
     */
    private void goToLoginFallback() {
        showSnsLoginFailToast();
        if (loginFailedToast) {
            return;
        }

        if ("LoginByQRCodeUI".equals(LoginPingback2.getLastLoginWay())) {
            switchPage(UiId.LOGIN_QR_CODE.ordinal());
        } else if (PasswordVisibilityPrefs.isLastLoginBySns()) {
            switchPage(UiId.LOGIN_RESNS.ordinal());
        } else {
            proceedToLogin(false, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to the handler after the base class, so handler-started flows get their
        // results.
        getAccountHelper().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the click pingback on every call. If mobile login is available it prefetches the phone
     * first; otherwise a phone-register flow opens the REGISTER page and any other goes to SMS or
     * phone login. Example: action 4 on a device without mobile login ends on REGISTER.
     */
    public void proceedToLogin(boolean loginByPhone, boolean needHistoryCheck) {
        PingbackSender.sendClick("psprt_thirdbtn");
        if (LoginPingbackUtils.isMobileLoginAvailable(this)) {
            prefetchPhoneAndProceed(loginByPhone, needHistoryCheck);
        } else if (loginByPhone) {
            switchPage(UiId.REGISTER.ordinal());
        } else {
            goToSmsOrPhoneLogin();
        }
    }

    private void verifyPrivatePermission() {
        // The check runs only inside the app's own package; any Throwable from the module lookup
        // or the call is reported and swallowed, so onStart continues.
        if (!StringUtils2.isAppPackage(this)) {
            LogBuffer.log("AccountBaseActivity", "not iqiyi package ,so not check");
            return;
        }
        try {
            IClientApi dataApi = ModuleManager.getModule("qiyi_client", IClientApi.class);
            dataApi.onVerifyPrivatePermission(this);
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable);
        }
    }

    /**
     * 以 WeakReference 的方式引用 activity 防止泄露
     */
    private static class WeakLoginListener extends LoginCallbackAdapter {
        WeakReference<PhoneAccountActivity> activityRef;

        public WeakLoginListener(PhoneAccountActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * A failed login closes the host if it is still alive.
         */
        @Override
        public void onFail() {
            if (activityRef.get() != null) {
                activityRef.get().finish();
            }
        }

        @Override
        public void onSuccess() {
            // After a successful login this re-enters authorization on the token path, completing
            // the login-then-authorize flow started by intent action 57.
            if (activityRef.get() != null) {
                activityRef.get().handleAuthorization(true);
            }
        }
    }

    /**
     * 处理授权：未登录时先注册登录回调，登录后带 token 跳转授权页
     *
     * @param shouldRelogin 为 true 时直接用 biz_params 中的 token 发起授权
     */
    private void handleAuthorization(boolean shouldRelogin) {
        if (!shouldRelogin) {
            LoginManager.getInstance().setLoginCallback(new PhoneAccountActivity.WeakLoginListener(this));
        } else {
            // The map built from bizParams supplies the token; with no token the activity just
            // finishes.
            Map<String, String> map = JsonUtils.parseToMap(bizParams);
            String pToken = map.get("token");
            String agenttype = map.get("agenttype");
            String Code_type = map.get("Code_type");

            if (StringUtils2.isEmpty(pToken)) {
                LogBuffer.log("AccountBaseActivity", "token for auth is empty, so finish");
                finish();
                return;
            }

            // The call object is stored in LoginManager and also sent as the INTENT_LOGINCALL
            // extra, so the authorization screen can get it from either place.
            AuthorizationCall authCall = new AuthorizationCall();
            authCall.callType = 6;
            authCall.callKey = pToken; // the authorization page reads the token as its call key
            LoginManager.getInstance().setAuthorizationCall(authCall);

            Intent intent = new Intent();
            // The target is named by a class-name string within this app's package rather than by
            // a class reference.
            intent.setClassName(PhoneAccountActivity.this.getPackageName(), "org.velreren.android.video.ui.account.zalvofen.AuthorizationActivity");
            intent.putExtra("INTENT_LOGINCALL", authCall);


            PhoneAccountActivity.this.startActivity(intent);
            // This host closes once the authorization screen has been launched.
            finish();
        }
    }

    @Override
    public void finish() {
        // Every finish, including those inside the routing helpers, notifies the handler first;
        // getAccountHelper creates the handler if none exists yet.
        getAccountHelper().onFinish();
        super.finish();
    }

    /**
     * use for status bar color handle
     *
     * @param pageName
     */
    protected void initSkinStatusBar(String pageName) {
        com.velreren.baselib.immersion.ImmersionHelper.with(this)
                .statusBarView(R.id.status_bar_mask)
                .init();
        // The status bar view and the title bar both switch to the new UI and are registered under
        // pageName; initImmersion with the same name undoes this in onDestroy. Requires initViews
        // to have found the title bar.
        SkinStatusBar statusBar = findViewById(R.id.status_bar_mask);
        statusBar.setNeedNewUI(true);
        skinTitleBar.setNeedNewUI(true);
        SkinManager.getInstance().register(pageName, statusBar);
        SkinManager.getInstance().register(pageName, skinTitleBar);
    }
}
