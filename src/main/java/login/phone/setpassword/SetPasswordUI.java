/*
 * Shows the password step after a phone registration or phone binding, then sends the typed
 * password to the password-update API or the bind-phone API, depending on the page action read
 * from the activity's extra data. onViewCreated reads the arguments, builds the views and wires
 * the listeners in that order, because initViews and the submit handler both branch on pageAction.
 * Typing updates the strength bars and the submit button, and submit checks length and content
 * before calling setPassword or bindPhone. Both request callbacks ignore results once the page is
 * detached. The back key reuses the same exits as a successful request instead of just closing.
 */
package login.phone.setpassword;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.modifypwd.PassportBaseUI;
import app.login.dialog.ConfirmDialog;
import passport.ui.dialog.PassportDialogs;
import passport.ui.common.util.DialogUtils;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.account.PasswordStrength;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.PasswordVisibilityPrefs;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.passportsdk.utils.UiMessageUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;

/**
 * 设置密码页面
 */
public class SetPasswordUI extends PassportBaseUI {
    
    private TextView tvSubmit;
    private CheckBox cbShowPasswd;
    private TextView tvSkip;
    /**
     * Read from "page_action_vcode": 1 selects the post-registration flow and 9 the verification
     * variant of binding, and any other value is a plain bind. It picks the header text, the API
     * that is called and the stat page name.
     */
    private int pageAction;
    /**
     * Captured from the field on submit; the back key may set it to an empty string so the phone
     * is bound without a password.
     */
    private String password;
    /**
     * Last level from PasswordStrength, recomputed on each edit; after setPassword succeeds, only
     * levels 1, 2 and 3 send a strength pingback.
     */
    private int strength = 0;
    /**
     * Set by the skip button so that the back-key handling that follows does not also send the
     * back pingback.
     */
    private boolean skipped = false;
    /**
     * Cleared whenever a request starts and set only when binding fails with code P00183; while it
     * is set, back finishes the activity instead of binding again.
     */
    private boolean busy = false;
    private TextView tvSetPwdText; 
    private EditText etPasswd; 
    private ImageView imgDeleteB;
    private String authCode;
    private String areaCode;
    private String phoneNumber;
    /**
     * Read from "isBaseLine"; together with the stored guide preference it decides whether success
     * leads to the edit-personal-info page.
     */
    private boolean baseLine;

    /**
     * Shared exit after a successful password set, and for back when pageAction is 1 or 9. It
     * records login way 0, handles the registerid extra and hides the keyboard, then opens the
     * info-editing page or falls back to goBackOrLogin.
     */
    private void navigateAfterSuccess() {
        PassportAccountInfo.setLastLoginWay(0);
        // Only a "registerid" extra equal to 1 triggers the festival handling and its toast; a
        // missing extra reads as 0.
        if (StringUtils2.getIntExtraOr(activity.getIntent(), "registerid", 0) == 1) {
            AppContext.getInstance().handleVipFestival(activity);
            ToastUtils2.showToastRes(activity, R.string.psdk_phone_my_account_vip_festival);
        }
        DialogUtils.hideKeyboard(activity);

        if(baseLine && PassportPrefs.getGuideEditUserinfoAfterRegister()){
            Bundle bundle = new Bundle();
            // Passes the flag on to the info-editing page.
            bundle.putBoolean("isBaseLine",baseLine);
            activity.showPageWithFlag(UiId.EDIT_PERSONAL_INFO.ordinal(), true, bundle);
        } else {
            goBackOrLogin();
        }
    }

    /**
     * Must run after contentView is set and after readArguments, because it looks up views in
     * contentView and picks the header text from pageAction.
     */
    private void initViews(){
        super.initBaseViews();
        tvSetPwdText = (TextView)contentView.findViewById(R.id.tv_setPwd_text);
        etPasswd = (EditText)contentView.findViewById(R.id.et_passwd);
        tvSubmit = (TextView) contentView.findViewById(R.id.tv_submit);
        tvSkip = (TextView) contentView.findViewById(R.id.tv_skip);
        cbShowPasswd = (CheckBox) contentView.findViewById(R.id.cb_show_passwd);
        imgDeleteB = (ImageView) contentView.findViewById(R.id.img_delete_b);
        imgDeleteB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etPasswd.setText(null);
            }
        });

        if (pageAction == 1) {
            tvSetPwdText.setText(R.string.psdk_phone_my_account_reg_success);
            // For registration the skip button stays only when the config enables skipping; the
            // bind flows always hide it.
            if (!AppContext.getConfig().isSkipSetPwdEnabled()) {
                tvSkip.setVisibility(View.GONE);
            }
        }else {
            tvSetPwdText.setText(R.string.psdk_phone_my_account_bind_success);
            tvSkip.setVisibility(View.GONE);
        }
    }
    
    /**
     * A missing or non-Bundle extra leaves every field at its default, so pageAction is 0 and the
     * page behaves as a plain bind.
     */
    private void readArguments(){
        Object data = activity.getExtraData();
        if (data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            authCode = bundle.getString("authCode");
            areaCode = bundle.getString("areaCode");
            phoneNumber = bundle.getString("phoneNumber");
            pageAction = bundle.getInt("page_action_vcode");
            baseLine = bundle.getBoolean("isBaseLine");
        }
    }
    
    /**
     * Login action -2 opens the under-login page with the flag set; any other action closes the
     * activity.
     */
    private void goBackOrLogin(){
        int logintype = LoginManager.getInstance().getLoginAction();
        if (logintype == -2) {
            activity.showPageWithFlag(UiId.UNDERLOGIN.ordinal(), true, null);
        } else {
            activity.finish();
        }
    }
    
    /**
     * Shows progress, clears busy and binds the phone with the stored auth code and the current
     * password; the first API argument is true only for pageAction 9.
     */
    private void bindPhone(){
        activity.showProgressMessage(activity.getString(R.string.psdk_tips_binding));
        setBusy(false);
        PassportAccountApi.getInstance().bindPhoneWithPassword(pageAction == 9, areaCode, phoneNumber, authCode, password, new AccountCallback() {

            @Override
            public void onFailed(String code, String msg) {
                // Each callback returns early once the page is detached, so no dialog or
                // navigation runs against a page that is gone.
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                UiMessageUtils.reportErrorCode(getStatPageName(), code);
                // An empty message falls back to the generic bind-failure text. Code P00183 uses
                // the error dialog and marks the page busy, so a later back press closes it.
                if (!StringUtils2.isEmpty(msg)) {
                    if ("P00183".equals(code)) {
                        PassportDialogs.showErrorDialog(activity, msg, null);
                        setBusy(true);
                    } else {
                        ConfirmDialog.showTextDialog(activity, msg, code, getStatPageName());
                    }
                } else {
                    ConfirmDialog.showTextDialog(activity, activity.getString(R.string.psdk_phone_my_account_bind_fail), code, getStatPageName());
                }
                DialogUtils.hideKeyboard(activity);
            }

            @Override
            public void onSuccess() {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                ToastUtils2.showToastRes(activity, R.string.psdk_phone_my_account_bind_success);
                DialogUtils.hideKeyboard(activity);
                goBackOrLogin();
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                ToastUtils2.showToastRes(activity, R.string.psdk_phone_my_account_bind_fail);
                PingbackSender.sendClick("psprt_timeout", getStatPageName());
                DialogUtils.hideKeyboard(activity);
            }
        });
    }
    
    private void initListeners(){
        etPasswd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the text: it is shown for any content and hidden when the
                // field is empty.
                if(s != null && s.length() > 0){
                    imgDeleteB.setVisibility(View.VISIBLE);
                }else{
                    imgDeleteB.setVisibility(View.GONE);
                }
                if (s == null) {
                    return;
                }
                // Submit is enabled for 1 to 20 characters, so 21 characters disables it; lengths
                // 1 to 7 stay clickable but are rejected on click.
                tvSubmit.setEnabled(s.toString().length() > 0 && s.toString().length() < 21);
                setButtonsVisible(s.toString().length() > 0);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strength is computed from the field rather than the CharSequence argument, and
                // the bars are redrawn on every change.
                strength = PasswordStrength.getLevel(etPasswd.getText().toString());
                showPasswordStrength(strength, false);
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Accepted passwords are 8 to 20 characters: under 8 shows a toast, and over 20
                // cannot be submitted because the button is disabled.
                password = etPasswd.getText().toString();
                if (!TextUtils.isEmpty(password)) {
                    if (password.length() < 8) {
                            PingbackSender.sendClick("psprt_mimachangduyingweibadaoershigezifu", getStatPageName());
                            ToastUtils2.showToast(activity, getString(R.string.psdk_modify_pwd_apply_pwd_length));
                        return;
                    }
                    // Any non-null message from getPasswordError is shown in a dialog and stops
                    // the request.
                    String passwordError = getPasswordError(password);
                    if (passwordError != null) {
                        ConfirmDialog.showTextDialog(activity, passwordError, null, "");
                        return;
                    }

                    //注册成功填写密码页面,请求设置密码接口
                    if (pageAction == 1) {
                        setPassword();
                    } else {
                        bindPhone();
                    }
                    
                } else {
                    // An empty field sends the same length pingback but shows the too-short dialog
                    // instead of a toast.
                    PingbackSender.sendClick("psprt_mimachangduyingweibadaoershigezifu", getStatPageName());
                    ConfirmDialog.showTextDialog(activity, activity.getString(R.string.psdk_phone_my_account_reg_phone_pwd_too_short), null, "");
                }
            }
        });

        tvSkip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PingbackSender.sendClick("skipsetpwd", getStatPageName());
                // Marks the skip so that onKeyEvent, reached through onBackKey, leaves out the
                // back pingback.
                skipped = true;
                activity.onBackKey();
            }
        });

        cbShowPasswd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PingbackSender.sendClick("psprt_swvisi", getStatPageName());
                    etPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    etPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type moves the caret, so it is put back at the end of the
                // text.
                etPasswd.setSelection(etPasswd.getText().length());
                // The choice is stored so the next password page opens in the same mode.
                PasswordVisibilityPrefs.setShowPassword(isChecked);
            }
        });
        
        // Restores the stored visibility; setChecked fires the listener above only when the
        // checked state actually changes.
        boolean showPassword = PasswordVisibilityPrefs.isShowPassword();
        if (showPassword) {
            etPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            etPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        cbShowPasswd.setChecked(showPassword);
    }
    
    private void setPassword(){
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        // Like bindPhone, clears busy before the request starts.
        setBusy(false);
        PassportAccountApi.getInstance().updatePassword(password, false, new AccountCallback() {
            @Override
            public void onFailed(String code, String msg) {
                if ( !isAdded()) {
                    return;
                }
                activity.dismissLoading();
                UiMessageUtils.reportErrorCode(getStatPageName(), code);
                ConfirmDialog.showTextDialog(activity, msg, code, getStatPageName());
                // P00148 sends a risk event whose name depends on the verification mode the login
                // manager reports.
                if ("P00148".equals(code)) {
                    if (LoginManager.getInstance().isOlVerification()) {
                        PingbackSender.sendEvent("ol_verification_setrskpwd");
                    } else if (LoginManager.getInstance().isAlVerification()) {
                        PingbackSender.sendEvent("al_verification_setrskpwd");
                    }else{
                        PingbackSender.sendEvent("set_pwd_rsk");
                    }
                }
            }

            @Override
            public void onSuccess() {
                // Saved before the isAdded check, so the login source is recorded even if the page
                // is already detached.
                LoginPingback2.saveLastLoginSource("LoginByPhoneUI");
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                if (strength == 1) {
                    PingbackSender.sendClick("setpwd_weak", getStatPageName());
                } else if (strength == 2) {
                    PingbackSender.sendClick("setpwd_medium", getStatPageName());
                } else if (strength == 3) {
                    PingbackSender.sendClick("setpwd_strong", getStatPageName());
                }
                navigateAfterSuccess();
            }

            @Override
            public void onNetworkError() {
                if ( !isAdded()) {
                    return;
                }
                activity.dismissLoading();
                PingbackSender.sendClick("psprt_timeout", getStatPageName());
                ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.psdk_set_passwd;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.contentView = view;
        readArguments();
        initViews();
        initListeners();
        DialogUtils.showKeyboard(etPasswd, activity);
        showPageAndReport();
    }
    
    @Override
    protected String getPageName() {
        return "PhoneSettingPwdUI";
    }
    
    @Override
    protected String getStatPageName() {
        // Stat name: 1 gives "set_pwd", 9 gives one of three verification names chosen by login
        // manager mode, and other values give "bn_set_pwd".
        if (pageAction == 1) {
            return "set_pwd";
        } else if (pageAction == 9) {
            if (LoginManager.getInstance().isOlVerification()) {
                return "ol_verification_setpwd";
            }else if (LoginManager.getInstance().isAlVerification()) {
                return "al_verification_setpwd";
            } else {
                return "verification_setpwd";
            }
        } else {
            return "bn_set_pwd";
        }
    }
    
    /**
     * Only stores the flag; onKeyEvent is the only place that reads it.
     */
    private void setBusy(boolean busy) {
        this.busy = busy;
    }
    
    // 密码强度提示的显示与隐藏
    private void setButtonsVisible(boolean isVisible) {
        // INVISIBLE rather than GONE keeps the space of the bars and tip in the layout, so the
        // page does not shift when the field empties.
        if (isVisible) {
            strengthWeakBar.setVisibility(View.VISIBLE);
            strengthMediumBar.setVisibility(View.VISIBLE);
            strengthStrongBar.setVisibility(View.VISIBLE);
            strengthTip.setVisibility(View.VISIBLE);
        } else {
            strengthWeakBar.setVisibility(View.INVISIBLE);
            strengthMediumBar.setVisibility(View.INVISIBLE);
            strengthStrongBar.setVisibility(View.INVISIBLE);
            strengthTip.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Consumes the back key in every branch. The registration and verification flows exit as
        // after success, a busy page finishes, and otherwise the phone is bound with an empty
        // password.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!skipped)
                PingbackSender.sendClick("psprt_back", getStatPageName());
            if (pageAction == 1 || pageAction == 9) {
                navigateAfterSuccess();
            } else if (busy) {
                activity.finish();
            } else {
                // 不设置密码直接绑定
                password = "";
                bindPhone();
            }
            return true;
        }
        return false;
    }

}
