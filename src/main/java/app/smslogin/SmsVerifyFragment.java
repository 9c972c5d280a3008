/*
 * Second step of SMS login: shows the masked phone, collects the code digits, then either logs in
 * or verifies them, with a resend countdown driven by CountdownHandler. Arguments from the phone
 * screen supply the number, area code, page action and inspect flag. createContentView reads them
 * before it binds views and starts the countdown. isBindPhoneMode joins the digits into smsCode;
 * page actions 4 and 5 go to verifySmsCode, whose onVerified leads to loginBySms and
 * AppContext.login, and the other actions go through LiteAccountProxy. Resends share one callback,
 * and a P00223 failure loops through a verification as request 1505 back to a token resend.
 */
package app.smslogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.callback.PassportCallback;
import com.iqiyi.passportsdk.callback.PassportVcodeCallback;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.baseui.R;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import account.lite.LiteAccountProxy;
import app.account.primarydevice.PrimaryDeviceController;
import passport.ui.common.util.DialogUtils;
import app.util.PageActionMapper;
import passport.ui.dialog.CheckingDialog;
import passport.ui.dialog.PassportDialogs;
import passport.ui.dialog2.ViewUtils2;

@Deprecated
public class SmsVerifyFragment extends BaseAccountFragment implements LoginHost, CountdownHandler.CountdownListener2 {
    /**
     * Set by isBindPhoneMode by joining the text of every code input in order.
     */
    public String smsCode;
    private SmsCodeViewHolder views;
    public String phoneNumber;
    /**
     * Starts as "" and readArguments also defaults to "", so getMaskedPhone gets a non-null code
     * unless saved state supplies none.
     */
    public String areaCode = "";
    /**
     * Page key from the arguments: 4 and 5 verify on this screen, 9 changes the page name, and it
     * is passed to LiteAccountProxy.
     */
    private int pageAction;
    private View rootView = null;
    /**
     * When true, sendSmsCode hands the code to LiteAccountProxy.saveUserInfo instead of
     * verifyPhoneCode.
     */
    private boolean inspectFlag;
    /**
     * restoreState and resendSmsCode send message 1, failure paths send message 2, and
     * onDestroyView removes pending message 1.
     */
    public CountdownHandler handler = new CountdownHandler(this);
    private CheckingDialog loadingDialog;
    private String token;

    /**
     * Used only by resendSmsCode, for both the plain and the token request.
     */
    private PassportVcodeCallback callback = new PassportVcodeCallback() {
        @Override
        public void onNetworkError(Object error) {
            if (!isAdded()) {
                return;
            }
            PingbackSender.sendClick("psprt_timeout", getPageName());
            dismissLoading();
            handler.sendEmptyMessage(2);
            ToastUtils2.showToastRes(activity, R.string.psdk_net_err);
        }

        @Override
        public void onSmsOverLimit(String code, String msg) {
            if (!isAdded()) {
                return;
            }
            dismissLoading();
            // An empty server message falls back to the default limit tip. Unlike the phone
            // screen, only a toast is shown.
            if (StringUtils2.isEmpty(msg)) {
                msg = activity.getString(R.string.psdk_sms_over_limit_tips);
            }
            ToastUtils2.showToast(activity, msg);
        }

        @Override
        public void onFailed(String code, String msg) {
            PingbackSender.send(getPageName(), code);
            if (!isAdded()) {
                return;
            }
            dismissLoading();
            handler.sendEmptyMessage(2);
            AccountInfo info = UserSession.getInstance().getUserInfo();
            // Same P00223 rule as the phone screen, but with request 1505 and this fragment as
            // host, so onActivityResult resends with the token.
            if ("P00223".equals(code) && info.getLevel() != 3) {
                DialogUtils.startVerifyForResult(activity, SmsVerifyFragment.this, 1505, info.getToken(), PageActionMapper.toPageTag(getPageKey()));
            } else {
                ToastUtils2.showToast(activity, msg);
            }
        }

        @Override
        public void onSuccess() {
            if (!isAdded()) {
                return;
            }
            dismissLoading();
            ToastUtils2.showToastRes(activity, R.string.psdk_phone_email_register_vcodesuccess);
            // A new code invalidates the old digits: input goes back to the first box with the
            // keyboard shown, and every box is cleared.
            views.currentIndex = 0;
            DialogUtils.showSoftKeyboard(views.getCurrentInput(), activity);
            for (TextView l : views.codeInputs) {
                l.setText(null);
            }
        }
    };

    /**
     * SmsCodeViewHolder is created here, so this must run before restoreState, which reads views.
     * Back either finishes the activity or, when close does not finish, reopens the phone entry
     * screen and dismisses this one.
     */
    private void bindClickListeners() {
        views = new SmsCodeViewHolder(rootView, this);
        rootView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PingbackSender.sendClick("psprt_back", getPageName());
                if (LoginManager.getInstance().isFinishOnClose()) {
                    SmsVerifyFragment.this.finishActivity();
                } else {
                    SmsLoginFragment.launch(activity);
                    SmsVerifyFragment.this.dismiss();
                }
            }
        });
        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PingbackSender.sendClick("psprt_close", getPageName());
                DialogUtils.hideSoftKeyboard(activity);
                activity.finish();
            }
        });
    }

    @Override
    public View createContentView(Bundle savedInstanceState) {
        rootView = View.inflate(activity, R.layout.psdk_lite_verify_sms, null);
        readArguments();
        bindClickListeners();
        restoreState(savedInstanceState);
        ViewUtils2.applyAll(activity);
        PingbackSender.sendShow(getPageName());
        decorateView(rootView);
        return rootView;
    }

    private void restoreState(Bundle savedInstanceState) {
        // Saved state is read only when the arguments gave no number; TextUtils.isEmpty treats
        // both null and "" as missing.
        if (TextUtils.isEmpty(phoneNumber) && savedInstanceState != null) {
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
        }
        views.phoneText.setText(getMaskedPhone());
        handler.sendEmptyMessage(1);
        views.pendingDigits = null;
    }

    @Override
    public void isBindPhoneMode() {
        PingbackSender.sendClick("iv_sent", getPageName());
        views.pendingDigits = null;
        showLoading();
        smsCode = "";
        for (EditText et : views.codeInputs) {
            smsCode = smsCode + et.getText().toString();
        }
        // Page actions 4 and 5 log in here; every other action is handled by LiteAccountProxy,
        // which receives this fragment as its host.
        if (pageAction == 4 || pageAction == 5) {
            verifySmsCode();
        } else {
            LiteAccountProxy.getInstance().handleDialog(activity, pageAction, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled verification keeps the old token and sends
        // nothing. A null intent gives a null token, but the resend still runs.
        if (requestCode == 1505 && resultCode == Activity.RESULT_OK) {
            token = intent != null ? intent.getStringExtra("token") : null;
            resendSmsCode(true);
        }
    }

    /**
     * Without arguments the fields keep their defaults: areaCode "", pageAction 0 and inspectFlag
     * false.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            phoneNumber = bundle.getString("phoneNumber", "");
            areaCode = bundle.getString("areaCode", "");
            pageAction = bundle.getInt("page_action_vcode");
            inspectFlag = bundle.getBoolean("KEY_INSPECT_FLAG");
        }
    }

    private String getMaskedPhone() {
        return DialogUtils.maskPhoneNumber(areaCode, phoneNumber);
    }

    public void showCode(String code) {
        views.fillCode(code);
    }

    /**
     * clear only decides whether msg is toasted. The form always re-enables and selects every
     * underline, moves focus to the first box, empties all boxes, and schedules clearTask 850 ms
     * later with clearingAll set.
     */
    public void resetForm(String msg, String code, boolean clear) {
        views.pendingDigits = null;
        for (View underline : views.codeLines) {
            underline.setEnabled(true);
            underline.setSelected(true);
        }
        if (clear) {
            ToastUtils2.showToast(activity, msg);
        }
        views.currentIndex = 0;
        views.getCurrentInput().requestFocus();
        for (TextView l : views.codeInputs) {
            l.setText(null);
        }
        views.clearingAll = true;
        views.clearHandler.postDelayed(views.clearTask, 850);
    }

    public void showErrorAndReset(String msg, String code) {
        resetForm(msg, code, true);
    }

    /**
     * P00180 and P00182 show a blocking error dialog. A code handled by PrimaryDeviceController
     * resets silently, since that controller takes over. Any other failure toasts and resets.
     * onVerified continues to loginBySms without an isAdded check.
     */
    public void verifySmsCode() {
        LoginManager.getInstance().loginBySmsCode(getPageId(), areaCode, phoneNumber, smsCode, new PassportCallback() {
            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                dismissLoading();
                PingbackSender.sendClick("psprt_timeout", getPageName());
                handler.sendEmptyMessage(2);
                showErrorAndReset(getString(R.string.psdk_net_err), null);
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!isAdded()) {
                    return;
                }
                dismissLoading();
                handler.sendEmptyMessage(2);
                if ("P00180".equals(code) || "P00182".equals(code)) {
                    PassportDialogs.showErrorDialog(activity, msg, null);
                } else if (new PrimaryDeviceController(activity).handleCode(code, msg)) {
                    resetForm(msg, code, false);
                } else {
                    showErrorAndReset(msg, null);
                }
            }

            @Override
            public void onVerified(String uid, boolean hasRelate) {
                loginBySms(uid, hasRelate);
            }
        });
    }

    /**
     * Verifies or saves smsCode depending on inspectFlag; on success
     * LiteAccountProxy.onLoginResult receives the page action, area code and number.
     */
    public void sendSmsCode() {
        AccountCallback callback = new AccountCallback() {
            @Override
            public void onFailed(String code, String msg) {
                // The failure code is reported before the isAdded check, so it is recorded even
                // after detach.
                PingbackSender.send(getPageName(), code);
                if (!isAdded()) {
                    return;
                }
                dismissLoading();
                handler.sendEmptyMessage(2);
                showErrorAndReset(msg, code);
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                PingbackSender.sendClick("psprt_timeout", getPageName());
                dismissLoading();
                handler.sendEmptyMessage(2);
                showErrorAndReset(getString(R.string.psdk_net_err), null);
            }

            @Override
            public void onSuccess() {
                if (!isAdded()) {
                    return;
                }
                handler.sendEmptyMessage(2);
                ToastUtils2.showToastRes(activity, R.string.psdk_phone_my_account_vcode_success);
                StringUtils2.hideKeyboardForView(rootView);
                LiteAccountProxy.getInstance().onLoginResult(activity, pageAction, areaCode, phoneNumber);
            }
        };
        if (inspectFlag) {
            LiteAccountProxy.getInstance().saveUserInfo(smsCode, callback);
        } else {
            PassportAccountApi.getInstance().verifyPhoneCode(areaCode, smsCode, phoneNumber, getPageId(), callback);
        }
    }

    /**
     * The bundle must carry phoneNumber, areaCode and page_action_vcode, as readArguments reads
     * them.
     */
    public static void start(LiteAccountActivity activity, String tag, Bundle bundle) {
        SmsVerifyFragment lf = new SmsVerifyFragment();
        lf.setArguments(bundle);
        lf.showFragment(activity, tag);
    }

    /**
     * Sends message 1 before the request; the shared callback sends message 2 on network errors
     * and failures.
     */
    private void resendSmsCode(boolean needToken) {
        showLoading();
        PingbackSender.sendClick("iv_resent", getPageName());
        handler.sendEmptyMessage(1);
        if (needToken) {
            PassportAccountApi.getInstance().requestSmsCodeWithToken(getPageId(), phoneNumber, areaCode, token, callback);
        } else {
            PassportAccountApi.getInstance().requestSmsCode(getPageId(), phoneNumber, areaCode, callback);
        }
    }

    @Override
    public void onCountdownTick(int seconds) {
        if (!isAdded()) {
            return;
        }
        views.verifyCodeButton.setText(activity.getString(R.string.psdk_bind_phone_number_remain_counter, seconds));
        views.verifyCodeButton.setEnabled(false);
    }

    @Override
    public void onCountdownEnd() {
        if (!isAdded()) {
            return;
        }
        views.verifyCodeButton.setText(R.string.psdk_bind_phone_number_get_verify_code);
        views.verifyCodeButton.setEnabled(true);
    }

    /**
     * Page action 9 reports as the verification page; every other action uses the SMS input name.
     */
    private String getPageName() {
        return pageAction == 9 ? "ol_verification_sms" : "sl_input_verification";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes pending message 1 so no queued countdown work reaches a destroyed view; the
        // listeners also check isAdded.
        handler.removeMessages(1);
    }

    @Override
    protected void handleBack() {
        PingbackSender.sendClick("psprt_back", getPageName());
        if (activity.isPlayerCovered()) {
            DialogUtils.hideSoftKeyboard(activity);
        } else {
            if (LoginManager.getInstance().isFinishOnClose()) {
                finishActivity();
            } else {
                SmsLoginFragment.launch(activity);
            }
        }
    }

    /**
     * Completes login with the uid from verifySmsCode; hasRelate is passed to both
     * AppContext.login and processResult.
     */
    private void loginBySms(final String uid, final boolean hasRelate) {
        AppContext.login(uid, hasRelate, new AccountCallback() {
            @Override
            public void onFailed(String code, String msg) {
                PingbackSender.send(getPageName(), code);
                if (!isAdded()) {
                    return;
                }
                dismissLoading();
                handler.sendEmptyMessage(2);
                showErrorAndReset(msg, code);
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                PingbackSender.sendClick("psprt_timeout", getPageName());
                dismissLoading();
                handler.sendEmptyMessage(2);
                showErrorAndReset(getString(R.string.psdk_net_err), null);
            }

            @Override
            public void onSuccess() {
                PingbackSender.sendShow("mbasmslgnok");
                // Recorded before the isAdded check; PhoneInputFragment compares this value to
                // choose its relogin click report.
                LoginPingback2.setLastLoginWay("LoginBySMSUI");
                if (!isAdded()) {
                    return;
                }
                DialogUtils.hideSoftKeyboard(activity);
                dismissLoading();
                // If LiteAccountProxy does not take over the result, the activity is finished.
                if (!LiteAccountProxy.getInstance().processResult(hasRelate, activity, SmsVerifyFragment.this)) {
                    finishActivity();
                }
            }
        });
    }

    @Override
    public void onSubmitClick(View v) {
        DialogUtils.showSoftKeyboard(v, activity);
    }

    /**
     * The dialog is built once and reused; later calls only refresh the message and show it again.
     */
    protected void showLoading() {
        String msg = activity.getString(R.string.psdk_loading_wait);
        if (loadingDialog == null) {
            loadingDialog = new CheckingDialog(activity);
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setGravity(Gravity.CENTER);
            }
            loadingDialog.setMessage(msg);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!StringUtils2.isEmpty(msg)) {
            loadingDialog.updateMessage(msg);
        }
        loadingDialog.show();
    }

    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResendClick() {
        resendSmsCode(false);
    }

    @Override
    protected int getPageKey() {
        return pageAction;
    }

    @Override
    public void onResume() {
        super.onResume();
        DialogUtils.showSoftKeyboard(views.getCurrentInput(), activity);
    }
}
