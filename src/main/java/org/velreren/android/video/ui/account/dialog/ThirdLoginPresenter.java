/*
 * Runs the third-party and one-key login flows for a ThirdLoginView. Each entry point records
 * statistics, shows loading, then calls the passport SDK or the app proxy. Each SDK callback hides
 * loading and forwards its result to one view method. WeChat login passes a series of checks,
 * fetches an auth status, and feeds the returned code into loginByThirdParty with type 29; mobile
 * login gets a token and feeds it into oneKeyLogin. RequestThrottle is global state shared with
 * the rest of the app: WeChat login switches it off before its request, and every terminal
 * callback switches it back on.
 */
package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.PassportLoginModuleHelper;
import com.iqiyi.passportsdk.bean.LoginConfig;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.ThirdLoginView;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLoginHelper;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PingbackContext;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.pui.login.mobile.LoginPingbackUtils;
import com.iqiyi.pui.login.third.ThirdLoginLauncher;

import app.login.thirdparty.RequestThrottle;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.video.module.icommunication.Callback;

public class ThirdLoginPresenter implements ThirdPartyLogin {

    /**
     * The view may be null, so every call on it is guarded; when it is null, callbacks still send
     * pingbacks and update RequestThrottle.
     */
    private ThirdLoginView view;

    public ThirdLoginPresenter(ThirdLoginView view) {
        this.view = view;
    }

    public void reset() {
    }

    public void release(Activity activity) {
    }

    /**
     * Records the failure as the weixin_auth page and reports it. This is used when WeChat gives
     * no usable response or auth code, so the message is generic.
     */
    private void trackWeixinAuth() {
        PingbackContext.getInstance().setPageInfo("Z10002", "Z10002", "weixin_auth");
        LoginPingback.reportLoginFailed("weixin_auth");
    }

    /**
     * Called just before the WeChat status request starts; markWxPending undoes it when the flow
     * ends.
     */
    private void clearWxPending() {
        RequestThrottle.setEnabled(false);
    }

    /**
     * Every terminal outcome of loginByThirdParty and of the WeChat status request ends here, for
     * all login types, not only WeChat.
     */
    private void markWxPending() {
        RequestThrottle.setEnabled(true);
    }

    /**
     * Maps a WeChat error code to a localized message. Empty input returns null, and onFail then
     * keeps its generic text. For example, "-6" maps to the package-signature error string, and
     * any unlisted code such as "-3" maps to psdk_auth_exc.
     */
    private String getWxErrorMessage(String code) {
        if (StringUtils2.isEmpty(code)) {
            return null;
        }
        switch (code) {
            case "-2":
                return AppContext.getContext().getString(R.string.psdk_auth_canc);
            case "-4":
                return AppContext.getContext().getString(R.string.psdk_auth_err);
            case "-6":
                return AppContext.getContext().getString(R.string.psdk_auth_package_sign_err);
            default:
                return AppContext.getContext().getString(R.string.psdk_auth_exc);
        }
    }

    /**
     * Closes the host activity only when a user is already logged in. A not-logged-in user stays
     * on the screen after a refused or failed attempt.
     */
    private void finishIfLoggedIn(Activity activity) {
        if (activity != null && LoginManager.getInstance().isLoggedIn()) {
            activity.finish();
        }
    }

    /**
     * Delegates to the app proxy so that fragment can receive results from logins the proxy
     * handles.
     */
    public void bindFragment(Fragment fragment) {
        AppContext.getInstance().getAppProxy().bindFragment(fragment);
    }

    /**
     * Must be called from the host's onActivityResult so that logins launched through the proxy
     * can finish.
     */
    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        AppContext.getInstance().getAppProxy().forwardActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void loginByMobile(Context context) {
        if (view != null) {
            view.showLoading();
        }
        LoginPingback.startStatistics("TpMobileAuth", PsdkNetUtils.getNetworkType());
        LoginPingback2.recordEvent("login_last_by_mobile");
        // Success and failure both lead to oneKeyLogin. On failure the token is empty, so the
        // availability check there decides what the view is told.
        LoginPingbackUtils.requestMobileLogin(context, new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                oneKeyLogin(result);
            }

            @Override
            public void onFail(Object error) {
                oneKeyLogin("");
            }
        });
    }
    
    /**
     * 闪登验证
     */
    public void oneKeyLogin(final String token) {
        // The last login type is recorded before the token is checked, so it is set even when the
        // token is rejected.
        LoginManager.getInstance().setLastLoginType("one_key_auth");
        if (PsdkNetUtils.isOneKeyAvailable(token)) {
            ThirdPartyLoginHelper.oneKeyLogin(token, new AccountCallback() {
                @Override
                public void onSuccess() {
                    // Login type 3 after success is reported as a registration; any other value is
                    // reported as a login.
                    if (LoginManager.getInstance().getLoginType() == 3) {
                        PingbackSender.send("quick_regok");
                    } else {
                        PingbackSender.send("quick_logok");
                    }
                    if (view != null) {
                        view.hideLoading();
                        view.onLoginSucceeded(15);
                    }
                }

                @Override
                public void onFailure(String code, String error) {
                    // P01118 goes to the verify-failed view, not login-failed, and skips the
                    // one-key failure report.
                    if ("P01118".equals(code)) {
                        if (view != null) {
                            view.hideLoading();
                            view.onVerifyFailed("P01118", "P01118");
                        }
                    } else if ("P01119".equals(code)) {
                        // 用同一token重新验证
                        oneKeyLogin(token);
                    } else {
                        if (view != null) {
                            view.hideLoading();
                            view.onLoginFailed(15, code, error);
                        }
                        LoginPingbackUtils.reportOneKeyFailed();
                    }
                }

                @Override
                public void onFailure() {
                    // A failure with no details is handled like a coded failure with empty code
                    // and message, so it takes the generic branch.
                    onFailure("", "");
                }
            });
        } else {
            // The view update is posted to StringUtils2.mainHandler instead of being called in
            // place, while the pingback below is sent at once.
            StringUtils2.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.hideLoading();
                        view.onLoginFailed(15, "", "");
                    }
                }
            });
            LoginPingback.reportVerifyFailed("", "one_key_auth", "one_key_auth");
        }
    }

    @Override
    public void loginByThirdParty(final int loginType, String token, String openId, String authCode, String mAccessToken) {
        // Types 29, 4 and 2 are the ones recorded by the WeChat, QQ and Sina entry points. The
        // broadcast goes out before the login request, whatever its result.
        if (loginType == 29 || loginType == 4 || loginType == 2) {
            Intent intent = new Intent("BROAD_CAST_LOGIN_CALLBACK_FOR_MINI_PROGRAM");
            intent.putExtra("KEY_LOGIN_TYPE", String.valueOf(loginType));
            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
        }
        // The empty string passed after the access token is a fixed argument for every login type.
        ThirdPartyLoginHelper.loginWithParams(loginType, token, openId, authCode, mAccessToken, "", new ThirdPartyCallback() {
            @Override
            public void onLoading() {
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onFail() {
                if (view != null) {
                    view.hideLoading();
                    view.showRetryDialog();
                }

                markWxPending();
            }

            @Override
            public void onTimeout() {
                if (view != null) {
                    view.hideLoading();
                    view.showReauthDialog();
                }

                markWxPending();
            }

            @Override
            public void onNetError() {
                if (view != null) {
                    view.hideLoading();
                    view.showAuthError();
                }

                markWxPending();
            }

            @Override
            public void onSuccess() {
                if (view != null) {
                    view.hideLoading();
                    view.onLoginSucceeded(loginType);
                }

                markWxPending();
            }

            @Override
            public void onLoginError(String code, String msg) {
                if (view != null) {
                    view.hideLoading();
                    view.onLoginFailed(loginType, code, msg);
                }

                markWxPending();
            }

            @Override
            public void onRedirectError(String code, String msg) {
                // A redirect error is shown the same way as a login error, including the throttle
                // reset.
                onLoginError(code, msg);
            }

            @Override
            public void onNeedVerify(String code, String msg) {
                if (view != null) {
                    view.hideLoading();
                    view.onNeedVerify(code, msg);
                }

                markWxPending();
            }

            @Override
            public void onVerifyFailed(String code, String error) {
                if (view != null) {
                    view.hideLoading();
                    view.onVerifyFailed(code, error);
                }

                markWxPending();
            }

            @Override
            public void onProtectFailed(String error) {
                if (view != null) {
                    view.hideLoading();
                    view.onProtectFailed(error);
                }

                markWxPending();
            }
        });
    }

    @Override
    public void doQQLogin(Context context) {
        // Records type 4, the same value loginByThirdParty broadcasts for.
        LoginPingback2.recordEvent(String.valueOf(4));
        LoginPingback.startStatistics("TpDoQq", "pqq");
        if (view != null) {
            view.showLoading();
        }

        // The local launcher and the app proxy both receive the view and this presenter as the
        // ThirdPartyLogin to work with.
        if (PassportHelper.isQqLoginAvailable()) {
            // 使用本地方式QQ授权登录
            LogBuffer.log("ThirdLoginPresenter-->", "doQQSdkLogin with local");
            ThirdLoginLauncher launcher = new ThirdLoginLauncher();
            launcher.launchQQLogin(context, view, this);
        } else {
            // 通过代理方式登录
            LogBuffer.log("ThirdLoginPresenter-->", "doQQSdkLogin with plugin");
            AppContext.getInstance().getAppProxy().qqLogin(context, view, this);
        }
    }

    @Override
    public void doWeixinLogin(Activity activity) {
        LogBuffer.log("ThirdLoginPresenter-->", "doWeixinLogin start");
        // The first check that fails ends the attempt, in this order: throttle, network, installed
        // app, block config. The first three end it without a dialog.
        if (!RequestThrottle.shouldAllowRequest()) {
            LogBuffer.log("ThirdLoginPresenter-->", "not back from wechat or duration is < 8s ,so return");
            finishIfLoggedIn(activity);
            return;
        }

        if (PsdkNetUtils.getNetworkInfo(activity) == null) {
            ToastUtils2.showToastRes(activity, R.string.psdk_toast_account_vip_net_failure);
            finishIfLoggedIn(activity);
            return;
        }

        if (!StringUtils2.isWeChatInstalled(activity)) {
            ToastUtils2.showToastRes(activity, R.string.psdk_weixin_dialog_msg_no_weixin_app);
            finishIfLoggedIn(activity);
            return;
        }

        // A true result means login may go ahead. Block types 1 and 2 have already shown their
        // notice and return false.
        if (checkWxLoginBlocked(activity, activity.getString(R.string.psdk_wechat_cant_login))) {
            // Switched off only once all checks pass, so a refused attempt leaves the throttle as
            // it was.
            clearWxPending();

            // 统计一下loginType
            LoginPingback2.recordEvent(String.valueOf(29));
            LoginPingback.startStatistics("DoWx", "pwechat");
            if (view != null) {
                view.showLoading();
            }
            PassportLoginModuleHelper.requestStatusB(new Callback<String>() {
                @Override
                public void onSuccess(String data) {
                    // Every path below hides loading first, because the view showed it before the
                    // request.
                    LogBuffer.log("ThirdLoginPresenter-->", String.valueOf(data));
                    if (view != null) {
                        view.hideLoading();
                    }
                    if (StringUtils2.isEmpty(data)) {
                        // Calls this callback's own onFail, which shows the generic WeChat failure
                        // toast and re-enables the throttle, and then records the auth failure.
                        onFail(null);
                        trackWeixinAuth();
                        return;
                    }

                    try {
                        JSONObject dataObj = new JSONObject(data);
                        String errorCode = JsonUtils.getString(dataObj, "wx_error_code");
                        String errorMessage = JsonUtils.getString(dataObj, "wx_error_msg");
                        PingbackContext.getInstance().setPageInfo(errorCode, errorMessage, "weixin_auth");
                        // Only "0" continues. Codes "-2" and "-4" are reported as cancellations
                        // and all other codes as failures. For example, "-4" is reported as a
                        // cancel, but its toast text is psdk_auth_err.
                        if (!"0".equals(errorCode)) {
                            if ("-2".equals(errorCode) || "-4".equals(errorCode)) {
                                LoginPingback.reportLoginCancel("weixin_auth");
                            } else {
                                LoginPingback.reportLoginFailed("weixin_auth");
                            }
                            onFail(getWxErrorMessage(errorCode));
                            return;
                        }

                        ToastUtils2.showToastRes(activity, R.string.psdk_auth_ok);

                        // 调三方登录
                        String wxAuthCode = JsonUtils.getString(dataObj, "code");
                        if (StringUtils2.isEmpty(wxAuthCode)) {
                            onFail(null);
                            trackWeixinAuth();
                            return;
                        }
                        // No markWxPending call is made on this path. The loginByThirdParty
                        // callbacks re-enable the throttle when that login ends.
                        loginByThirdParty(29, "", "", wxAuthCode, "");
                    } catch (JSONException e) {
                        // Malformed JSON is reported and treated like an empty response.
                        ErrorReporter.report(e);
                        onFail(null);
                        trackWeixinAuth();
                    }
                }

                @Override
                public void onFail(Object error) {
                    if (view != null) {
                        view.hideLoading();
                    }
                    // Builds the default text by placing the WeChat title into the generic SNS
                    // failure string. A non-empty String error, such as one from
                    // getWxErrorMessage, replaces it; null or any other type keeps it.
                    String errorMsg = activity.getString(R.string.psdk_sns_login_fail, activity.getString(R.string.psdk_sns_title_weixin));
                    if (error instanceof String) {
                        String strMsg = (String) error;
                        if (!StringUtils2.isEmpty(strMsg)) {
                            errorMsg = strMsg;
                        }
                    }
                    ToastUtils2.showToast(activity, errorMsg);
                    finishIfLoggedIn(activity);
                    markWxPending();
                }
            });
        } else {
            // The block notice has already been shown inside checkWxLoginBlocked, so this branch
            // only closes the activity or logs.
            finishIfLoggedIn(activity);
            LogBuffer.log("ThirdLoginPresenter-->", "checkWxSdkLogin, cant login");
        }
    }

    /**
     * 检测是否有登录权限
     *
     * @param activity 上下文
     * @param toast    弹窗和吐司提示内容
     */
    private boolean checkWxLoginBlocked(final Activity activity, String toast) {
        // With no block info, or any type other than 1 or 2, the method returns true and login
        // proceeds. Non-empty server text replaces the caller's default message.
        LoginConfig.LoginBlockInfo blockInfo = LoginManager.getInstance().getConfig().blockInfo;
        if (blockInfo != null) {
            String text = blockInfo.text;
            if (!TextUtils.isEmpty(text)) {
                toast = text;
            }
            int type = blockInfo.type;
            if (type == 2) {
                // Type 2 shows a dialog. The activity is checked for finishing only when the
                // dialog is dismissed, not at once.
                AppContext.DialogHelper.showDialog(activity, toast, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finishIfLoggedIn(activity);
                    }
                });
                return false;
            }

            if (type == 1) {
                // Type 1 shows only a toast and checks for finishing right away.
                ToastUtils2.showToast(activity, toast);
                finishIfLoggedIn(activity);
                return false;
            }

            return true;
        } else {
            return true;
        }
    }

    @Override
    public void doSinaLogin(Context context) {
        // Records type 2, one of the three types loginByThirdParty broadcasts for.
        LoginPingback2.recordEvent(String.valueOf(2));
        LoginPingback.startStatistics("TpDoSina", "psina");
        if (view != null) {
            view.showLoading();
        }

        if (PassportHelper.isWechatLoginAvailable()) {
            LogBuffer.log("ThirdLoginPresenter-->", "doSinaWeiboSdkLogin with local");
            ThirdLoginLauncher launcher = new ThirdLoginLauncher();
            launcher.launchWeiboLogin(context, view, this);
        } else {
            // 通过代理方式登录
            LogBuffer.log("ThirdLoginPresenter-->", "doSinaWeiboSdkLogin with plugin");
            // In the proxy path, the proxy receives both the view and this presenter.
            AppContext.getInstance().getAppProxy().sinaLogin(context, view, this);
        }
    }
}
