/*
 * SMS login screen: the user enters a phone number, requests a check, then types a six-digit code
 * that submits itself. requestSmsCode asks the server whether the account exists and branches to a
 * phone login, a register-protocol dialog, or an account merge through IxlaTorHelper; the merge
 * result comes back through onActivityResult. A six-character code goes through submitPhoneLogin
 * and submitPhoneCheck to LoginManager.submitPhone, whose onSendCode hands the token to
 * loginWithSmsCode. The static lastSendTime and countdownHandler drive a 60-second resend
 * countdown that also gates the submit button. The protocol checkbox state is shared with
 * UserSession, so it survives new instances of the screen.
 */
package app.smslogin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import account.lite.LiteAccountProxy;

import app.account.primarydevice.PrimaryDeviceController;
import app.ixlator.IxlaTorHelper;

import passport.ui.common.util.DialogUtils;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.callback.PhoneCodeCallback;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.session.SessionCallback;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.iface.PassportBusinessApi;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackContext;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.baseui.R;

import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.widget.selectview.IconSelectCheckBox;

import passport.ui.dialog.PassportDialogs;

public class SmsLoginFragment extends PhoneInputFragment implements CountdownHandler.CountdownListener2 {
    /**
     * When false, focus changes no longer show or hide the clear button.
     */
    private boolean clearEnabled = true;
    private View otherLoginView;//其他登录方式
    private IconSelectCheckBox protocolCheckBox;
    private ImageView clearButton;
    private EditText areaCodeInput;

    private View bottomView;
    /**
     * Static, so a newly created instance can resume the 60-second wait through resumeCountdown.
     */
    public static long lastSendTime;
    /**
     * Mirrors the checkbox and the session's pending switch. The submit button refuses to proceed
     * while this is false.
     */
    private boolean protocolChecked = false;


    /**
     * This fragment is the handler's listener. Message 1 is sent to start counting; message 2 is
     * sent when a login attempt ends.
     */
    private final CountdownHandler countdownHandler = new CountdownHandler(this);

    @Override
    protected int getPageKey() {
        return 4;
    }

    @Override
    protected Fragment getHostFragment() {
        return this;
    }

    /**
     * abs keeps the result non-negative if the clock moves back. For example, a send 45,500 ms ago
     * gives 45. A lastSendTime of 0 gives a huge value, so no countdown runs.
     */
    private long elapsedSeconds() {
        return Math.abs(System.currentTimeMillis() - lastSendTime) / 1000L;
    }

    /**
     * Without a phoneNumber argument it returns early, leaving the session and areaCode untouched.
     * Otherwise the number becomes the session uuid and phone_need_encrypt becomes the pwd-login
     * flag.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String uuid = StringUtils2.getStringValue(bundle, "phoneNumber");
            if (StringUtils2.isEmpty(uuid)) {
                return;
            }

            boolean isPwdLogin = StringUtils2.getBooleanValue(bundle, "phone_need_encrypt");
            UserSession.getInstance().setUuid(uuid);
            UserSession.getInstance().setPwdLogin(isPwdLogin);
            areaCode = bundle.getString("areaCode");
            bundle.getString("areaName");

        }
    }

    private void focusPhoneInput() {
        if (phoneInput != null) {
            phoneInput.requestFocus();
        }
    }

    public static SmsLoginFragment newInstance(Bundle args) {
        SmsLoginFragment fragment = new SmsLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 更新清除按钮，倒计时结束后刷新提交按钮
     */
    private void updateClearButton(String phoneNum) {
        // The submit button is re-evaluated only once more than 60 seconds have passed, so typing
        // during a countdown can't enable it.
        boolean empty = StringUtils2.isEmpty(String.valueOf(phoneNum));
        clearButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (elapsedSeconds() > 60) {
            submitButton.setEnabled(isPhoneValid());
        }
    }

    /**
     * On an invalid number, the code field is cleared so the user can re-enter the code after
     * fixing the phone.
     */
    private void submitPhoneLogin(String smsCode) {
        phoneNumber = getPhoneNumber();
        if (!isValidPhone(areaCode, phoneNumber)) {
            ToastUtils2.showToastRes(activity, R.string.psdk_enter_correct_phonenum);
            goToSmsLogin();
            return;
        }
        submitPhoneCheck(phoneNumber, smsCode);
    }

    private void showToast(String text) {
        ToastUtils2.showToast(activity, text);
    }

    private boolean isClearEnabled() {
        return clearEnabled;
    }

    /**
     * Network is checked before phone validity. Either failure shows a toast and sends no request.
     */
    private void onSendCodeClick() {
        if (!isNetworkAvailable()) {
            ToastUtils2.showToastRes(activity, R.string.psdk_net_err);
            return;
        }
        phoneNumber = getPhoneNumber();
        if (!isValidPhone(areaCode, phoneNumber)) {
            ToastUtils2.showToastRes(activity, R.string.psdk_enter_correct_phonenum);
            return;
        }
        requestSmsCode(phoneNumber);
    }

    @Override
    protected void onNextClick() {
        LoginPingback.startStatistics(getPageName(), "");
        UserSession.getInstance().setLoginType(0);
        onSendCodeClick();
    }

    @Override
    protected void onVerifySuccess() {
        if (areaCodeInput != null) {
            areaCodeInput.requestFocus();
        }
        // The send time is recorded before the countdown starts, so elapsedSeconds starts at 0 and
        // a recreated fragment can resume from it.
        lastSendTime = System.currentTimeMillis();
        countdownHandler.sendEmptyMessage(1);
    }

    /**
     * Clearing the code field fires afterTextChanged with length 0, which does not submit.
     */
    public void goToSmsLogin() {
        if (areaCodeInput != null) {
            areaCodeInput.setText("");
        }
    }

    public IconSelectCheckBox goToSmsVerify() {
        return protocolCheckBox;
    }

    /**
     * Reads the session flag so the checkbox reflects a choice made on an earlier instance.
     */
    public void restoreProtocolState() {
        protocolChecked = UserSession.getInstance().hasPendingSwitch();
        if (protocolChecked) {
            if (protocolCheckBox != null) {
                protocolCheckBox.setChecked(true);
            }
        } else {
            if (protocolCheckBox != null) {
                protocolCheckBox.setChecked(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7000 is the request code IxlaTorHelper.launchMerge uses. All other results, including
        // the area-code picker's request code 0, go to the superclass.
        if (requestCode == 7000) {
            IxlaTorHelper.handleMergeResult(activity, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void handleBack() {
        LoginPingback.reportLoginCancel("onBackKeyEvent" + getPageName());

        finishActivity();
    }

    @Override
    protected View inflateContentView() {
        return View.inflate(activity, LiteAccountProxy.getInstance().getLayoutId(activity), null);
    }

    @Override
    public void initRegion() {
        super.initRegion();
    }

    /**
     * The account check decides the path. true calls loginWithPhone(false, false). false shows the
     * register-protocol dialog, whose confirm button calls loginWithPhone(true, false).
     */
    protected void requestSmsCode(final String phoneNum) {
        LoginPingback2.startStatistics("LoginBySMSUI");
        showLoading();
        PassportBusinessApi.checkAccount(areaCode, phoneNum, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean register) {
                if (register) {
                    loginWithPhone(false, false);
                } else {
                    restoreInputState();
                    DialogUtils.dismissDialogs(activity);
                    PassportDialogs.showRegisterProtocolDialog(activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginPingback.reportLoginCancel(getPageName());
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loginWithPhone(true, false);
                        }
                    });
                }
            }

            @Override
            public void onFailed(Object object) {
                // An empty-string failure takes the same path as a true success.
                if ("".equals(object)) {
                    loginWithPhone(false, false);
                } else if ("P02040".equals(object)) {
                    restoreInputState();
                    // The merge is launched with login type 2.
                    IxlaTorHelper.launchMerge(activity, SmsLoginFragment.this, (String) object, 2);
                } else {
                    restoreInputState();
                    LoginPingback.reportLoginFailed(getPageName());
                    // A String failure is shown as an error dialog. Any other failure object gets
                    // the generic network toast.
                    if (object instanceof String) {
                        PassportDialogs.showErrorDialogWithTracking(activity, (String) object, null);
                    } else {
                        ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                }
            }
        });

    }

    @Override
    protected boolean shouldSkipVerify() {
        return true;
    }

    public void sendPageShowPing() {
        PingbackSender.sendPing("", "Passport", getPageName());
    }

    @Override
    public String getPageName() {
        return "";
    }

    @Override
    public void showLoading() {
        activity.showProgressMessage(null);
    }

    @Override
    public void restoreInputState() {
        activity.dismissLoading();
    }

    public void sendClickPing() {
        PingbackSender.sendPing("", "Passport", getPageName());
    }

    public void sendSubmitPing() {
        PingbackSender.sendPing("", "Passport", getPageName());
    }

    public void sendSuccessPing() {
        PingbackSender.sendPagePing("");
    }

    private boolean isValidPhone(String code, String phoneNum) {
        return StringUtils2.isValidPhone(code, phoneNum);
    }

    protected void setClearEnabled(boolean enabled) {
        clearEnabled = enabled;
    }

    /**
     * Every callback ends the countdown with message 2 and dismisses loading. The isAdded guards
     * skip UI work once the fragment is detached.
     */
    private void loginWithSmsCode(String smsCode, final boolean needRegister) {
        AppContext.loginWithSms(smsCode, true, "", needRegister, new AccountCallback() {
            @Override
            public void onFailed(String code, String msg) {
                if (!isAdded()) return;
                activity.dismissLoading();
                countdownHandler.sendEmptyMessage(2);
                showToast(msg);
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) return;
                activity.dismissLoading();
                countdownHandler.sendEmptyMessage(2);
                showToast(getString(R.string.psdk_net_err));
            }

            @Override
            public void onSuccess() {
                sendSuccessPing();
                LoginPingback2.endStatistics("LoginBySMSUI");//手机号登录，结束计时
                // Statistics and the saved contact and area run before the isAdded check, so they
                // are recorded even if the fragment is gone.
                String uid = AppContext.getSession().getLoginResponse().getUserId();
                PassportPrefs.saveSuccessLoginUserContact(uid);
                PassportPrefs.saveSuccessLoginUserArea(uid, areaCode);

                if (!isAdded()) return;
                countdownHandler.sendEmptyMessage(2);
                DialogUtils.dismissDialogs(activity);
                activity.dismissLoading();
                ToastUtils2.showToastRes(activity, needRegister ? R.string.psdk_phone_my_account_reg_success : R.string.psdk_login_success);

                if (needRegister && LoginManager.getInstance().shouldFinishLogin()) {
                    LoginManager.getInstance().resetState();
                }

                // A new registration in portrait lite mode, outside bind-phone mode, closes only
                // this fragment and shows the privacy prompt. Every other case finishes the
                // activity.
                if (!activity.isLandscape() && needRegister && !activity.isBindPhoneMode() && LiteAccountProxy.getInstance().isLiteMode()) {
                    dismiss();
                    LiteAccountProxy.getInstance().shouldShowPrivacy(activity);
                } else {
                    finishActivity();
                }
            }
        });
    }

    @Override
    public void onCountdownEnd() {
        if (!isAdded()) {
            return;
        }
        // The label is always reset, but the button is enabled only for a valid phone number.
        if (isPhoneValid()) {
            submitButton.setEnabled(true);
        }
        submitButton.setText(getString(R.string.psdk_bind_phone_number_get_msg_text));
    }


    @Override
    public View createContentView(Bundle savedInstanceState) {
        View view = inflateContentView();
        activity.canShowDialog().setVisibility(View.VISIBLE);
        otherLoginView = view.findViewById(R.id.psdk_other_login);
        otherLoginView.setVisibility(isOtherLoginShown() ? View.VISIBLE : View.INVISIBLE);

        clearButton = (ImageView) view.findViewById(R.id.psdk_phone_clear);
        protocolCheckBox = LiteAccountProxy.getInstance().findCheckBox(view);
        // Restored before the listener is attached, so setChecked here does not write back to the
        // session.
        restoreProtocolState();

        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    protocolChecked = true;
                    UserSession.getInstance().setPendingSwitch(true);
                } else {
                    protocolChecked = false;
                    UserSession.getInstance().setPendingSwitch(false);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing also resets the session uuid and the pwd-login flag, so a masked saved
                // account is dropped.
                phoneInput.setText("");
                phoneInput.setEnabled(true);
                setClearEnabled(true);
                UserSession.getInstance().setUuid("");
                UserSession.getInstance().setPwdLogin(false);
            }
        });

        submitButton = (TextView) view.findViewById(R.id.tv_submit);

        //通行证使用 region 标识国际区号
        regionCodeView = (TextView) view.findViewById(R.id.phone_my_account_region_choice);
        regionCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingbackSender.sendClickPing("", getPageName());
                DialogUtils.dismissDialogs(activity);
                Intent intent = new Intent(activity, AreaCodeListActivity.class);
                // The picker style is 2 in landscape and 1 in portrait. It is opened with request
                // code 0.
                if (activity.isLandscape()) {
                    intent.putExtra("KEY_STYLE", 2);
                } else {
                    intent.putExtra("KEY_STYLE", 1);
                }
                intent.putExtra("KEY_AREA_TYPE", 1);
                startActivityForResult(intent, 0);
            }
        });

        areaCodeInput = (EditText) view.findViewById(R.id.et_areacode);
        setupInputField(areaCodeInput);
        areaCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入满6位后自动提交
                int textLength = s.length();
                // Submits each time the length becomes exactly 6, including deleting from 7 down
                // to 6. Pasting 7 characters does not submit.
                if (textLength == 6) {
                    String smsCode = String.valueOf(s);
                    submitPhoneLogin(smsCode);
                }
            }
        });

        bottomView = view.findViewById(R.id.psdk_lite_bottom_view);
        bottomView.setVisibility(isBottomVisible() ? View.VISIBLE : View.INVISIBLE);

        phoneInput = (EditText) view.findViewById(R.id.et_phone);
        setupInputField(phoneInput);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputPhone = String.valueOf(s);
                updateClearButton(inputPhone);
                // Text containing '*' (a masked saved number) is not written to the session. Any
                // other edit replaces the uuid and clears pwd-login.
                if (!inputPhone.contains("*")) {
                    UserSession.getInstance().setUuid(inputPhone);
                    UserSession.getInstance().setPwdLogin(false);
                }
            }
        });


        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // With clearing disabled, the clear button's visibility is left to
                // updateClearButton only.
                if (isClearEnabled()) {
                    if (!hasFocus) {//没有焦点，隐藏清除按钮
                        clearButton.setVisibility(View.INVISIBLE);
                    } else {
                        String content = phoneInput.getText().toString();
                        if (!StringUtils2.isEmpty(content)) {//有内容，可以删除
                            clearButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // Starts disabled. It is enabled later by updateClearButton after more than 60 seconds, or
        // by onCountdownEnd.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (protocolChecked) {
                    nextClickListener.onClick(v);
                } else {
                    ToastUtils2.showBubble(activity, protocolCheckBox, R.string.psdk_not_select_protocol_info);
                }
            }
        });
        // Arguments are read before initRegion, so an areaCode passed in is already set when the
        // region is initialised.
        readArguments();
        initRegion();
        setupInputField(phoneInput);
        onPostInit();
        // Syncs the clear button with any text already in the field before a countdown is resumed.
        updateClearButton(phoneInput.getText().toString());
        resumeCountdown();

        //三方登录
        LiteAccountProxy.getInstance().handleThirdPartyClick(activity, view, thirdPartyHelper, this);

        TextView protocolText = (TextView) view.findViewById(R.id.psdk_tv_protocol);
        DialogUtils.applyProtocolStyle(activity, protocolText);
        protocolText.setVisibility(isProtocolShown() ? View.VISIBLE : View.INVISIBLE);

        PingbackSender.sendPagePing(getPageName());

        fillSavedAccount(phoneInput);
        return view;
    }

    /**
     * Resumes only a countdown still running. For example, 45 seconds passed gives 60 - 45 = 15
     * seconds left. At 60 or more nothing starts.
     */
    private void resumeCountdown() {
        long passed = elapsedSeconds();
        if (passed < 60) {
            countdownHandler.setSecondsLeft(60 - (int) passed);
            countdownHandler.sendEmptyMessage(1);
        }
    }

    protected void onPostInit() {
    }

    protected boolean isBottomVisible() {
        return true;
    }

    protected boolean isOtherLoginShown() {
        return true;
    }

    protected boolean isProtocolShown() {
        return true;
    }

    private void clearPhoneInput() {
        if (phoneInput != null) {
            phoneInput.setText("");
            phoneNumber = "";
        }
    }

    @Override
    public void onCountdownTick(int seconds) {
        if (!isAdded()) {
            return;
        }
        // Each tick keeps the button disabled and shows the seconds remaining in its label.
        submitButton.setEnabled(false);
        submitButton.setText(getString(R.string.psdk_send_count_authcode, seconds));

    }


    protected void submitPhoneCheck(final String phoneNumber, final String smsCode) {
        StringUtils2.hideKeyboardForView(areaCodeInput);

        // onSendCode leaves this progress view up. loginWithSmsCode's callbacks dismiss it.
        activity.showProgressMessage(null);
        PingbackContext.getInstance().setPreviousPage("");
        areaCodeInput.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        LoginManager.getInstance().submitPhone(LoginManager.getInstance().getLoginSource(), areaCode, phoneNumber, smsCode, new PhoneCodeCallback() {
            @Override
            public void onSendCode(String token, boolean isRegister) {//发送验证码，登录或者注册
                //短信登录
                loginWithSmsCode(token, isRegister);
                goToSmsLogin();
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!isAdded()) return;
                activity.dismissLoading();
                goToSmsLogin();

                if (!"".equals(code) && !"".equals(code)) {
                    // PrimaryDeviceController gets the first chance to handle the code. If it
                    // does, onDone clears and refocuses the phone field; if not, the server
                    // message is toasted.
                    PrimaryDeviceController deviceController = new PrimaryDeviceController(activity);
                    boolean handled = deviceController.handleCode(code, msg, new SessionCallback() {
                        @Override
                        public void onDone() {
                            clearPhoneInput();
                            focusPhoneInput();

                            goToSmsLogin();
                        }
                    });
                    if (!handled) {
                        showToast(msg);
                    }
                } else {
                    PassportDialogs.showErrorDialog(activity, msg, null);
                }
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) return;
                goToSmsLogin();
                activity.dismissLoading();
                showToast(getString(R.string.psdk_net_err));
            }
        });

    }


    public static void launch(LiteAccountActivity ui) {
        SmsLoginFragment controller = new SmsLoginFragment();
        // Both launchers show the fragment under the same tag, LiteSmsLoginUI.
        controller.showFragment(ui, "LiteSmsLoginUI");
    }

    public static void launchWithArgs(LiteAccountActivity ui, Bundle args) {
        SmsLoginFragment fragment = SmsLoginFragment.newInstance(args);
        fragment.showFragment(ui, "LiteSmsLoginUI");
    }
}
