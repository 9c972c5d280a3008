/*
 * Gathers static helpers that account screens call for login work: checking whether social logins
 * are set up, describing the last login for a quick-login screen, sending the WeChat authorization
 * request, opening web and verification pages, and showing log-off, new-device and
 * login-protection dialogs. Methods keep no state of their own and read shared singletons such as
 * PassportConfigHolder, LoginManager, PassportPrefs and AppContext. getLastLoginInfo relies on
 * getLastLoginType to turn the stored last-login value into an action code. Both login dialogs
 * close through finishActivityIfNeeded, so LoginManager's finish-on-close flag decides whether the
 * screen ends.
 */
package org.velreren.android.video.ui.account.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import passport.ui.common.util.DialogUtils;

import app.login.dialog.ConfirmDialog;

import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.login.LoginCallbackAdapter;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.psdk.base.PassportConfigHolder;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.session.UserSession;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;
import org.velreren.basecore.imageloader.ImageLoaderManager;
import org.velreren.basecore.widget.alert.AlertImageUrls;
import org.velreren.basecore.widget.alert.QuestionAlertDialog;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

public class PassportHelper extends DialogUtils {

    /**
     * Prefix for every log line written through LogBuffer and PassportLog in this class.
     */
    private static final String TAG = "PassportHelper--> ";

    /**
     * 跳转到系统浏览器打开
     */
    public static void openSystemWebview(String url) {
        // Starts from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set:
        // starting an activity outside an Activity context needs it. Any exception while building
        // or starting the intent is only logged, so the caller gets no signal when nothing opens.
        try {
            Context cxt = AppContext.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cxt.startActivity(intent);
        } catch (Exception e) {
            LogBuffer.logFormat(TAG, "jump2SysWebview:%s", e.getMessage());
        }
    }

    /**
     * In the main app package the config flag alone decides. Elsewhere the flag must be on and the
     * configured app id must differ from the placeholder.
     */
    public static boolean isWechatLoginAvailable() {
        boolean weixinSupported = PassportConfigHolder.getInstance().getConfig().snsLoginEnabled;
        if (StringUtils2.isAppPackage(AppContext.getContext())) {
            return weixinSupported;
        }
        if (!weixinSupported) {
            return false;
        }
        // a config with the default app id leaves this login off
        if ("YOUR_WEIXIN_APP_ID".equals(PassportConfigHolder.getInstance().getConfig().weixinAppId)) {
            return false;
        }
        return true;
    }

    public static boolean isSnsSupported(Context context) {
        return false;
    }

    /**
     * Follows the same rule as isWechatLoginAvailable but checks the QQ app id. Both methods read
     * the same snsLoginEnabled flag, so turning that flag off disables both.
     */
    public static boolean isQqLoginAvailable() {
        boolean qqSupported = PassportConfigHolder.getInstance().getConfig().snsLoginEnabled;
        if (StringUtils2.isAppPackage(AppContext.getContext())) {
            return qqSupported;
        }
        if (!qqSupported) {
            return false;
        }
        // a config with the default app id leaves this login off
        if ("YOUR_QQ_APP_ID".equals(PassportConfigHolder.getInstance().getConfig().qqAppId)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when it actually started navigation. This lets showLogOffDialog stop its
     * own flow while youth mode is active.
     */
    public static boolean jumpToYouthPage() {
        if (!canOpenYouthPage()) {
            return false;
        }

        PassportLog.log(TAG, "jump to youth page");
        QYIntent qyIntent = new QYIntent("iqiyi://router/youth_model_keep");
        qyIntent.withParams("type", 3);
        ActivityRouter.getInstance().start(AppContext.getContext(), qyIntent);
        return true;
    }

    /**
     * Afterwards the account API holds no login, bind, verify or upgrade listener, and
     * LoginManager holds no account info.
     */
    public static void resetLoginListeners() {
        PassportAccountApi.getInstance().setLoginListener(null);
        PassportAccountApi.getInstance().setBindListener(null);
        PassportAccountApi.getInstance().setVerifyListener(null);
        PassportAccountApi.getInstance().setUpgradeListener(null);
        LoginManager.getInstance().setAccountInfo((AccountInfo) null);
    }

    /**
     * Maps the stored last-login value to an action code. 29 becomes 27 only when WeChat is
     * installed, and 4 becomes 28 only when QQ login is available. The finger marker string
     * becomes 35. Everything else falls back to 10, including a numeric value that fails to parse.
     * For example, a stored "29" on a device without WeChat yields 10.
     */
    private static int getLastLoginType() {
        String lastLoginType = LoginPingback2.getLastLoginType();
        // Only values flagged as numeric are parsed; any other value is compared against the
        // fingerprint marker instead.
        if (LoginPingback2.isLastLoginTypeNumeric()) {
            try {
                int loginType = Integer.parseInt(lastLoginType);
                if (loginType == 29 && StringUtils2.isWeChatInstalled(AppContext.getContext())) {
                    return 27;
                }
                if (loginType == 4 && isQqLoginAvailable()) {
                    return 28;
                }
            } catch (NumberFormatException e) {
                PassportLog.log(TAG, e.getMessage());
            }
        } else if ("login_last_by_finger".equals(lastLoginType)) {
            return 35;
        }
        return 10;
    }

    /**
     * loginAction and loginName always agree, because the name is picked by switching on the same
     * code. If a put throws JSONException, the partly filled object is still returned rather than
     * null.
     */
    public static JSONObject getLastLoginInfo() {
        JSONObject ret = new JSONObject();
        try {
            String loginName;
            int loginType = getLastLoginType();
            switch (loginType) {
                case 27:
                    loginName = AppContext.getContext().getString(R.string.psdk_resns_wx);
                    break;
                case 28:
                    loginName = AppContext.getContext().getString(R.string.psdk_resns_qq);
                    break;
                case 35:
                    loginName = AppContext.getContext().getString(R.string.psdk_login_by_finger);
                    break;
                case 10:
                default:
                    loginName = AppContext.getContext().getString(R.string.psdk_login_by_sms);
                    break;
            }
            UserInfo userInfo = AppContext.getUserInfo();
            // phone is built by the inherited formatPhone from the stored area code and number.
            String phone = formatPhone(userInfo.getAreaCode(), userInfo.getUserPhoneNum());

            ret.put("isVip", PassportPrefs.getLastLoginIsVip());
            ret.put("userId", PassportPrefs.getLatestLoginUserId());
            ret.put("userName", userInfo.getUserAccount());
            ret.put("loginAction", loginType);
            ret.put("loginName", loginName);
            ret.put("phone", phone);
        } catch (JSONException e) {
            LogBuffer.log(TAG, " getLastLoginInfo json exception");
        }
        return ret;
    }

    /**
     * Login types 7, 17 and 30 always report not bound. For any other type, a bind_type of "1" or
     * "2" in the last login response counts as bound, and any other value, including null, does
     * not.
     */
    public static boolean isSnsBound() {
        int loginType = LoginManager.getInstance().getLoginType();
        if (loginType == 7 || LoginManager.getInstance().getLoginType() == 17
                || LoginManager.getInstance().getLoginType() == 30) {
            return false;
        }
        String bindType = AppContext.getUserInfo().getLoginResponse().bind_type;
        return "1".equals(bindType) || "2".equals(bindType);
    }

    public static boolean isFingerprintEnabled() {
        return PassportPrefs.getFingerLoginEnable();
    }

    public static boolean isAccountOnline() {
        // Online only when the stored state equals 1; every other value reads as offline.
        return (PassportPrefs.getOnlineState(AppContext.getContext()) == 1);
    }

    private static boolean canOpenYouthPage() {
        return PassportPrefs.isYouthModeActive();
    }

    public static void sendTransitionAction() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "transition");
        AppContext.getRouter().saveState(bundle);
    }

    /**
     * Notifies only when a helper is pending and the user is still logged out. The helper is then
     * cleared, so a second call does nothing until a new helper is set.
     */
    public static void dismissPendingLogin() {
        LoginCallbackAdapter notifier = UserSession.getInstance().getLoginHelper();
        if (notifier != null && !AppContext.isLoggedIn()) {
            notifier.onDismiss();
            UserSession.getInstance().setLoginHelper((LoginCallbackAdapter) null);
        }
    }

    /**
     * Maps a login type to its title string. Any type not listed, such as 0, falls back to the
     * same title as type 1.
     */
    public static int getSnsTitleRes(int loginType) {
        if (loginType == 22) {
            return R.string.psdk_sns_title_huawei;
        } else if (loginType == 28) {
            return R.string.psdk_sns_title_facebook;
        } else if (loginType == 2) {
            return R.string.psdk_sns_title_weibo;
        } else if (loginType == 5) {
            return R.string.psdk_sns_title_zfb;
        } else if (loginType == 4) {
            return R.string.psdk_sns_title_qq;
        } else if (loginType == 30) {
            return R.string.psdk_sns_title_xiaomi;
        } else if (loginType == 1) {
            return R.string.psdk_sns_title_baidu;
        } else if (loginType == 32) {
            return R.string.psdk_sns_title_google;
        } else if (loginType == 15) {
            return R.string.psdk_once_login;
        } else if (loginType == 38) {
            return R.string.psdk_sns_title_apple;
        } else if (loginType == 29) {
            return R.string.psdk_sns_title_weixin;
        } else {
            return R.string.psdk_sns_title_baidu;
        }
    }

    /**
     * Registers the configured app id with the WeChat API, then shows a toast and returns false
     * when WeChat is missing or its supported API level is below the required minimum. Otherwise
     * it sends an authorization request for the user-info scope. The return value is sendReq's
     * result, meaning the request was handed off, not the outcome of the login itself.
     */
    private static boolean sendWeixinAuth(Context context) {
        String appId = PassportConfigHolder.getInstance().getConfig().weixinAppId;
        IWXAPI mWXApi = WXAPIFactory.createWXAPI(context, appId, true);
        mWXApi.registerApp(appId);
        if (!mWXApi.isWXAppInstalled()) {
            ToastUtils2.showToastRes(context, R.string.psdk_weixin_dialog_msg_no_weixin_app);
            return false;
        } else if (mWXApi.getWXAppSupportAPI() < 620823552) {
            ToastUtils2.showToastRes(context, R.string.psdk_weixin_dialog_msg_weixin_not_support);
            return false;
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "iqiyi";
            return mWXApi.sendReq(req);
        }
    }

    public static void openModifyPhone(Context context) {
        // The verify-phone page is wrapped by buildUserUrl, so the web view opens it carrying the
        // current auth cookie, or a logout flag when there is none.
        String h5 = buildUserUrl("https://m.videoapp.example/m5/security/verifyPhone.html?isHideNav=1&f=CHANGEPHONE");
        PWebViewActivity.launchWithTitle(context, h5, context.getString(R.string.psdk_modify_phone_num_title));
    }

    public static boolean loginWithWeixin() {
        return sendWeixinAuth(AppContext.getContext());
    }

    /**
     * Starts the verification activity by class name from the application context, which is why
     * NEW_TASK is added. which and msg travel as intent extras.
     */
    public static void startVerificationActivity(int which, String msg) {
        Context context = AppContext.getContext();
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), "org.velreren.android.video.ui.account.dialog.VerificationPhoneActivity");
        intent.putExtra("which", which);
        intent.putExtra("msg", msg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Picks the protocol text for the quick-login carrier. Operators 2 and 3 have their own
     * strings, and any other value uses the default string.
     */
    public static String getProtocolText(Activity context) {
        String cmccText;
        if (LoginManager.getInstance().getQuickLoginOperator() == 2) {
            cmccText = context.getString(R.string.psdk_default_protocol_witi_cucc_single_front);
        } else if (LoginManager.getInstance().getQuickLoginOperator() == 3) {
            cmccText = context.getString(R.string.psdk_default_protocol_witi_ctcc_single_front);
        } else {
            cmccText = context.getString(R.string.psdk_default_protocol_witi_cmcc_single_front);
        }
        return cmccText;
    }

    public static void setProtocolText(Activity context, TextView protocolTv) {
        String text = getProtocolText(context);
        String themeColor = AppContext.getAppConfig().getPrimaryColor();
        // The link colour is the app's primary colour when one is set, otherwise the theme's link
        // colour. Color.parseColor throws IllegalArgumentException if the chosen string is not a
        // valid colour.
        StringUtils2.setHtmlText(protocolTv, text, Color.parseColor((TextUtils.isEmpty(themeColor) ? ThemeManager.getInstance().getTheme().linkTextColor : themeColor)));
    }

    /**
     * Youth mode takes priority: if jumpToYouthPage navigated, no dialog appears. A non-Activity
     * context or a dead activity also returns silently, and the listener is never called.
     */
    public static void showLogOffDialog(Context context, final Callback listener) {
        if (jumpToYouthPage()) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }

        final Activity activity = (Activity) context;
        if (!StringUtils2.isActivityAlive(activity)) {
            return;
        }

        final QuestionAlertDialog dialog = (QuestionAlertDialog) new QuestionAlertDialog.QuestionAlertBuilder(activity)
                .setMessage(R.string.psdk_log_off_alert_msgnew)
                .setCancelable(false)
                .setPositiveButton(R.string.psdk_log_off_l, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only confirmation reaches the listener, with a null result. Cancelling
                        // just dismisses, so the caller is not told.
                        if (null != listener) {
                            listener.onSuccess(null);
                        }
                    }
                })
                .setNegativeButton(R.string.psdk_log_off_alert_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // After showing, the message text is set to 15dp. The icon URL travels only in the view
        // tag set just before loadView is called.
        dialog.show();
        dialog.getMessageView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        ImageView bottom = dialog.getIconImage();
        bottom.setTag(AlertImageUrls.getBottomImageUrl(context));
        ImageLoaderManager.loadView(bottom);
    }

    /**
     * Finishes only when LoginManager asks for finish-on-close; a null activity is ignored.
     */
    private static void finishActivityIfNeeded(final PBActivity activity) {
        if (LoginManager.getInstance().isFinishOnClose() && activity != null) {
            activity.finish();
        }
    }

    private static String buildUserUrl(String redirectUrl) {
        StringBuilder builder = new StringBuilder("https://m.videoapp.example/user.html?from=videoapp");
        String authcookie = PassportAccountInfo.getAuthcookie();
        if (!TextUtils.isEmpty(authcookie)) {
            builder.append("&overwrite=1&authcookie=").append(authcookie);
        } else {
            builder.append("&logout=1");
        }
        return builder.append("&redirect_url=").append(URLEncoder.encode(redirectUrl)).toString();
    }

    /**
     * Closes any dialogs already open on the activity, then shows a two-button confirm. When
     * deviceTag is empty, both pingbacks use "onLoginNewDevice".
     */
    public static void showNewDeviceDialog(final PBActivity activity, String deviceTag) {
        if (!StringUtils2.isActivityAlive(activity)) {
            return;
        }

        final String tag = StringUtils2.isEmpty(deviceTag) ?
                "onLoginNewDevice" : deviceTag;
        String message = activity.getString(R.string.psdk_new_device_tips);
        DialogUtils.dismissDialogs(activity);
        ConfirmDialog.showMessageDialog(activity, message, activity.getString(R.string.psdk_close),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginPingback.reportLoginCancel(tag);
                        finishActivityIfNeeded(activity);
                    }
                },
                activity.getString(R.string.psdk_login_by_sms),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginPingback.clickSmsLogin(tag);
                        // The SMS button forwards LoginManager's phone number and area code,
                        // marked for encryption, to action 6104 on the activity.
                        String phoneNumber = LoginManager.getInstance().getPhoneNumber();
                        String areaCode = LoginManager.getInstance().getAreaCode();
                        Bundle bundle = new Bundle();
                        bundle.putString("phoneNumber", phoneNumber);
                        bundle.putString("areaCode", areaCode);
                        bundle.putBoolean("phone_need_encrypt", true);
                        activity.dispatchAction(6104, false, false, bundle);
                    }
                });
    }

    /**
     * Follows the same two-button shape as showNewDeviceDialog, with the pingback tag taken from
     * errTag or "onLoginProtect". Here the close button finishes the activity before reporting the
     * cancel.
     */
    public static void showLoginProtectDialog(final PBActivity activity, String dialogTag, String errTag) {
        if (!StringUtils2.isActivityAlive(activity)) {
            return;
        }

        final String tag = StringUtils2.isEmpty(errTag) ?
                "onLoginProtect" : errTag;
        DialogUtils.dismissDialogs(activity);
        ConfirmDialog.showMessageDialog(activity, activity.getString(R.string.psdk_login_protect_tips), activity.getString(R.string.psdk_close),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PassportHelper.finishActivityIfNeeded(activity);
                        LoginPingback.reportLoginCancel(tag);
                    }
                },
                activity.getString(R.string.psdk_login_by_sms),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginPingback.clickSmsLogin(tag);
                        // Dispatches 6104 with a null bundle, so no phone data is passed, unlike
                        // the new-device dialog.
                        activity.dispatchAction(6104, false, false, null);
                    }
                });
    }
}
