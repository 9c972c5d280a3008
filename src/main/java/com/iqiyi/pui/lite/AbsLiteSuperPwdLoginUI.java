/*
 * Runs a password login screen. createContentView inflates the portrait or landscape layout,
 * creates a PwdLoginPresenterImpl that reports back through the PwdLoginView callbacks, wires the
 * protocol checkbox, password field and buttons, then runs initViews and initRegion. The login
 * button is enabled only when a password is present and the account input passes isInputValid, and
 * both watchers recompute this on every edit. A tap on login sends the area code, the resolved
 * phone or email, and the password to the presenter. The presenter's success, error and P00xxx
 * callbacks then lead to toasts, dialogs or other pages. UserSession is shared with other screens:
 * it holds the remembered account, its masked and verified flags, and whether the protocol was
 * accepted.
 */
package com.iqiyi.pui.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.login.PwdLoginPresenter;
import com.iqiyi.passportsdk.login.PwdLoginPresenterImpl;
import com.iqiyi.passportsdk.login.PwdLoginView;
import com.iqiyi.passportsdk.mdevice.ModifyPwdCall;
import com.iqiyi.passportsdk.utils.EmailMasker;
import com.iqiyi.passportsdk.utils.UiMessageUtils;
import com.iqiyi.passportsdk.utils.InputCheckSwitch;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PasswordVisibilityPrefs;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.passportsdk.utils.CaptchaVerifier;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.session.UserSession;
import org.velreren.context.mode.ModeContext;
import com.iqiyi.psdk.base.context.ContextHolder;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.pui.login.mobile.LoginPingbackUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.basecore.widget.selectview.IconSelectCheckBox;

import com.iqiyi.pui.login.finger.FingerLoginHelper;
import app.ixlator.IxlaTorHelper;
import app.smslogin.SmsLoginFragment;
import passport.ui.common.util.DialogUtils;
import app.login.dialog.ConfirmDialog;

/**
 * Serves as the login button and SMS link click listener through onClick, and as the presenter's
 * view, so every login outcome returns to a method here.
 */
public abstract class AbsLiteSuperPwdLoginUI extends LiteLoginBase implements View.OnClickListener, PwdLoginView {
    private View rootView;
    protected TextView regionText;
    private ImageView clearPhoneBtn;
    private EditText phoneEdit;
    /**
     * Set to false when the prefilled account is shown masked; the phone focus listener then stops
     * hiding and showing the clear button.
     */
    private boolean phoneClearEnabled = true;
    private EditText pwdEdit;
    private ImageView clearPwdBtn;
    private View forgetPwdView;
    /**
     * Set by the password watcher; it is one of the two conditions in updateLoginButton.
     */
    private boolean hasPassword;
    private TextView loginButton;
    private IconSelectCheckBox protocolCheckBox;
    /**
     * Mirrors UserSession's pending switch; both the login button and finger login refuse to
     * proceed while it is false.
     */
    private boolean protocolChecked = false;
    /**
     * Starts from initRegion, either the last saved code or the default, and is replaced when the
     * area-code picker returns a region.
     */
    private String areaCode;
    private String areaName;
    private PwdLoginPresenter loginPresenter;
    protected LiteOwvView otherWayView;
    private View bottomLayout;

    protected int showType;

    /**
     * The rpage getters return the page and block names passed to PingbackSender and
     * LoginPingback; subclasses can override them to report under other names.
     */
    public String getFingerRpage() {
        return "pssdkhf-psph-f";
    }

    public String getMobileLoginRpage() {
        return "pssdkhf-psph-oc";
    }

    public String getSmsRpage() {
        return "pssdkhf-psph-msg";
    }

    public String getLoginRpage() {
        return "pssdkhf-psphlg";
    }

    public String getSuccessRpage() {
        return "pssdkhf-psphscs";
    }

    public String getRpage() {
        return "pssdkhf-psph";
    }

    /**
     * Both layouts must contain every id looked up in createContentView and initViews, because
     * those lookups are used without null checks.
     */
    protected View createPasswordView() {
        if (activity.isLandscape()) {
            return View.inflate(activity, R.layout.psdk_lite_password_land, null);
        } else {
            return View.inflate(activity, R.layout.psdk_lite_password, null);
        }
    }

    protected String getSmsLoginText() {
        return getString(R.string.psdk_login_by_sms);
    }
    /**
     * 从bundle中获取业务参数
     */
    private void readShowType() {
        // Bundle.getInt returns 0 when "show_type" is missing, so showType is 0 both without
        // arguments and without the key.
        Bundle bundle = getArguments();
        if (bundle != null) {
            showType = bundle.getInt("show_type");
        }
    }

    public IconSelectCheckBox getProtocolCheckBox() {
        return protocolCheckBox;
    }


    /**
     * 跳转至验证用户身份页面
     */
    private void goVerifyAccount() {
        // getPhoneNumber turns masked input back into the stored phone or email, so the next page
        // gets the real account and not the masked text; it goes in under both "to_verify_account"
        // and "phoneNumber".
        Bundle bundle = new Bundle();
        String phone = getPhoneNumber();
        bundle.putString("to_verify_account", phone);
        bundle.putString("phoneNumber", phone);
        bundle.putString("areaCode", getAreaCode());
        bundle.putString("areaName", getAreaName());

        bundle.putBoolean("security", true);

        activity.dispatchAction(6100, false, false, bundle);
    }

    /**
     * 刷新同意协议状态
     */
    public void syncProtocolState() {
        // The state is read from UserSession, so acceptance given on another screen shows up
        // checked here; the field is set first, so the gates read the right value even if the
        // checkbox is not yet found.
        this.protocolChecked = UserSession.getInstance().hasPendingSwitch();
        if (this.protocolChecked) {
            if (protocolCheckBox != null) {
                protocolCheckBox.setChecked(true);
            }
        } else {
            if (protocolCheckBox != null) {
                protocolCheckBox.setChecked(false);
            }
        }
    }

    protected void initOtherWayView() {
        otherWayView.setupLogin(this, thirdPartyHelper, getRpage());
    }

    /**
     * Expects rootView, pwdEdit and clearPwdBtn to be set already, because it attaches listeners
     * to the password field; createContentView assigns them before calling this.
     */
    public void initViews() {
        bottomLayout = rootView.findViewById(R.id.psdk_bottom_layout);


        /* 区号选择 */
        regionText = rootView.findViewById(R.id.phone_my_account_region_choice);
        // The picker gets style 2 in landscape and 1 otherwise, and request code 0, which
        // onActivityResult matches to read the chosen region.
        regionText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.hideSoftKeyboard(activity);
                        Intent intent = new Intent(activity, AreaCodeListActivity.class);
                        if (activity.isLandscape()) {
                            intent.putExtra("KEY_STYLE", 2);
                        } else {
                            intent.putExtra("KEY_STYLE", 1);
                        }
                        intent.putExtra("KEY_AREA_TYPE", 1);
                        startActivityForResult(intent, 0);
                    }
                }
        );

        /* 手机号码清除按钮 */
        clearPhoneBtn = rootView.findViewById(R.id.img_delete_t);
        clearPhoneBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the field also wipes the remembered account and its flags in
                        // UserSession, and re-enables the field that fillSavedPhone disabled for a
                        // masked prefill. The user can then type a new account, which isInputValid
                        // checks against the plain-text rules.
                        phoneEdit.setText(null);
                        UserSession.getInstance().setUuid("");
                        UserSession.getInstance().setPwdLogin(false);
                        UserSession.getInstance().setAccountVerified(false);
                        UserSession.getInstance().setPassportId("");
                        phoneEdit.setEnabled(true);
                        setPhoneClearEnabled(true);
                    }
                }
        );

        TextView protocolTv = rootView.findViewById(R.id.psdk_tv_protocol);
        DialogUtils.initProtocolText(activity, protocolTv);

        /* 手机号码输入框 */
        phoneEdit = rootView.findViewById(R.id.et_phone);
        setupInputField(phoneEdit);
        // fillSavedPhone runs before the text watcher is attached, so the prefill does not write
        // back to UserSession or reset isPwdLogin. That is also why the clear button has to be
        // updated by hand here.
        fillSavedPhone(phoneEdit);
        updateClearPhoneBtn(phoneEdit.getText());
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearPhoneBtn(s);
                updateLoginButton();
                // Only empty or all-digit text is copied into the session uuid. A masked or email
                // value never overwrites the stored account that getPhoneNumber unmasks against.
                // Typing "138" stores "138" and clears the password-login flag.
                if (StringUtils2.isEmpty(String.valueOf(s)) || StringUtils2.isNumeric(String.valueOf(s))) {
                    UserSession.getInstance().setUuid(String.valueOf(s));
                    UserSession.getInstance().setPwdLogin(false);
                }
            }
        });
        this.phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // For a masked prefill this returns early, so the clear button keeps the
                // visibility set by updateClearPhoneBtn and stays tappable on a disabled field.
                if (!isPhoneClearEnabled()) {
                    return;
                }
                if (!hasFocus) {
                    clearPhoneBtn.setVisibility(View.INVISIBLE);
                } else {
                    if (!StringUtils2.isEmpty(phoneEdit.getText().toString())) {
                        clearPhoneBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        /* 密码输入框 */
        this.pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is GONE for empty text but only INVISIBLE on focus loss, so it keeps
                // its layout space once the field has content.
                if (s != null && s.length() > 0) {
                    clearPwdBtn.setVisibility(View.VISIBLE);
                } else {
                    clearPwdBtn.setVisibility(View.GONE);
                }
                // A null Editable leaves hasPassword and the login button as they were.
                if (s == null) {
                    return;
                }
                hasPassword = s.toString().length() != 0;
                updateLoginButton();
            }

        });
        setupInputField(this.pwdEdit);
        this.pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearPwdBtn.setVisibility(View.INVISIBLE);
                } else {
                    if (!StringUtils2.isEmpty(pwdEdit.getText().toString())) {
                        clearPwdBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        /* 显示密码复选框 */
        CheckBox showCheckBox = rootView.findViewById(R.id.cb_show_passwd);
        showCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Changing the input type can move the cursor, so setSelection puts it back at
                    // the end of the text; the choice is saved so the next screen opens the same
                    // way.
                    pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                } else {
                    pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                }
                pwdEdit.setSelection(pwdEdit.getText().length());
                PasswordVisibilityPrefs.setShowPassword(isChecked);
            }
        });
        // Restores the saved visibility, then syncs the checkbox; the checkbox listener may write
        // the same value back to the preference.
        boolean password = PasswordVisibilityPrefs.isShowPassword();
        if (password) {
            pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
        } else {
            pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
        }
        showCheckBox.setChecked(password);

        // The alternative login links are set up before the other-way view, which is looked up
        // only afterwards.
        initLoginTypeViews();
        otherWayView = rootView.findViewById(R.id.other_lite_way_view);
        initOtherWayView();
    }

    private void initLoginTypeViews() {
        // The SMS link has no listener of its own; onClick tells it apart by the
        // psdk_change_left_tv id.
        TextView smsView = rootView.findViewById(R.id.psdk_change_left_tv);
        smsView.setText(getSmsLoginText());
        smsView.setOnClickListener(this);
        // The one-click entry and its divider stay hidden unless canMobileLogin allows it.
        if (LoginPingbackUtils.canMobileLogin(activity)) {
            TextView btnToOneClick = rootView.findViewById(R.id.psdk_change_middle_tv);
            View viewToOneClick = rootView.findViewById(R.id.psdk_change_middle_line);
            viewToOneClick.setVisibility(View.VISIBLE);
            btnToOneClick.setVisibility(View.VISIBLE);
            btnToOneClick.setText(getString(R.string.psdk_login_by_mobile));
            btnToOneClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PingbackSender.sendClickWithBlock(getMobileLoginRpage(), "Passport", getRpage());
                    LoginPingbackUtils.startMobileLogin(activity, AbsLiteSuperPwdLoginUI.this);
                }
            });
        }
        // When finger login is available, the entry is shown and loginWithFinger also starts at
        // once. A later tap on the entry still needs the protocol to be accepted.
        if (isFingerAvailable()) {
            TextView btnToFingerLoginView = rootView.findViewById(R.id.psdk_change_right_tv);
            View viewToFingerLogin = rootView.findViewById(R.id.psdk_change_right_line);
            btnToFingerLoginView.setVisibility(View.VISIBLE);
            btnToFingerLoginView.setText(getString(R.string.psdk_login_by_finger));
            viewToFingerLogin.setVisibility(View.VISIBLE);
            btnToFingerLoginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!protocolChecked) {
                        ToastUtils2.showBubble(activity, protocolCheckBox, com.iqiyi.psdk.baseui.R.string.psdk_not_select_protocol_info);
                        return;
                    }
                    PingbackSender.sendClickWithBlock(getFingerRpage(), "Passport", getRpage());
                    startFingerLogin(activity);
                }
            });

            loginWithFinger(activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the area-code picker started from regionText.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // The region's code and name are saved through LoginPingback2, so initRegion restores
            // them the next time the screen opens.
            Region oversea_region = data.getParcelableExtra("region");
            if (oversea_region != null) {
                areaCode = oversea_region.regionCode;
                updateLoginButton();
                regionText.setText("+" + areaCode);
                LoginPingback2.saveLastAreaCode(areaCode);
                LoginPingback2.saveLastAreaName(oversea_region.regionName);
                areaName = oversea_region.regionName;
            }
        } else if ((requestCode == 1501 || requestCode == 1502) && resultCode == Activity.RESULT_OK) {
            // 1502 is the request code that onP00223 passes to startTokenVerify; the returned
            // token, or null if no data came back, retries the login with the current field
            // values.
            final String token = data != null ? data.getStringExtra("token") : null;
            onLoginWithToken(token);
        } else if (requestCode == 7000) {
            // Request 7000 is forwarded to IxlaTorHelper whatever its result code.
            IxlaTorHelper.handleMergeResult(activity, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            // A successful result for request 102 is handled as a completed login.
            onLoginSuccess();
        }
    }

    @Override
    public void onClick(View view) {
        // The login button is disabled before doLogin so it cannot be tapped twice; hideLoading,
        // the network check in doLogin, or onP00223's status-3 branch enable it again. The SMS
        // link dismisses this screen after launching SMS login.
        int id = view.getId();
        if (id == R.id.tv_login) {
            if (protocolChecked) {
                setLoginButtonEnabled(false);
                PingbackSender.sendClickWithBlock(getLoginRpage(), "Passport", getRpage());
                UserSession.getInstance().setLoginType(0);
                doLogin();
            } else {
                ToastUtils2.showBubble(activity, protocolCheckBox, com.iqiyi.psdk.baseui.R.string.psdk_not_select_protocol_info);
            }
        } else if (id == R.id.psdk_change_left_tv) {
            PingbackSender.sendClickWithBlock(getSmsRpage(), "Passport", getRpage());
            SmsLoginFragment.launch(activity);
            UserSession.getInstance().setLoginType(0);
            dismiss();
        }
    }

    @Override
    public void onNetworkError() {
        // This and the other callbacks skip their work once the fragment is no longer attached,
        // because they use activity and getString.
        if (!isAdded()) {
            return;
        }
        ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
    }

    @Override
    protected void handleBack() {
        // The cancel is reported before the activity finishes, under this screen's rpage.
        LoginPingback.reportLoginCancel(getRpage());
        finishActivity();
    }

    @Override
    public void onLoginSuccess() {
        if (!isAdded()) {
            return;
        }
        // The user id from the login response keys the saved contact and area code. After that,
        // one of three paths runs: the forced password change, a page jump with finish when no
        // phone is bound (page 8 if the email is activated, else 3), or returnToPrevious.
        PassportAccountInfo.setLoginType(0);
        PingbackSender.sendPageShow(getSuccessRpage());
        AppContext.client().getLoginListener().onLogin();
        ToastUtils2.showToast(activity, getString(com.iqiyi.psdk.baseui.R.string.psdk_login_success));
        String userId = AppContext.getUserInfo().getLoginResponse().getUserId();
        PassportPrefs.saveSuccessLoginUserContact(userId);
        PassportPrefs.saveSuccessLoginUserArea(userId, getAreaCode());
        DialogUtils.hideSoftKeyboard(activity);
        if (LoginManager.getInstance().needModifyPwd()) {
            handleMustChangePwd();
        } else {
            if (!PassportAccountInfo.isPhoneBound()) {
                if (VipUtils.isEmailActivated()) {
                    DialogUtils.jumpToPage(activity, 8);
                } else {
                    DialogUtils.jumpToPage(activity, 3);
                }
                finishActivity();
                return;
            }
            returnToPrevious();
        }
    }

    /**
     * 风险账号处理
     */
    private void handleMustChangePwd() {
        // Actions 7, 17 and 30 just finish the activity. Any other action shows a two-button
        // dialog: its first button sets ModifyPwdCall.obtain(5), jumps to page 15 and finishes,
        // and the cancel button only finishes.
        int mustChangePwdType = LoginManager.getInstance().getAction();
        if (mustChangePwdType == 7 || mustChangePwdType == 17 || mustChangePwdType == 30) {
            activity.finish();
        } else {
            //风险账号
            ConfirmDialog.buildTwoButtonDialog(activity,
                    getString(R.string.psdk_phone_my_account_mustchangepsw0),
                    getString(R.string.psdk_phone_my_account_mustchangepsw),
                    getString(R.string.psdk_phone_my_account_mustchangepsw1),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PingbackSender.sendClick("CoAttack_tip_chgpwd", "CoAttack_tip");
                            PassportAccountApi.getInstance().setModifyPwdCall(ModifyPwdCall.obtain(5));
                            DialogUtils.jumpToPage(activity, 15);
                            finishActivity();
                        }
                    },
                    getString(R.string.psdk_phone_my_account_mustchangepsw3),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PingbackSender.sendClick("CoAttack_tip_cancel", "CoAttack_tip");
                            activity.finish();
                        }
                    });
            PingbackSender.sendShow("CoAttack_tip");
        }
    }

    /**
     * 获取当前区号
     *
     * @return 区号。例如：86
     */
    private String getAreaCode() {
        return areaCode;
    }

    /**
     * 获取当前地区名
     *
     * @return 地区名。例如：中国
     */
    private String getAreaName() {
        return areaName;
    }

    /**
     * True only when the arguments carried show_type 1, since readShowType leaves 0 otherwise.
     */
    protected boolean isShowTypeOne() {
        return showType == 1;
    }

    @Override
    public void showLoading() {
        if (!isAdded()) {
            return;
        }
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_login));
    }

    @Override
    public void hideLoading() {
        // Enabling the login button here undoes the disable made in onClick, once the request
        // settles.
        if (!isAdded()) {
            return;
        }
        setLoginButtonEnabled(true);
        activity.dismissLoading();
    }

    /**
     * The fields are read again when this runs, so the retry uses whatever is in them at callback
     * time. It is called from onActivityResult and from TokenLoginRunnable on the main handler.
     */
    final void onLoginWithToken(String token) {
        this.loginPresenter.loginWithToken(getAreaCode(), getPhoneNumber(), pwdEdit.getText().toString(), token);
    }

    /**
     * 获取终端用户实际输入的手机号
     * 如果用户可以直接修改手机号，直接返回编辑框中的内容
     * 如果用户不能直接修改，可能是需要进一步判断
     *
     * @return 用户输入的手机号
     */
    private String getPhoneNumber() {
        // Text without '*' is returned as typed. Masked text is compared first with
        // DialogUtils.maskPhone("", uuid), which yields the stored phone, then with
        // EmailMasker.maskEmail(passportId), which yields the stored email. If neither matches,
        // the masked text itself is returned.
        String text = getInputText();
        if (StringUtils2.isEmpty(text)) {
            return "";
        }

        if (!text.contains("*")) {
            return text;
        }

        // 掩码情况

        String phone = UserSession.getInstance().getUuid();
        String email = UserSession.getInstance().getPassportId();
        if (DialogUtils.maskPhone("", phone).equals(text)) {
            return phone;
        }
        if (EmailMasker.maskEmail(email).equals(text)) {
            return email;
        }
        return text;
    }

    @Override
    public void onSecondVerify(String protectInfo) {
        if (!isAdded()) {
            return;
        }
        PassportHelper.showLoginProtectDialog(activity, protectInfo, getRpage());
    }

    @Override
    public void onSystemPreserve(String captchaKey) {
        if (!isAdded()) {
            return;
        }
        // Only the confirm button has an action, which finishes the activity; the other button
        // just closes the dialog.
        ConfirmDialog.showOptionalDialog(activity, getString(R.string.psdk_verification_phone_entrance_title),
                getString(R.string.psdk_system_preserve),
                getString(R.string.psdk_phone_my_account_cancel),
                getString(R.string.psdk_btn_OK),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AbsLiteSuperPwdLoginUI.this.finishActivity();
                    }
                },
                true);
    }

    @Override
    public void onFingerLogin(String fingerKey, String fingerData) {
        FingerLoginHelper.loginByFinger(activity, fingerData, fingerKey);
    }

    @Override
    public void onP00801() {
        if (!isAdded()) {
            return;
        }
        PingbackSender.sendClick("psprt_P00801", getRpage());
        DialogUtils.hideSoftKeyboard(activity);
        PassportHelper.showNewDeviceDialog(activity, getRpage());
    }

    @Override
    public void onP00807() {
        if (!isAdded()) {
            return;
        }
        PingbackSender.sendClick("psprt_P00807", getRpage());
        DialogUtils.hideSoftKeyboard(activity);
        // Relogin is cleared and the verify-phone entrance is flagged in LoginManager before
        // jumping to page 16, so that page starts from these flags.
        LoginManager.getInstance().setFromRelogin(false);

        LoginManager.getInstance().setVerifyPhoneEntrance(true);
        DialogUtils.jumpToPage(activity, 16);
        finishActivity();
    }

    @Override
    public void onP00803() {
        if (!isAdded()) {
            return;
        }
        PingbackSender.sendClick("psprt_P00803", getRpage());
        DialogUtils.hideSoftKeyboard(activity);
        DialogUtils.jumpToPage(activity, 29);
        finishActivity();
    }

    @Override
    public void onP00223(AccountInfo info) {
        // Status 3 re-enables login and opens account verification. Level 11 runs CaptchaVerifier
        // with the device id, and TokenCallback retries the login with the token. Any other level
        // starts token verification with request code 1502, whose result comes back through
        // onActivityResult.
        if (isAdded() && info != null) {
            if (info.getStatus() == 3) {
                setLoginButtonEnabled(true);
                goVerifyAccount();
                return;
            }
            int level = info.getLevel();
            String token = info.getToken();
            // Only a marker is logged, not the token value.
            LogBuffer.log("AbsLiteSuperPwdLoginUI", "onP00223 token received");
            if (level == 11) {
                String deviceId = ContextHolder.getDeviceId();
                CaptchaVerifier.verify(activity, token, deviceId, new TokenCallback(this, token));
                return;
            }
            DialogUtils.startTokenVerify(activity, this, 1502, token, 0);
        }
    }

    /**
     * 发起密码登录
     */
    private void doLogin() {
        // Listeners are reset before any early return. With no network, the button that onClick
        // disabled is enabled again, because no presenter callback will come to do it.
        PassportHelper.resetLoginListeners();
        if (!isNetworkAvailable()) {
            ToastUtils2.showToastRes(activity, R.string.psdk_net_err);
            setLoginButtonEnabled(true);
            return;
        }
        // The area name is stored in LoginManager before the request. The statistics start under
        // the "ppwd" tag right before the presenter call, so the timing covers only the request.
        LoginManager.getInstance().setAreaName(getAreaName());
        StringUtils2.hideKeyboardForView(pwdEdit);
        LoginPingback.startStatistics(getRpage(), "ppwd");
        loginPresenter.login(getAreaCode(), getPhoneNumber(), pwdEdit.getText().toString());
    }

    /**
     * 打开找回密码页面
     */
    private void openFindPwd() {
        PingbackSender.sendClick("psprt_findpwd", getRpage());
        StringUtils2.hideKeyboardForView(pwdEdit);
        openForgetPwdHelp();
    }

    @Override
    public void onLoginError(String errorCode, String errMsg) {
        if (!isAdded()) {
            return;
        }
        handleErrorCode(errorCode, errMsg);
    }

    private void handleErrorCode(String errorCode, String errMsg) {
        // A null code is replaced with "" because switching on a null String throws a
        // NullPointerException. Every code, even an empty one, is reported before the branch runs.
        if (StringUtils2.isEmpty(errorCode)) {
            errorCode = "";
        }
        UiMessageUtils.report(getRpage(), new String[]{errorCode});
        switch (errorCode) {
            case "P00108": {
                PingbackSender.sendClick("psprt_go2reg", "al_noreg");
                // Masked or email input gets only the server message. A plain phone gets the
                // not-registered toast, and its area and number go to SMS login, which takes over
                // while this screen is dismissed.
                if (isPhoneMasked() || PsdkNetUtils.isEmail(getInputText())) {
                    ToastUtils2.showToast(activity, errMsg);
                    return;
                }
                ToastUtils2.showToastRes(activity, R.string.psdk_account_not_register);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBaseLine", true);
                bundle.putString("areaCode", getAreaCode());
                bundle.putString("areaName", getAreaName());
                bundle.putString("phoneNumber", getPhoneNumber());
                SmsLoginFragment.launchWithArgs(activity, bundle);
                dismiss();
                break;
            }
            case "P00117":
                PingbackSender.sendShow("al_ronpwd");
                ToastUtils2.showToast(activity, errMsg);
                break;
            // P00119 passes null so the dialog uses its built-in wrong-password text, while P00125
            // shows the server message.
            case "P00119":
                PingbackSender.sendShow("al_fgtpwd");
                showPwdWrongDialog(null, "al_fgtpwd");
                break;
            case "P00125":
                PingbackSender.sendShow("al_fgtpwd");
                showPwdWrongDialog(errMsg, "al_fgtpwd");
                break;
            case "P00159":
                goVerifyAccount();
                break;
            case "P02040":
                IxlaTorHelper.launchMerge(activity, activity.getLoadingDialog(), errorCode, 1);
                break;
            default:
                // Unlisted codes show the message with the code in parentheses: message "Busy"
                // with code "A1" shows "Busy(A1)".
                ToastUtils2.showToast(activity, errMsg + "(" + errorCode + ")");
                break;
        }
    }

    /**
     * 密码错误弹窗
     */
    private void showPwdWrongDialog(String errMsg, final String tag) {
        // Offers SMS login, password recovery or cancel, and each choice sends a click under the
        // caller's tag. SMS login gets the phone only when isValidPhone accepts it for the current
        // area code, so a masked email does not go through as a number.
        String message = errMsg == null ? activity.getString(R.string.psdk_phone_my_account_failure_pwdwrong3_text) : errMsg;
        ConfirmDialog.showThreeChoiceDialog(
                activity,
                message,
                activity.getString(R.string.psdk_phone_my_account_failure_pwdwrong3_btn1),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PingbackSender.sendClick("psprt_go2sl", tag);
                        Bundle bundle = new Bundle();
                        bundle.putString("areaCode", getAreaCode());
                        bundle.putString("areaName", getAreaName());
                        String phoneNo = getPhoneNumber();
                        if (PsdkNetUtils.isValidPhone(getAreaCode(), phoneNo)) {
                            bundle.putString("phoneNumber", phoneNo);
                        }
                        SmsLoginFragment.launchWithArgs(activity, bundle);
                        dismiss();
                    }
                },
                activity.getString(R.string.psdk_phone_my_account_failure_pwdwrong3_btn2),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PingbackSender.sendClick("lost_pwd", tag);
                        openFindPwd();
                    }
                },
                activity.getString(R.string.psdk_btn_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PingbackSender.sendClick("psprt_cncl", tag);
                    }
                });
    }

    /**
     * The null check allows calls before createContentView has looked up the button, for example
     * from text watchers that fire while the views are still being set up.
     */
    protected void setLoginButtonEnabled(boolean enabled) {
        if (loginButton != null) {
            loginButton.setEnabled(enabled);
        }
    }

    private String getInputText() {
        return phoneEdit.getText().toString();
    }

    /**
     * After a password login the remembered phone is shown masked. Whenever the shown text
     * contains '*', the field and the focus-driven clear button are locked, and only the clear
     * button can unlock them.
     */
    protected void fillSavedPhone(EditText phoneEdit) {
        if (phoneEdit == null) {
            return;
        }

        UserSession session = UserSession.getInstance();
        String phone = session.getUuid();
        if (!StringUtils2.isEmpty(phone)) {
            if (session.isPwdLogin()) {
                String email = "";
                phone = DialogUtils.maskPhone(email, phone);
                phoneEdit.setText(phone);
            } else {
                phoneEdit.setText(phone);
            }

            phoneEdit.setSelection(phoneEdit.getText().length());
            if (phone.contains("*")) {
                setPhoneClearEnabled(false);
                phoneEdit.setEnabled(false);
            }
        }
    }

    /**
     * Empty input is never valid, and the skip switch accepts any non-empty text. Plain text must
     * be all digits or a valid email, so "abc" fails. Masked text passes only when the session
     * marks it as a password-login or verified account, which is the state fillSavedPhone leaves
     * it in.
     */
    private boolean isInputValid() {
        String text = getInputText();
        // empty is invalid
        boolean empty = StringUtils2.isEmpty(text);
        if (empty) {
            return false;
        }

        if (InputCheckSwitch.isSkipLocalCheck()) {
            return true;
        }

        if (!text.contains("*")) {
            return StringUtils2.isNumeric(text) || PsdkNetUtils.isValidEmail(text);
        }

        UserSession session = UserSession.getInstance();
        return session.isPwdLogin() || session.isAccountVerified();
    }

    private boolean isPhoneMasked() {
        String text = getInputText();
        return !StringUtils2.isEmpty(text) && text.contains("*");
    }

    private boolean isPhoneClearEnabled() {
        return phoneClearEnabled;
    }

    protected void setPhoneClearEnabled(boolean enabled) {
        phoneClearEnabled = enabled;
    }

    /**
     * Empty text hides the button with GONE; the focus listeners use INVISIBLE instead.
     */
    private void updateClearPhoneBtn(Editable s) {
        if (s == null || s.length() <= 0) {
            clearPhoneBtn.setVisibility(View.GONE);
        } else {
            clearPhoneBtn.setVisibility(View.VISIBLE);
        }
    }

    private void updateLoginButton() {
        // Runs after phone edits, password edits and region changes, so the button follows both
        // inputs.
        setLoginButtonEnabled(hasPassword && isInputValid());
    }

    private void initRegion() {
        // The name is read from the saved value even when no code is saved, and the else branch
        // then replaces it. With no saved code, Taiwan mode gives "+886" and any other mode "+86",
        // each with its matching region name.
        String code = LoginPingback2.getLastAreaCode();
        areaName = LoginPingback2.getLastAreaName();
        if (!TextUtils.isEmpty(code)) {
            areaCode = code;
            regionText.setText("+" + areaCode);
        } else {
            boolean isTaiwan = ModeContext.isTaiwanMode();
            areaCode = isTaiwan ? "886" : "86";
            areaName = activity.getString(isTaiwan ? R.string.psdk_phone_my_setting_region_taiwan : R.string.psdk_phone_my_setting_region_mainland);
            regionText.setText("+" + areaCode);
        }
    }

    private void openForgetPwdHelp() {
        DialogUtils.jumpToPage(activity, 48);
    }

    @Override
    public View createContentView(Bundle bundle) {
        activity.canShowDialog().setVisibility(View.VISIBLE);
        rootView = createPasswordView();
        readShowType();
        loginPresenter = new PwdLoginPresenterImpl(this);
        loginButton = rootView.findViewById(R.id.tv_login);
        protocolCheckBox = rootView.findViewById(R.id.psdk_cb_protocol_info);
        // The protocol state is synced before its listener is attached, so the initial setChecked
        // does not write back to UserSession.
        syncProtocolState();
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
        loginButton.setOnClickListener(this);
        // The password field and its clear button must be found before initViews, which attaches
        // watchers to them. initRegion must come after initViews, which assigns regionText.
        pwdEdit = rootView.findViewById(R.id.et_pwd);
        clearPwdBtn = rootView.findViewById(R.id.img_delete_b);
        forgetPwdView = rootView.findViewById(R.id.tv_forget_pwd);
        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFindPwd();
            }
        });
        clearPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdEdit.setText("");
            }
        });
        initViews();
        initRegion();
        PingbackSender.sendPageShow(getRpage());
        View view = rootView;
        decorateView(view);
        return view;
    }

    final void showLoginFailure() {
        // The toast is posted to the main handler so it appears on the UI thread whatever thread
        // calls this, such as TokenCallback.onFailed. It uses the application context.
        StringUtils2.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils2.showToastRes(activity.getApplicationContext(), R.string.psdk_login_failure);
            }
        });
    }
}
