/*
 * Drives a phone verification flow for a PBActivity. initVerify records the phone, area code,
 * email and page action, initialises the verify center, and then branches on the stored account
 * action. Depending on that action it sends an SMS code, opens a verify page, inspects the phone,
 * checks the verify token or runs a callback. Tokens and account info live in the
 * PassportAccountApi and LoginManager singletons, which clearLoginCache resets. Results of verify
 * pages come back through onVerifyResult, keyed by the request codes 100, 101 and 102 that
 * handleLoginStatus used to open them. The two listener fields turn server replies into loading
 * dismissal, pingbacks, dialogs and follow-up pages.
 */
package app.account.phone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.bean.VerifyCenterInitBean;
import com.iqiyi.passportsdk.callback.AuthResultCallback;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.passportsdk.utils.UiMessageUtils;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.config.PsdkLoginFlow;

import passport.ui.dialog.PassportDialogs;
import passport.ui.common.util.DialogUtils;
import app.login.dialog.ConfirmDialog;
import app.login.thirdparty.LoginCodeMapper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

public class SmsVerifyFlow {

    /**
     * Package-private, like email, because VerifyResultHandler reads flow.activity and flow.email
     * directly.
     */
    PBActivity activity;
    String email;
    private String phoneNumber;
    private String areaCode;
    private String pageName;
    private int pageAction;
    /**
     * Passed to openVerifyPage together with the request code; in the shown code it is the
     * entrance fragment, whose onActivityResult hands OK results back to onVerifyResult.
     */
    private Fragment fragment;

    public SmsVerifyFlow(PBActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Reached only from checkListener.onSuccess; dispatches action 6002 carrying the email, the
     * inspect flag and the page action.
     */
    private void launchEmailVerify() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putString("email", getEmail());
        bundle.putInt("page_action_vcode", getPageAction());
        activity.dispatchAction(6002, true, false, bundle);
    }

    /**
     * Reached only from handleLoginStatus action 4; unlike the other two launches it resets
     * LoginManager's inspect flag to false before dispatching action 6004 with phone and area
     * code.
     */
    private void launchPhoneInspect() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", getPhoneNumber());
        bundle.putString("areaCode", getAreaCode());
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", getPageAction());
        LoginManager.getInstance().setInspectFlag(false);
        activity.dispatchAction(6004, true, false, bundle);
    }

    /**
     * Reached only after an SMS code was sent successfully in vcodeListener.onSuccess; dispatches
     * action 6003 with phone, area code and page action.
     */
    private void launchPhoneVerify() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", getPhoneNumber());
        bundle.putString("areaCode", getAreaCode());
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", getPageAction());
        activity.dispatchAction(6003, true, false, bundle);
    }

    /**
     * 返回被验证手机号码
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPageName() {
        return pageName;
    }

    /**
     * Handles the reply of checkLoginToken's verifyCenterCode call; every branch dismisses the
     * loading first. Success moves on to email verification, failure sends an error pingback with
     * the code and shows a text dialog, and a network error sends a timeout pingback and a toast.
     */
    private AccountCallback checkListener = new AccountCallback() {

        @Override
        public void onFailed(String code, String message) {
            activity.dismissLoading();
            UiMessageUtils.sendErrorPingback(getPageName(), new String[]{code});
            ConfirmDialog.showTextDialog(activity, message, code, getPageName());
        }

        @Override
        public void onSuccess() {
            activity.dismissLoading();
            launchEmailVerify();
        }

        @Override
        public void onNetworkError() {
            activity.dismissLoading();
            PingbackSender.sendPingback("psprt_timeout", getPageName());
            ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
        }
    };

    /**
     * Handles the reply of sendSmsCode; each branch dismisses the loading first, and on success
     * the keyboard is hidden before the phone verify page opens.
     */
    private AuthResultCallback vcodeListener =
            new AuthResultCallback() {
                @Override
                public void onSuccess() {
                    activity.dismissLoading();
                    ToastUtils2.showToastRes(activity, R.string.psdk_phone_email_register_vcodesuccess);

                    DialogUtils.hideKeyboard(activity);

                    launchPhoneVerify();
                }

                @Override
                public void onNetworkError() {
                    activity.dismissLoading();
                    ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                }

                @Override
                public void onFailed(String code, String message) {
                    activity.dismissLoading();
                    ConfirmDialog.showTextDialog(activity, message, code, "");
                }

                @Override
                public void onSmsOverLimit(String code, String message) {
                    activity.dismissLoading();
                    // 短信发送次数超上限
                    PingbackSender.sendPingback("psprt_P00174", getPageName());
                    // The over-limit dialog, with its quit and inspect buttons, appears only when
                    // the activity recognises the page action; otherwise a plain over-limit toast
                    // is shown and the flow stays where it is.
                    if (activity.isKnownCode(getPageAction())) {
                        showSmsOverLimit(true, getPhoneNumber(), getAreaCode(), getPageAction(), message);
                        return;
                    }
                    String msg = activity.getString(R.string.psdk_sms_over_limit_tips);
                    ToastUtils2.showToast(activity, msg);
                }
            };

    /**
     * Re-checks the verify token while showing a loading message; used when the action 9 verify
     * page (request code 102) returns.
     */
    private void retryCheck() {
        checkLoginToken(true);
    }

    /**
     * Actions 2, 3 and 9 open a verify page only when an auth token is already held, with request
     * codes 101, 100 and 102 that onVerifyResult later maps back; without a token they fall back
     * to sending the SMS code. Branches that open a page or inspect dismiss the loading,
     * sendSmsCode leaves that to vcodeListener, and an unknown action does nothing, so any loading
     * stays on screen.
     */
    private void handleLoginStatus(SimpleCallback callback) {
        String token;
        // Without an account check on the way (the SMS login), the code is simply sent (action 1).
        AccountInfo checked = LoginManager.getInstance().getAccountInfo();
        switch (checked == null ? 1 : checked.getAction()) {
            case 1:
            case 6:
            case 7:
                sendSmsCode(false);
                break;
            case 2:
                token = PassportAccountApi.getInstance().getAuthToken();
                if (!TextUtils.isEmpty(token)) {
                    activity.dismissLoading();
                    startVerifyPage(activity, LoginCodeMapper.toLoginCode(pageAction),
                            101, fragment, token);
                } else {
                    sendSmsCode(false);
                }
                break;
            case 3:
                token = PassportAccountApi.getInstance().getAuthToken();
                if (!TextUtils.isEmpty(token)) {
                    activity.dismissLoading();
                    startVerifyPage(activity, LoginCodeMapper.toLoginCode(pageAction),
                            100, fragment, token);
                } else {
                    sendSmsCode(false);
                }
                break;
            case 4:
                // 检测手机号
                activity.dismissLoading();
                launchPhoneInspect();
                break;
            case 5:
                checkLoginToken(false);
                break;
            // Action 8 hands control back to the caller: the entrance fragment's callback shows
            // its forbid view, and FlowRetryAction re-runs an earlier handler's callback.
            case 8:
                runCallback(callback);
                break;
            case 9:
                token = PassportAccountApi.getInstance().getAuthToken();
                if (!TextUtils.isEmpty(token)) {
                    activity.dismissLoading();
                    startVerifyPage(activity, LoginCodeMapper.toLoginCode(getPageAction()),
                            102, fragment, token);
                } else {
                    sendSmsCode(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Nulls verify id, verify token, auth token, login token and the account info, so a following
     * handleLoginStatus treats the account as action 1; the entrance fragment calls it on view
     * creation.
     */
    public void clearLoginCache() {
        PassportAccountApi.getInstance().setVerifyId(null);
        PassportAccountApi.getInstance().setVerifyToken(null);
        PassportAccountApi.getInstance().setAuthToken(null);
        PassportAccountApi.getInstance().setLoginToken(null);
        LoginManager.getInstance().setAccountInfo((AccountInfo) null);
    }

    public String getEmail() {
        return email;
    }

    /**
     * The inputs are stored first because the listeners and handleLoginStatus read them through
     * the getters. handleLoginStatus runs whatever the init reply is; only code A00000 refreshes
     * the init bean and verify token and clears the auth token, while any other code or a failed
     * request keeps the previous tokens.
     */
    public void initVerify(final String phoneAreaCode, String phone, String email,
                           final int action, final SimpleCallback callback) {
        this.areaCode = phoneAreaCode;
        this.phoneNumber = phone;
        this.email = email;
        this.pageAction = action;

        PassportApi.initVerifyCenter(phone, phoneAreaCode, new RequestCallback<VerifyCenterInitBean>() {
            @Override
            public void onSuccess(VerifyCenterInitBean entity) {
                if ("A00000".equals(entity.getCode())) {
                    PassportAccountApi.getInstance().setInitBean(entity);
                    AccountInfo info = LoginManager.getInstance().getAccountInfo();
                    // Account type 2 with action 3 takes the inspect token as verify token; every
                    // other account, including a missing one, takes the plain token.
                    if (info != null && info.getType() == 2 && info.getAction() == 3) {
                        PassportAccountApi.getInstance().setVerifyToken(entity.getInspectToken());
                    } else {
                        PassportAccountApi.getInstance().setVerifyToken(entity.getToken());
                    }
                    // Clearing the auth token keeps a token left from an earlier verify page from
                    // being reused by the handleLoginStatus call that follows.
                    PassportAccountApi.getInstance().setAuthToken(null);
                    handleLoginStatus(callback);
                } else {
                    handleLoginStatus(callback);
                }
            }

            @Override
            public void onFailed(Object object) {
                handleLoginStatus(callback);
            }
        });
    }

    public int getPageAction() {
        return pageAction;
    }

    /**
     * Copies the "token" extra into the auth token; a missing extra stores null. Expects a
     * non-null intent.
     */
    public void saveToken(Intent data) {
        String token = data.getStringExtra("token");
        PassportAccountApi.getInstance().setAuthToken(token);
    }

    public String getAreaCode() {
        return areaCode;
    }

    /**
     * Saves the returned token, then switches on the request code handleLoginStatus used. 102
     * (action 9) re-checks the verify token with loading, 101 (action 2) resends the SMS code with
     * loading, and 100 (action 3) retries the phone login only for page action 9; any other code
     * only saves the token.
     */
    public void onVerifyResult(Intent data, int requestCode, SimpleCallback callback) {
        saveToken(data);
        switch (requestCode) {
            case 102:
                retryCheck();
                break;
            case 101:
                sendSmsCode(true);
                break;
            case 100:
                verifyIfAction9(callback);
                break;
            default:
                break;
        }
    }

    /**
     * Page action 9 is the biz type the entrance fragment passes to initVerify; for any other
     * action a request code 100 result does nothing beyond saving the token.
     */
    private void verifyIfAction9(final SimpleCallback callback) {
        if (pageAction == 9) {
            requestVerifyToken(areaCode, phoneNumber, callback);
        }
    }

    /**
     * Shows a progress message and starts a background phone login on a fresh LoginFlowHelper;
     * VerifyResultHandler continues with code login on success or re-runs initVerify on G00000.
     */
    private void requestVerifyToken(final String areaCode, final String phone, final SimpleCallback callback) {
        activity.showProgressMessage(null);
        LoginFlowHelper helper = new LoginFlowHelper();
        helper.loginInBackgroundWithPhone(areaCode, phone, new VerifyResultHandler(this, helper, areaCode, phone, callback));
    }

    /**
     * Null-tolerant, so handleLoginStatus action 8 and FlowRetryAction can pass whatever callback
     * they hold.
     */
    public void runCallback(SimpleCallback callback) {
        if (callback != null) {
            callback.execute();
        }
    }

    /**
     * Submits the stored verify token and verify id; checkListener takes over and dismisses the
     * loading in each of its three outcomes.
     */
    private void checkLoginToken(boolean showLoading) {
        if (showLoading) {
            activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        }

        PassportApi.verifyCenterCode(PassportAccountApi.getInstance().getVerifyToken(),
                PassportAccountApi.getInstance().getVerifyId(), checkListener);
    }

    /**
     * An empty msg falls back to the generic over-limit text, and isQuit picks Quit or Cancel for
     * the left button; the only caller passes true. The dialog is skipped entirely once the
     * activity is no longer alive.
     */
    private void showSmsOverLimit(final boolean isQuit, final String phone, final String area,
                                  final int action, String msg) {
        if (!StringUtils2.isActivityAlive(activity)) {
            return;
        }
        String message = StringUtils2.isEmpty(msg)
                ? activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_over_limit_tips) : msg;
        String cancelTxt = isQuit ?
                activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_quit) :
                activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_btn_cancel);
        PingbackSender.sendShowPingback("sxdx_dxsx");

        final String useUpTxt = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_btn_use_up);
        PassportDialogs.showConfirmDialog(activity, null, message, cancelTxt,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PingbackSender.sendClickPingback("psprt_P00174_1/2", getPageName());
                        PingbackSender.sendPingback("sxdx_dxsx_qx", "sxdx_dxsx");
                        // The cancel button only records pingbacks and a login cancel; this
                        // listener does not end the activity.
                        LoginPingback.reportLoginCancel(getPageName());
                    }
                },
                useUpTxt, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The SMS over-limit flag is cleared before inspect starts.
                        PsdkLoginFlow.getInstance().setSmsOverLimit(false);
                        activity.startInspect(isQuit, phone, area, action);
                        PingbackSender.sendClickPingback("psprt_P00174_2/2", getPageName());
                        PingbackSender.sendPingback("sxdx_dxsx_sxyz", "sxdx_dxsx");
                    }
                }, getPageName());
    }

    /**
     * Reads the phone and area code stored by initVerify together with the current verify token
     * and id; vcodeListener handles the reply.
     */
    private void sendSmsCode(final boolean showLoading) {
        if (showLoading) {
            activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        }
        PassportApi.sendSmsCodeV2(getPhoneNumber(), PassportAccountApi.getInstance().getVerifyToken(),
                PassportAccountApi.getInstance().getVerifyId(), getAreaCode(), vcodeListener);
    }

    /**
     * The request code chosen here is what onVerifyResult switches on when the page returns.
     */
    private void startVerifyPage(PBActivity activity, int loginCode, int requestCode, Fragment fragment, String token) {
        DialogUtils.openVerifyPage(activity, fragment, requestCode, token, loginCode);
    }
}
