/*
 * Base for account pages that adds login and register navigation, pingback reporting and an
 * over-limit dialog on top of BasePageFragment. The page's reporting name is resolved through a
 * chain of overridable getters that ends at the simple class name, and every pingback here goes
 * through getPingbackRpage. The navigation, dialog and feature methods use the activity field
 * bound in onAttach. jumpToLoginPage and initRegisterButton also cast it to PhoneAccountActivity,
 * so the host must be that type.
 */
package com.iqiyi.pui.base;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.pui.login.mobile.LoginPingbackUtils;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.base.PUIPageActivity;

import passport.ui.dialog.PassportDialogs;
import passport.ui.common.util.DialogUtils;
import passport.ui.dialog2.ViewUtils2;

public abstract class AbstractPageFragment extends BasePageFragment {
    protected View contentView = null;

    // The pages name their rpage in several ways (page name, tag, statistics key); each falls
    // back on the next, so a page that gives any one of them reports under it.
    protected String getPageRpage() {
        return getPageName();
    }

    /**
     * End of the chain. A page that overrides none of these getters reports its simple class name
     * everywhere. A link overridden to call a later link, for example getPageRpage returning
     * getStatisticsKey, would recurse without end.
     */
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    protected String getPageTag() {
        return getPageRpage();
    }

    protected String getStatisticsKey() {
        return getPageTag();
    }

    public void jumpToLoginPage() {
        // Throws ClassCastException unless the host is a PhoneAccountActivity.
        PUIPageActivity accountActivity = (PhoneAccountActivity) activity;
        // A login UI named "LoginByMobileUI" always leads to the SMS page. Otherwise the mobile
        // page is chosen only when LoginPingbackUtils reports it enabled.
        if ("LoginByMobileUI".equals(LoginManager.getInstance().getLoginUiName())) {
            accountActivity.switchPage(UiId.LOGIN_SMS.ordinal());
            return;
        }
        if (LoginPingbackUtils.isMobileLoginEnabled(activity)) {
            accountActivity.switchPage(UiId.LOGIN_MOBILE.ordinal());
        } else {
            accountActivity.switchPage(UiId.LOGIN_SMS.ordinal());
        }
    }

    /**
     * The name used by every pingback in this class; it follows the same getter chain through
     * getStatisticsKey.
     */
    protected String getPingbackRpage() {
        return getStatisticsKey();
    }

    public String getRpage() {
        return getPageRpage();
    }

    @Override
    public boolean dispatchKeyEvent(int keyCode, KeyEvent keyEvent) {
        // Back sends a click and a login-cancel report before the base handling runs. Both fire
        // even when the page then does not consume the key, since PageFragment's default returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PingbackSender.sendClick("psprt_back", getPingbackRpage());
            LoginPingback.reportLoginCancel(getPingbackRpage());
        }
        return super.dispatchKeyEvent(keyCode, keyEvent);
    }

    // 显示注册按钮，点击后跳转到注册页
    protected void initRegisterButton() {
        // Uses the host's right-hand text view as the button. A click hides the keyboard and then
        // shows the register page with no arguments.
        final PhoneAccountActivity phoneActivity = (PhoneAccountActivity) activity;
        TextView registerButton = phoneActivity.getRightTextView();
        registerButton.setVisibility(View.VISIBLE);
        registerButton.setText(R.string.psdk_phone_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.hideKeyboard(phoneActivity);
                phoneActivity.showPage(UiId.REGISTER.ordinal(), null);
            }
        });
    }

    // 页面显示并发送Pingback
    protected void showPageAndReport() {
        // Applies ViewUtils2 to the host activity, then sends the show pingback under the page's
        // pingback name.
        ViewUtils2.applyAll(activity);
        PingbackSender.sendShow(getPingbackRpage());
    }

    /**
     * The answer comes entirely from the host's isKnownCode.
     */
    protected boolean isFeatureEnabled(int featureFlag) {
        return activity.isKnownCode(featureFlag);
    }

    // 超出次数限制的对话框
    protected void showLimitDialog(final String uname, final String areaCode, final int captchaType,
                                   String text) {
        // Non-quit form: the left button only cancels and leaves the activity open.
        showLimitDialogCancelable(false, uname, areaCode, captchaType, text);
    }

    protected void showLimitDialogCancelable(final boolean quitMode,
                                             final String uname, final String areaCode,
                                             final int captchaType, String text) {
        // This shorter form passes no login or relogin requirement and an empty agent type.
        showLimitDialogFull(quitMode, false, false, "", uname, areaCode, captchaType, text);
    }

    protected void showLimitDialogFull(final boolean quitMode, final boolean needLogin,
                                       final boolean needRelogin, final String agentType,
                                       final String uname, final String areaCode,
                                       final int captchaType, String text) {
        // Does nothing when StringUtils2 reports the activity not alive; the getString calls below
        // need a live host.
        if (!StringUtils2.isActivityAlive(activity)) return;
        if (StringUtils2.isEmpty(text)) {
            text = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_over_limit_tips);
        }
        // quitMode picks the quit label here and also makes the left button finish the activity.
        String leftText = quitMode ? activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_quit) :
                activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_btn_cancel);
        String rightText = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_btn_use_up);
        // The dialog's show report uses a fixed name rather than the page's own rpage.
        PingbackSender.sendShow("sxdx_dxsx");
        ((PassportDialogs) null).showConfirmDialog(activity, null,
                text, leftText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PingbackSender.sendBlockClick("psprt_P00174_1/2", getPingbackRpage());
                        PingbackSender.sendClick("sxdx_dxsx_qx", "sxdx_dxsx");
                        LoginPingback.reportLoginCancel(getPingbackRpage());
                        if (quitMode) {
                            activity.finish();
                        }
                    }
                }, rightText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Auto login is turned off before the inspection flow starts with all of
                        // the dialog's arguments.
                        UserSession.getInstance().setAutoLogin(false);
                        activity.startInspectWithArgs(quitMode, needLogin, needRelogin, agentType,
                                uname, areaCode, captchaType);
                        PingbackSender.sendBlockClick("psprt_P00174_2/2", getPingbackRpage());
                        PingbackSender.sendClick("sxdx_dxsx_sxyz", "sxdx_dxsx");
                    }
                }, getPingbackRpage());
    }

    /** The page's name in its statistics; the page tag unless the page names it otherwise. */
    protected String getStatPageName() {
        return getPageTag();
    }
}
