/*
 * Lets a user set a password after a phone verification step. onViewCreated finds the views,
 * attaches the listeners and restores the saved show-password choice. The text watcher keeps
 * strengthLevel, the delete icon, the strength row and the submit button in step with the input.
 * Submitting checks length and content, then calls setPassword behind a progress message. On
 * success it sends a strength click and leaves through exitPage, which the back key also uses.
 * getRpage picks the page name sent with every click from the current verification mode.
 */
package app.account.phone;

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

import passport.ui.common.util.DialogUtils;
import app.login.dialog.ConfirmDialog;
import app.modifypwd.PassportBaseUI;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.account.PasswordStrength;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.PasswordVisibilityPrefs;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.passportsdk.utils.UiMessageUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PingbackSender;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.base.PUIPageActivity;

public class SetPwdUI extends PassportBaseUI {

    private TextView setPwdText;

    private EditText passwordInput;

    private TextView skipButton;

    private View strengthLayout;

    private CheckBox showPwdCheck;

    private ImageView deleteButton;

    /**
     * Strength of the field's text as of the last change; onSuccess reads it to pick the weak,
     * medium or strong click.
     */
    private int strengthLevel = 0;

    /**
     * Set only when submit is clicked, and sent from there by submitPassword.
     */
    private String password;

    private TextView submitButton;

    /**
     * Set by the skip button; onKeyDown reads it to leave out the back click.
     */
    private boolean skipped = false;

    private void readArguments() {
        Object buddle = pageActivity.getExtraData();
        if (buddle != null && buddle instanceof Bundle) {
            String authcode = ((Bundle)buddle).getString("authCode");
            String areacode = ((Bundle) buddle).getString("areaCode");
            String phoneNumber = ((Bundle) buddle).getString("phoneNumber");
        }
    }

    /**
     * Must run after rootView is assigned, since every lookup goes through it; the skip button is
     * hidden unless the app context enables skipping.
     */
    private void initViews() {
        super.initBaseViews();
        setPwdText = (TextView) rootView.findViewById(R.id.tv_setPwd_text);
        passwordInput = (EditText) rootView.findViewById(R.id.et_passwd);

        submitButton = (TextView) rootView.findViewById(R.id.tv_submit);

        skipButton = (TextView) rootView.findViewById(R.id.tv_skip);
        showPwdCheck = (CheckBox) rootView.findViewById(R.id.cb_show_passwd);
        strengthLayout = rootView.findViewById(R.id.registerStrengthLayout);
        deleteButton = (ImageView) rootView.findViewById(R.id.img_delete_b);
        if (!AppContext.getInstance().isSkipEnabled()) {
            skipButton.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        passwordInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //pwd strength
                strengthLevel = PasswordStrength.getLevel(passwordInput.getText().toString());
                setPwdText(strengthLevel);
            }

            public void afterTextChanged(Editable s) {

                if (s != null && s.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }

                // The delete icon is handled before this return, so it still hides on a null
                // Editable; the button and strength row need the text.
                if(s == null) return;
                // Submit is enabled for 1 to 20 characters: 8 enables it and 21 disables it, while
                // 1 to 7 stay enabled so the click handler can show the length toast.
                boolean enable = s.toString().length() > 0 && s.toString().length() < 21;
                submitButton.setEnabled(enable);

                if(s.toString().length() > 0) {
                    strengthLayout.setVisibility(View.VISIBLE);
                } else {
                    strengthLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = passwordInput.getText().toString();
                if (!TextUtils.isEmpty(password)) {
                    // Example: a password of length 5 gets the length toast and nothing is sent;
                    // length 12 goes on to getPasswordError, and a non-null message is shown in a
                    // dialog instead of submitting.
                    if (password.length() < 8) {
                        PingbackSender.sendClick("psprt_mimachangduyingweibadaoershigezifu", getRpage());
                        ToastUtils2.showToast(pageActivity, getString(R.string.psdk_modify_pwd_apply_pwd_length));
                        return;
                    }else {
                        String errorMsg = getPasswordError(password);
                        if (errorMsg != null) {
                            ConfirmDialog.showTextDialog(pageActivity, errorMsg, null, "");
                        } else {
                            submitPassword();
                        }
                    }

                } else {
                    // Empty text gets a dialog rather than the toast used for short text, under
                    // the same click name.
                    PingbackSender.sendClick("psprt_mimachangduyingweibadaoershigezifu", getRpage());
                    ConfirmDialog.showTextDialog(pageActivity, pageActivity.getString(R.string.psdk_phone_my_account_reg_phone_pwd_too_short), null, "");
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingbackSender.sendClick("skipsetpwd", getRpage());
                // Marked before onBackKey, so the back click is left out in onKeyDown once skip
                // has been pressed.
                skipped = true;
                pageActivity.onBackKey();
            }
        });

        showPwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PingbackSender.sendClick("psprt_swvisi", getRpage());
                    // 显示
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the caret, so it is put back at the end of the
                // text.
                passwordInput.setSelection(passwordInput.getText().length());
                PasswordVisibilityPrefs.savePasswordVisible(isChecked);
            }
        });
        // Restores the saved choice. The listener is already attached, so setChecked fires it when
        // the value differs from the box's current state; that re-saves the value and, when
        // turning it on, sends the visibility click.
        boolean isChecked = PasswordVisibilityPrefs.isPasswordVisible();
        if (isChecked) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        showPwdCheck.setChecked(isChecked);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the text watcher, which hides the delete icon and the strength
                // row and disables submit.
                passwordInput.setText(null);
            }
        });
    }

    private void exitPage() {
        int flag = LoginManager.getInstance().getPageFlag();
        // A page flag of -2 switches to the UNDERLOGIN page inside the same activity; any other
        // value closes the activity.
        if (flag == -2) {
            pageActivity.showPageWithFlag(UiId.UNDERLOGIN.ordinal(), true, null);
        } else {
            pageActivity.finish();
        }
    }

    /**
     * 提交密码
     */
    private void submitPassword(){
        PUIPageActivity pUIPageActivity = pageActivity;
        // The progress message is dismissed in each of the three callbacks, but only while the
        // fragment is still added.
        pUIPageActivity.showProgressMessage(pUIPageActivity.getString(R.string.psdk_loading_wait));
        PassportAccountApi.getInstance().setPassword(password, true, new AccountCallback() {
            @Override
            public void onNetworkError() {
                // The reply can arrive after the fragment is detached; then the activity is left
                // untouched.
                if (!SetPwdUI.this.isAdded()) {
                    return;
                }
                SetPwdUI.this.pageActivity.dismissLoading();
                PingbackSender.sendClick("psprt_timeout", SetPwdUI.this.getRpage());
                ToastUtils2.showToastRes(SetPwdUI.this.pageActivity, R.string.psdk_tips_network_fail_and_try);
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!SetPwdUI.this.isAdded()) {
                    return;
                }
                SetPwdUI.this.pageActivity.dismissLoading();
                // Reports the error code and shows the server message in a dialog; for code P00148
                // it also sends a page view named after the verification mode.
                UiMessageUtils.reportErrorCodes(SetPwdUI.this.getRpage(), new String[]{code});
                ConfirmDialog.showTextDialog(SetPwdUI.this.pageActivity, msg, code, SetPwdUI.this.getRpage());

                if ("P00148".equals(code)) {
                    if (LoginManager.getInstance().isOlVerify()) {
                        PingbackSender.sendPage("ol_verification_setrskpwd");
                    } else if (LoginManager.getInstance().isAlVerify()) {
                        PingbackSender.sendPage("al_verification_setrskpwd");
                    }
                }
            }

            @Override
            public void onSuccess() {
                // Recorded before the isAdded check, so it is set even when the page is already
                // gone.
                LoginPingback2.setLastPage("LoginByPhoneUI");
                if (!SetPwdUI.this.isAdded()) {
                    return;
                }
                SetPwdUI.this.pageActivity.dismissLoading();
                // Levels other than 1, 2 or 3 send no strength click but still exit.
                switch (strengthLevel){
                    case 1:
                        PingbackSender.sendClick("setpwd_weak", getRpage());
                        break;
                    case 2:
                        PingbackSender.sendClick("setpwd_medium", getRpage());
                        break;
                    case 3:
                        PingbackSender.sendClick("setpwd_strong", getRpage());
                        break;
                }
                exitPage();
            }

        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_verification_setpwd;
    }

    @Override
    protected String getPageTag() {
        return "VerificationPhoneSetpwdUI";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: rootView comes before initViews and the views before the listeners, since
        // each step reads fields set by the one before.
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        readArguments();
        initViews();
        bindListeners();
        DialogUtils.setupEditText(passwordInput, pageActivity);

        onViewReady();
    }

    @Override
    public String getRpage() {
        // Ol mode is tested first, so it wins if both modes report true.
        if(LoginManager.getInstance().isOlVerify()) {
            return "ol_verification_setpwd";
        } else if(LoginManager.getInstance().isAlVerify()) {
            return "al_verification_setpwd";
        }
        return "verification_phone_setpwd";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here: the back click is sent unless skip was pressed, then
        // exitPage chooses between the UNDERLOGIN page and finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!skipped) {
                PingbackSender.sendClick("psprt_back", getRpage());
            }
            exitPage();
            return true;
        }

        return false;
    }
}
