/*
 * Runs the entry step of a password change. With the login switch on, it goes straight to the
 * normal entrance. Otherwise it gets a carrier token, sends it as a verify request with page type
 * 8, and uses the returned AccountInfo to choose the forbidden layout (level 3), the one-key
 * mobile verify layout (status 10) or the normal entrance. The normal entrance offers phone and
 * email buttons, labelled with masked stored contacts, and onClick sends each to its next page.
 * Any failure along the token or verify path falls back to the normal entrance, and onStart
 * handles user info state 5, which requestVerifyToken skips.
 */
package app.modifypwd;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.utils.EmailMasker;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.prefs.PsdkSwitchLoginHelper;
import com.iqiyi.pui.login.mobile.LoginPingbackUtils;

import app.account.phone.LoginFlowHelper;
import app.account.phone.TokenCallback;
import app.login.dialog.ConfirmDialog;
import app.login.impl.PassportConfig;
import app.login.thirdparty.LoginCodeMapper;
import login.phone.setpassword.BaseAccountFragment;
import passport.ui.dialog.PassportDialogs;
import passport.ui.common.util.DialogUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;

public class ModifyPwdEntrancePage extends BaseAccountFragment implements View.OnClickListener {

    /**
     * Holds the phone and email entry buttons. showEntrance and showMobileVerify each show one of
     * the two layouts and hide the other, while showForbidden hides both.
     */
    private View normalVerifyLayout;
    private TextView modifyPwdText;
    private TextView emailEntry;

    private View mobileVerifyLayout;
    private TextView tipsText;
    private TextView securePhoneText;
    private TextView onKeyVerifyText;
    private TextView protocolText;
    private TextView changeAccountText;
    /**
     * Created in onViewCreated before any request is made, because every network callback on this
     * page goes through it.
     */
    private LoginFlowHelper presenter;
    private ViewStub forbiddenStub;
    /**
     * Set from the token that checkCarrierLogin returns, then shown as the secure phone text and
     * passed to the apply page in goToApply.
     */
    private String hiddenPhone;

    /**
     * Needs contentView to be set first. Both layouts start GONE, so nothing is visible until
     * showEntrance, showMobileVerify or showForbidden picks a state.
     */
    private void findViews() {
        normalVerifyLayout = contentView.findViewById(R.id.psdk_normal_verify_layout);
        modifyPwdText = contentView.findViewById(R.id.tv_modifypwd_text);
        submitButton = contentView.findViewById(R.id.tv_submit);
        emailEntry = contentView.findViewById(R.id.tv_submit2);
        normalVerifyLayout.setVisibility(View.GONE);
        mobileVerifyLayout = contentView.findViewById(R.id.psdk_mobile_verify_layout);
        tipsText = contentView.findViewById(R.id.psdk_tips);
        securePhoneText = contentView.findViewById(R.id.psdk_tv_secure_phonenum);
        onKeyVerifyText = contentView.findViewById(R.id.psdk_on_key_verify);
        protocolText = contentView.findViewById(R.id.psdk_tv_protocol);
        changeAccountText = contentView.findViewById(R.id.psdk_tv_change_accout);
        mobileVerifyLayout.setVisibility(View.GONE);
        forbiddenStub = contentView.findViewById(R.id.psdk_forbidden_layout);
    }

    /**
     * When this returns true, getVerifyPhone, getVerifyEmail and getPhoneNumber all return "", so
     * the entrance buttons keep their layout default labels.
     */
    private boolean isLoggedIn() {
        return PsdkSwitchLoginHelper.Companion.isSwitchOn();
    }

    private String getVerifyPhone() {
        if (isLoggedIn()) {
            return "";
        }
        return PassportAccountInfo.getSecurePhone();
    }

    private String getVerifyEmail() {
        if (isLoggedIn()) {
            return "";
        }
        return PassportAccountInfo.getEmail();
    }

    /**
     * Makes both buttons visible and clickable before the isAdded check, so they work even when
     * the labels cannot be filled. The phone label is set only when both the stored phone and the
     * secure phone are non-empty, and the email label only when an email exists. verifyPhone and
     * phoneNumber are inherited fields, written here and read elsewhere.
     */
    private void refreshEntrances() {
        modifyPwdText.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        emailEntry.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(this);
        emailEntry.setOnClickListener(this);

        if (!isAdded()) {
            return;
        }

        // With the switch on, the getters below would only return empty strings, so returning here
        // keeps the default labels.
        if (PsdkSwitchLoginHelper.Companion.isSwitchOn() ){
            return;
        }

        verifyPhone = getVerifyPhone();
        phoneNumber = getPhoneNumber();
        String email = getVerifyEmail();
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(verifyPhone)) {
            String phone = DialogUtils.formatPhone(verifyPhone, phoneNumber);
            submitButton.setText(String.format(getString(R.string.psdk_modify_pwd_entrance_phone_full), phone));
        }
        if (!TextUtils.isEmpty(email)) {
            String e = EmailMasker.maskEmail(email);
            emailEntry.setText(String.format(getString(R.string.psdk_modify_pwd_entrance_email_full), e));
        }
    }

    /**
     * Skipped when user info state is 5, because onStart handles that state. The progress shown
     * here is dismissed in onError, or later in either callback of submitVerifyCode. The success
     * path leaves it showing on purpose, until the verify result arrives.
     */
    private void requestVerifyToken() {
        if (PassportAccountApi.getInstance().getUserInfo().state != 5) {
            this.activity.showProgressMessage(null);
            presenter.checkCarrierLogin(activity, new TokenCallback() {
                @Override
                public void onError(String code, String message) {
                    activity.dismissLoading();
                    showEntrance();
                }

                @Override
                public void onSuccess(String token) {
                    hiddenPhone = token;
                    submitVerifyCode(hiddenPhone);
                }
            });
        }
    }

    /**
     * The parameter holds the same value as the hiddenPhone field. Both callbacks dismiss the
     * loading started in requestVerifyToken.
     */
    private void submitVerifyCode(String hiddenPhone) {
        presenter.sendVerifyRequest(activity, hiddenPhone, getPageType(), new RequestCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo result) {
                activity.dismissLoading();
                handleVerifyResult(result);

            }

            @Override
            public void onFailed(Object object) {
                activity.dismissLoading();
                showEntrance();
            }
        });
    }

    /**
     * Level 3 is checked before setLoginInfo, so a forbidden result never stores login info.
     * Status 10 leads to one-key mobile verification, and any other status leads to the normal
     * entrance.
     */
    private void handleVerifyResult(AccountInfo result) {
        if (result.getLevel() == 3) {
            showForbidden();
            return;
        }
        PassportAccountApi.getInstance().setLoginInfo(result.getLoginInfo());
        if (result.getStatus() == 10) {
            showMobileVerify(hiddenPhone);
        } else {
            showEntrance();
        }
    }

    /**
     * Shows the masked number from the token and wires the one-key and change-account clicks,
     * which onClick dispatches. The presenter fills the protocol text.
     */
    private void showMobileVerify(String hiddenPhone) {
        LoginPingbackUtils.sendMobileVerifyPingback();
        normalVerifyLayout.setVisibility(View.GONE);
        mobileVerifyLayout.setVisibility(View.VISIBLE);
        tipsText.setText(R.string.psdk_modify_pwd_entrance_text);
        securePhoneText.setText(hiddenPhone);
        onKeyVerifyText.setOnClickListener(this);
        changeAccountText.setOnClickListener(this);
        presenter.showProtocolText(activity, protocolText);
    }

    /**
     * A ViewStub loses its parent once it is inflated. A second call therefore inflates nothing
     * and returns early, leaving the button that was already wired to finish the activity.
     */
    private void showForbidden() {
        normalVerifyLayout.setVisibility(View.GONE);
        mobileVerifyLayout.setVisibility(View.GONE);
        View view = null;
        if (forbiddenStub.getParent() != null) {
            view = forbiddenStub.inflate();
        }
        if (view == null) {
            return;
        }
        view.findViewById(R.id.psdk_forbid_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Shared fallback for every failure path and for the change-account click. It also re-runs
     * refreshEntrances, so the labels reflect the current stored account info.
     */
    private void showEntrance() {
        mobileVerifyLayout.setVisibility(View.GONE);
        normalVerifyLayout.setVisibility(View.VISIBLE);
        refreshEntrances();
    }

    /**
     * For tv_submit, with the switch on, getPhoneNumber returns "". The first condition then needs
     * the switch off, and the second fails, so the click falls to MODIFY_PWD_PHONE. In email-only
     * mode with the switch off and no stored phone, it goes to phone binding instead.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tv_submit) {
            PingbackSender.send("psprt_go2sms", getStatisticsKey());
            if (AppContext.isEmailOnlyMode() && TextUtils.isEmpty(getPhoneNumber()) && !isLoggedIn()) {
                this.activity.switchPage(UiId.BIND_PHONE_NUMBER.ordinal());
            } else if (!TextUtils.isEmpty(getPhoneNumber()) && !TextUtils.isEmpty(getVerifyPhone())) {
                goToSmsVerify();
            } else {
                this.activity.switchPage(UiId.MODIFY_PWD_PHONE.ordinal());
            }
        } else if (vid == R.id.tv_submit2) {
            PingbackSender.send("psprt_go2mil", getStatisticsKey());
            // In email-only mode an unactivated email only shows an explanatory dialog. Otherwise
            // the page switches to the email flow.
            if (AppContext.isEmailOnlyMode() && !VipUtils.isEmailActivated()) {
                ConfirmDialog.showTextDialog(activity, getString(R.string.psdk_modify_pwd_entrance_noemail), null, "");
            } else {
                Bundle extras = new Bundle();
                extras.putBoolean("KEY_INSPECT_FLAG", true);
                extras.putInt("page_action_vcode", 8);
                this.activity.switchPage(UiId.MODIFY_PWD_EMAIL.ordinal());
            }
        } else if (vid == R.id.psdk_tv_change_accout) {
            showEntrance();
        } else if (vid == R.id.psdk_on_key_verify) {
            onKeyVerify();
        }
    }

    /**
     * Maps page type 8 to a login code for the carrier lookup. Success dismisses the loading and
     * opens the apply page, while an error shows a dialog that returns to the entrance when
     * dismissed.
     */
    private void onKeyVerify() {
        activity.showProgressMessage(null);
        presenter.fetchCarrierNumber(activity, LoginCodeMapper.toLoginCode(getPageType()), new TokenCallback() {
            @Override
            public void onError(String code, String message) {
                activity.dismissLoading();
                showVerifyError(message);
            }

            @Override
            public void onSuccess(String token) {
                activity.dismissLoading();
                goToApply();
            }
        });
    }

    /**
     * Carries the token-derived hiddenPhone and the page type under "page_action_vcode", so the
     * apply page knows it came from mobile verification.
     */
    private void goToApply() {
        Bundle extras = new Bundle();
        extras.putBoolean("KEY_INSPECT_FLAG", true);
        extras.putBoolean("is_from_mobile_verify", true);
        extras.putString("psdk_hidden_phoneNum", hiddenPhone);
        extras.putInt("page_action_vcode", getPageType());
        activity.showPageWithData(UiId.MODIFY_PWD_APPLY.ordinal(), extras);
    }

    /**
     * An empty server message is replaced with a local string that suggests another verification
     * method.
     */
    private void showVerifyError(String msg) {
        if (StringUtils2.isEmpty(msg)) {
            msg = activity.getString(R.string.psdk_mobile_verify_failed_and_change_way);
        }
        PassportDialogs.showErrorDialogWithTracking(activity, msg, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showEntrance();
            }
        });
    }

    /**
     * contentView and the presenter must be set before findViews and before any request, since the
     * views and callbacks depend on both.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        presenter = new LoginFlowHelper();
        findViews();
        showPageAndReport();
        if (isLoggedIn()) {
            showEntrance();
        } else {
            requestVerifyToken();
        }
    }

    /**
     * Page type 8 is sent with the verify request, mapped to the carrier login code, and passed in
     * the apply page extras.
     */
    @Override
    protected int getPageType() {
        return 8;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_modifypwd_entrance;
    }

    @Override
    protected String getPageName() {
        return "ModifyPwdEntranceUI";
    }

    @Override
    protected String getStatisticsKey() {
        return "al_findpwd";
    }

    /**
     * Returns "" with the switch on. Elsewhere, the stored phone counts only when the secure phone
     * is also non-empty.
     */
    @Override
    protected String getPhoneNumber() {
        if (isLoggedIn()) {
            return "";
        }
        return PassportAccountInfo.getPhone();
    }

    /**
     * Runs on every start, including a return to this page. For state 5, the progress is shown and
     * then dismissed in both branches. With inspect on, the page also opens the apply page, then
     * re-renders the entrance either way.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (PassportAccountApi.getInstance().getUserInfo().state == 5) {
            this.activity.showProgressMessage(this.getString(R.string.psdk_loading_wait));
            if (PassportConfig.getInstance().isInspectOn()) {
                this.activity.dismissLoading();
                this.activity.showPageWithFlag(UiId.MODIFY_PWD_APPLY.ordinal(), true, null);
            } else {
                this.activity.dismissLoading();
            }
            showEntrance();
        }
    }
}
