/*
 * Lets the user type a new password twice and submits it through one of three account-API calls,
 * then moves to the next page. The inspect flag, phone, area code, action code, email and hidden
 * phone are read from the activity's extra Bundle on first creation, or from saved state
 * afterward, and onSaveInstanceState writes the same keys back. Two text watchers keep
 * passwordValid and confirmFilled up to date and enable submit only when both hold; the first
 * watcher also updates passwordStrength, which picks the success pingback. All three calls share
 * authCallback, whose branches lead to the inspect-safe page, the entrance page, or a verify page
 * whose result comes back through onActivityResult into resetPwdWithToken.
 */
package app.modifypwd;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import passport.ui.dialog.PassportDialogs;
import passport.ui.common.util.DialogUtils;
import app.login.dialog.ConfirmDialog;
import app.login.thirdparty.LoginCodeMapper;
import app.passport.login.util.LoginUtils;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.account.ModifyPwdCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.account.PasswordStrength;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.bean.LoginResult;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.passportsdk.utils.UiMessageUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;

/**
 * 修改密码的输入密码界面
 *
 */
public class ModifyPwdApplyPage extends PassportBaseUI {

    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private TextView submitButton;
    private TextView weakPwdTip;
    private TextView pwdHint;
    private ImageView clearPwdButton;
    private ImageView clearConfirmButton;
    /**
     * True while the first field holds 1 to 20 characters; combined with confirmFilled to decide
     * whether submitButton is enabled.
     */
    private boolean passwordValid;
    /**
     * True while the confirmation field is non-empty; it does not compare the two fields, which
     * happens only on click.
     */
    private boolean confirmFilled;
    /**
     * On submit, chooses between the two verification-based calls (picked by actionVcode) and the
     * plain modifyPwd call; it also decides which dialog the P00159 branch shows.
     */
    private boolean inspectFlag;
    private String phoneNumber;
    private String areaCode;
    /**
     * Action code from the arguments; 11 and 8 select both the submit call and the UI_ACTION value
     * passed on to the inspect-safe page.
     */
    private int actionVcode;
    private String email;
    /**
     * Passed as the first argument to both verification-based modify calls.
     */
    private String hiddenPhoneNum;

    private View strengthLayout = null;
    /**
     * Level from PasswordStrength.getLevel for the first field's current text; level 1 shows the
     * weak tip, and levels 1 to 3 pick the success pingback event.
     */
    private int passwordStrength = 0;

    /**
     * Must run after contentView is assigned in onViewCreated, since every lookup goes through it.
     */
    private void initViews() {
        super.initBaseViews();
        strengthLayout = contentView.findViewById(R.id.registerStrengthLayout);
        passwordInput = (EditText) contentView.findViewById(R.id.et_passwd);
        confirmPasswordInput = (EditText) contentView.findViewById(R.id.et_passwd2);
        submitButton = (TextView) contentView.findViewById(R.id.tv_submit);
        weakPwdTip = (TextView) contentView.findViewById(R.id.tv_pwd_level_low_tip);
        pwdHint = (TextView) contentView.findViewById(R.id.tv_pwd_hint);
        clearPwdButton = (ImageView) contentView.findViewById(R.id.img_delete_t);
        clearConfirmButton = (ImageView) contentView.findViewById(R.id.img_delete_b);
    }

    /**
     * Leaves every field at its default when the extra data is missing or is not a Bundle.
     */
    private void readArguments() {
        Object data = activity.getExtraData();
        if (data instanceof Bundle) {
            Bundle args = (Bundle) data;
            inspectFlag = args.getBoolean("KEY_INSPECT_FLAG");
            phoneNumber = args.getString("phoneNumber");
            areaCode = args.getString("areaCode");
            actionVcode = args.getInt("page_action_vcode");
            email = args.getString("email");
            hiddenPhoneNum = args.getString("psdk_hidden_phoneNum");
            args.getBoolean("is_from_mobile_verify");
        }
    }

    /**
     * Chooses the page after a successful change from the login-flow type and whether a session
     * exists. When logged in, type 4 reopens the under-login page. When logged out, types 1, 2 and
     * 3 open the phone, repassword and mail login pages. Every other case finishes the activity.
     */
    private void goToNextPage() {
        int loginType = PassportAccountApi.getInstance().getLoginFlow().type;
        if (AppContext.isLogin()) {
            switch (loginType) {
                case 4:
                    activity.showPageWithFlag(UiId.UNDERLOGIN.ordinal(), true, null);
                    break;
                default:
                    activity.finish();
                    break;
            }
        } else {
            switch (loginType) {
                case 1:
                    activity.showPageWithFlag(UiId.LOGIN_PHONE.ordinal(), true, null);
                    break;

                case 2:
                    activity.showPageWithFlag(UiId.LOGIN_REPWD.ordinal(), true, null);
                    break;

                case 3:
                    activity.showPageWithFlag(UiId.LOGIN_MAIL.ordinal(), true, null);
                    break;

                case 6:
                    activity.finish();
                    break;

                default:
                    activity.finish();
                    break;
            }
        }
    }

    /**
     * Forwards the identity fields to the inspect-safe page; UI_ACTION becomes 200 for action code
     * 11 and 201 for 8, and is left out for any other code.
     */
    private void gotoInspectSafePage() {
        Bundle args = new Bundle();
        args.putString("phoneNumber", phoneNumber);
        args.putString("areaCode", areaCode);
        args.putString("email", email);
        args.putInt("page_action_vcode", actionVcode);
        if (actionVcode == 11) {
            args.putInt("UI_ACTION", 200);
        } else if (actionVcode == 8) {
            args.putInt("UI_ACTION", 201);
        }
        activity.showPageWithFlag(UiId.INSPECT_SAFE_PAGE.ordinal(), true, args);
    }

    private void bindListeners() {
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the level from the whole field text rather than from s, so it always
                // matches the current content.
                passwordStrength = PasswordStrength.getLevel(passwordInput.getText().toString());
                showPasswordLevel(passwordStrength);
                if (passwordStrength == 1) {
                    weakPwdTip.setVisibility(View.VISIBLE);
                } else {
                    weakPwdTip.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != s && s.length() > 0) {
                    clearPwdButton.setVisibility(View.VISIBLE);
                } else {
                    clearPwdButton.setVisibility(View.GONE);
                }

                // The clear-button branch above already handles null; the steps below need a
                // non-null Editable.
                if (s == null)
                    return;

                // Shows the hint while the field is empty and swaps it for the strength bar once
                // something has been typed.
                if (s.toString().length() > 0) {
                    pwdHint.setVisibility(View.GONE);
                    strengthLayout.setVisibility(View.VISIBLE);
                } else {
                    strengthLayout.setVisibility(View.GONE);
                    pwdHint.setVisibility(View.VISIBLE);
                }

                // Accepts 1 to 20 characters, so 21 characters disable submit; the 8-character
                // minimum is checked only on click.
                passwordValid = s.toString().length() > 0
                        && s.toString().length() < 21;
                submitButton.setEnabled(passwordValid && confirmFilled);
            }
        });

        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != s && s.length() > 0) {
                    clearConfirmButton.setVisibility(View.VISIBLE);
                } else {
                    clearConfirmButton.setVisibility(View.GONE);

                }
                if (s == null)
                    return;
                // Only non-emptiness matters here, so typing a single character can enable submit
                // when the first field is valid.
                confirmFilled = s.toString().length() > 0;
                submitButton.setEnabled(passwordValid && confirmFilled);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: the fields differ, then the
                // length is below 8, then getPasswordError returns a message. For example, "abc"
                // typed twice passes the match but stops at the length toast.
                String password = passwordInput.getText().toString();
                String confirmPassword = confirmPasswordInput.getText().toString();
                DialogUtils.hideKeyboard(activity);
                if (!password.equals(confirmPassword)) {
                    PingbackSender.send("psprt_liangcimimashurubuyiyang", ModifyPwdApplyPage.this.getStatName());
                    ConfirmDialog.showTextDialog(activity, getString(R.string.psdk_modify_pwd_apply_notequals), null, "");
                    return;
                }
                if (password.length() < 8) {
                    PingbackSender.send("psprt_mimachangduyingweibadaoershigezifu", ModifyPwdApplyPage.this.getStatName());
                    ToastUtils2.showToast(activity, getString(R.string.psdk_modify_pwd_apply_pwd_length));
                    return;
                }
                String errorMsg = getPasswordError(password);
                if (errorMsg != null) {
                    ConfirmDialog.showTextDialog(activity, errorMsg, null, "");
                    return;
                }
                // With the inspect flag set and an action code other than 11 or 8, no request is
                // sent and no progress is shown.
                if (inspectFlag) {
                    if (actionVcode == 11) {
                        modifyPwdByVerifyCode(password);
                    } else if (actionVcode == 8) {
                        modifyPwdByInspectCode(password);
                    }
                } else {
                    modifyPwdDirect(password);
                }
            }
        });

        clearPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText(null);
            }
        });

        clearConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPasswordInput.setText(null);
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_modifypwd_apply;
    }

    /**
     * Handles the result for request code 2, the same value onVerifyRequired passes to
     * showVerifyPage. An OK result retries with the returned token, which is null when no Intent
     * arrives. Any other result for that code returns to the under-login page with a failure
     * toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2
                && resultCode == Activity.RESULT_OK) {
            String token = data != null ? data.getStringExtra("token") : null;
            resetPwdWithToken(token);
        } else if (requestCode == 2) {
            activity.switchPage(UiId.UNDERLOGIN.ordinal());
            ToastUtils2.showToastRes(activity, R.string.psdk_modify_pwd_apply_fail);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys that onViewCreated restores on recreation.
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("areaCode", areaCode);
        outState.putInt("page_action_vcode", actionVcode);
        outState.putString("email", email);
        outState.putString("psdk_hidden_phoneNum", hiddenPhoneNum);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.contentView = view;
        // On recreation the saved state replaces the activity extras, so the arguments are not
        // read again.
        if (savedInstanceState == null) {
            readArguments();
        } else {
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
            actionVcode = savedInstanceState.getInt("page_action_vcode");
            email = savedInstanceState.getString("email");
            hiddenPhoneNum = savedInstanceState.getString("psdk_hidden_phoneNum");
            savedInstanceState.getBoolean("is_from_mobile_verify");
        }
        // Views must be looked up before bindListeners attaches to them and before showKeyboard
        // focuses passwordInput.
        initViews();
        bindListeners();
        DialogUtils.showKeyboard(passwordInput, activity);
        showPageAndReport();
    }

    @Override
    protected String getStatName() {
        // Chooses the statistics name from whether the flow started from a master device; every
        // pingback and error report on this page uses it.
        if (LoginManager.getInstance().isFromMasterDevice()) {
            return "al_findpwd_mstdev";
        } else {
            return "al_findpwd_phoneok";
        }
    }

    /**
     * Reads the password from the field again rather than taking it as a parameter, so it sends
     * whatever the field holds when the verify page returns. All three outcomes end on the
     * under-login page, each with its own toast.
     */
    private void resetPwdWithToken(String token) {
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        final String password = passwordInput.getText().toString();
        PassportAccountApi.getInstance().modifyPwdWithToken(password, token, new AccountCallback() {
            @Override
            public void onFailed(String errorCode, String errorMsg) {
                // Each callback returns early once the fragment is no longer added, skipping every
                // call on activity.
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                UiMessageUtils.reportErrorCodes(getStatName(), new String[]{errorCode});
                activity.switchPage(UiId.UNDERLOGIN.ordinal());
                ToastUtils2.showToast(activity, errorMsg);
            }

            @Override
            public void onSuccess() {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                activity.switchPage(UiId.UNDERLOGIN.ordinal());
                ToastUtils2.showToastRes(activity, R.string.psdk_modify_pwd_apply_success);
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                PingbackSender.send("psprt_timeout", getStatName());
                activity.switchPage(UiId.UNDERLOGIN.ordinal());
                ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    private void modifyPwdByVerifyCode(final String password) {
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        // Sends the token the account API currently holds, together with the hidden phone number.
        PassportAccountApi.getInstance().modifyPwdWithVerify(hiddenPhoneNum, password, PassportAccountApi.getInstance().getToken(), LoginCodeMapper.toLoginCode(11), authCallback);
    }

    private void modifyPwdByInspectCode(final String password) {
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        // Login-flow type 3 identifies the account by email; every other type uses the phone
        // number.
        String identifier = (PassportAccountApi.getInstance().getLoginFlow().type == 3) ? email : phoneNumber;
        PassportAccountApi.getInstance().modifyPwdWithAccount(hiddenPhoneNum, identifier, PassportAccountApi.getInstance().getToken(), password, LoginCodeMapper.toLoginCode(8), authCallback);
    }

    private void modifyPwdDirect(final String password) {
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        PassportAccountApi.getInstance().modifyPwd(password, authCallback);
    }

    /**
     * Shared by all three modify calls, so its branches read inspectFlag, phoneNumber and areaCode
     * when the callback runs, not when the request was sent.
     */
    ModifyPwdCallback authCallback = new ModifyPwdCallback() {
        @Override
        public void onFailed(String errorCode, String errorMsg) {
            if (!isAdded()) {
                return;
            }
            // Every failure code is reported before branching, including the two handled specially
            // below.
            UiMessageUtils.reportErrorCodes(getStatName(), new String[]{errorCode});
            if ("P00159".equals(errorCode)) {
                activity.dismissLoading();
                // With the inspect flag set, a generic password-error dialog is shown; otherwise
                // the server message is shown, and closing it returns to the modify-password
                // entrance page.
                if (inspectFlag) {
                    LoginUtils.showPwdErrorDialog(activity);
                } else {
                    PassportDialogs.showErrorDialogWithTracking(activity, errorMsg, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            PingbackSender.send("psprt_P00159_1/1", getStatName());
                            activity.showPageWithFlag(UiId.MODIFY_PWD_ENTRANCE.ordinal(), true, null);
                        }
                    });
                }
            } else if ("P00223".equals(errorCode)) {
                // Without a stored account token the user goes straight to the inspect-safe page.
                // Otherwise the phone account is checked first to refresh the token, and the
                // progress dialog stays up during that check.
                if (LoginManager.getInstance().getAccountInfo() == null || StringUtils2.isEmpty(LoginManager.getInstance().getAccountInfo().getToken())) {
                    activity.dismissLoading();
                    gotoInspectSafePage();
                } else {
                    PassportApi.checkPhoneAccount(phoneNumber, areaCode, new RequestCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult result) {
                            if (!isAdded()) {
                                return;
                            }
                            if ("A00000".equals(result.getCode())) {
                                activity.dismissLoading();
                                PassportAccountApi.getInstance().setLoginResult(result);
                                AccountInfo info = LoginManager.getInstance().getAccountInfo();
                                int level = info.getLevel();
                                // Level 2 with auth type 3 stores the auth token; any other
                                // combination stores the regular token.
                                if (level == 2 && info.getAuthType() == 3) {
                                    PassportAccountApi.getInstance().setToken(result.getAuthToken());
                                } else {
                                    PassportAccountApi.getInstance().setToken(result.getToken());
                                }
                                PassportAccountApi.getInstance().setCheckInfo(null);
                                gotoInspectSafePage();
                            } else {
                                // A non-success result code still leads to the inspect-safe page,
                                // only without updating the token.
                                activity.dismissLoading();
                                gotoInspectSafePage();
                            }
                        }

                        @Override
                        public void onFailed(Object error) {
                            if (!isAdded()) {
                                return;
                            }
                            activity.dismissLoading();
                            // Shows the original modify error and code, not the failure from the
                            // phone check.
                            ConfirmDialog.showTextDialog(activity, errorMsg, errorCode, getStatName());
                        }
                    });
                }
            } else {
                activity.dismissLoading();
                // P00148 adds an extra pingback chosen by master-device origin before the common
                // error dialog.
                if ("P00148".equals(errorCode)) {
                    if (LoginManager.getInstance().isFromMasterDevice()) {
                        PingbackSender.send("al_findpwd_mstdev_setrskpwd");
                    } else {
                        PingbackSender.send("al_findpwd_phone_setrskpwd");
                    }
                }
                ConfirmDialog.showTextDialog(activity, errorMsg, errorCode, getStatName());
            }
        }

        @Override
        public void onVerifyRequired() {
            if (!isAdded()) {
                return;
            }
            activity.dismissLoading();
            PingbackSender.send("psprt_P00915", getStatName());
            // Opens the verify page with request code 2; its result arrives in onActivityResult.
            DialogUtils.showVerifyPage(activity, activity.getCurrentPage(), 2);
        }

        @Override
        public void onSuccess() {
            if (!isAdded()) {
                return;
            }
            activity.dismissLoading();
            ToastUtils2.showToast(activity, getString(R.string.psdk_modify_pwd_apply_success));
            // Maps the strength computed while typing to a pingback event; level 0 or anything
            // else falls to the default branch.
            switch (passwordStrength) {
                case 1:
                    PingbackSender.send("setpwd_weak", getStatName());
                    break;
                case 2:
                    PingbackSender.send("setpwd_medium", getStatName());
                    break;
                case 3:
                    PingbackSender.send("setpwd_strong", getStatName());
                    break;
                default:
                    PingbackSender.send("", getStatName());
                    break;
            }
            goToNextPage();
        }

        @Override
        public void onNetworkError() {
            if (!isAdded()) {
                return;
            }
            activity.dismissLoading();
            // Unlike resetPwdWithToken, a network error keeps the user on this page so they can
            // submit again.
            PingbackSender.send("psprt_timeout", getStatName());
            ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
        }
    };

    @Override
    protected String getPageName() {
        return "ModifyPwdApplyUI";
    }
}
