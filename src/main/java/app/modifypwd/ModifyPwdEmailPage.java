/*
 * Asks for an email address to send a password-change message to, or, for a logged-in user with a
 * bound address, shows that address masked and uses it while the field is empty. The send button
 * is enabled only for input that PsdkNetUtils.isEmail accepts, or right away when a bound address
 * exists. On click, the inspect flag decides between opening the inspect-safe page with action
 * code 8 and sending the verification email directly; a successful send stores the address in the
 * account API and opens the sent page. onViewCreated must load the bound address before initViews,
 * which reads it to build the masked text.
 */
package app.modifypwd;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import passport.ui.common.util.DialogUtils;
import app.login.dialog.ConfirmDialog;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.PingbackSender;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;

import psdk.view.EAC;

import com.iqiyi.pui.base.AbstractPageFragment;

/**
 * 通过邮箱修改密码的界面
 *
 */
public class ModifyPwdEmailPage extends PassportBaseUI {

    private View emailAddressLayout;
    private TextView bindEmailText;
    private EAC emailInput;
    private TextView sendEmailButton;
    private String boundEmail;
    private boolean inspectFlag;
    private ImageView clearEmailButton;

    /**
     * Falls back to the bound address when the field is empty, so the masked-address mode works
     * without any typing.
     */
    private String getInputEmail() {
        String email = emailInput.getText().toString();
        if (TextUtils.isEmpty(email)) {
            email = boundEmail;
        }
        return email;
    }

    /**
     * Leaves inspectFlag false when the extra data is missing or is not a Bundle.
     */
    private void readArguments() {
        Object data = activity.getExtraData();
        if (data instanceof Bundle) {
            Bundle args = (Bundle) data;
            inspectFlag = args.getBoolean("KEY_INSPECT_FLAG");
        }
    }

    private void gotoInspectPage() {
        Bundle args = new Bundle();
        args.putString("email", getInputEmail());
        args.putInt("page_action_vcode", 8);
        activity.showPage(UiId.INSPECT_SAFE_PAGE.ordinal(), args);
    }

    private void sendEmailCode() {
        PingbackSender.send("get_mil", getStatName());
        DialogUtils.hideKeyboard(activity);
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        // onSuccess calls getInputEmail again, so an edit made to the field during the request
        // changes which address is stored.
        PassportApi.sendEmailVerification(getInputEmail(), new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                PassportAccountApi.getInstance().setEmail(getInputEmail());
                activity.showPageWithFlag(UiId.MODIFY_PWD_SENT.ordinal(), true, null);
            }

            @Override
            public void onFailed(Object errorCode) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                // A String error is shown as the dialog text; null or any other type is treated as
                // a network failure.
                if (errorCode != null && errorCode instanceof String) {
                    ConfirmDialog.showTextDialog(activity, (String) errorCode, null, "");
                } else {
                    PingbackSender.send("psprt_timeout", getStatName());
                    ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    @Override
    protected String getPageName() {
        return "ModifyPwdEmailUI";
    }

    private void loadBoundEmail() {
        if (AppContext.isLogin()) {
            boundEmail = PassportAccountInfo.getUserEmail();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_modifypwd_email;
    }

    public void initViews() {

        emailAddressLayout = contentView.findViewById(R.id.rl_modifypwd_emailaddress);
        bindEmailText = (TextView) contentView.findViewById(R.id.tv_modifypwd_bindemail);
        emailInput = (EAC) contentView.findViewById(R.id.phoneMyAccountEmail);
        sendEmailButton = (TextView) contentView.findViewById(R.id.tv_sendemail);
        emailInput.addTextChangedListener(new TextWatcher() {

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
                    clearEmailButton.setVisibility(View.VISIBLE);
                } else {
                    clearEmailButton.setVisibility(View.GONE);
                }

                if (s == null)
                    return;
                boolean valid = true;
                // Empty text or an address that isEmail rejects disables sending, even when a
                // bound address exists, so typing and then clearing the field disables the button
                // again.
                if (s.toString().length() == 0) {

                    valid = false;
                } else {
                    String email = s.toString();
                    if (!PsdkNetUtils.isEmail(email)) {
                        valid = false;
                    }
                }
                sendEmailButton.setEnabled(valid);
            }
        });

        sendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inspectFlag) {
                    DialogUtils.hideKeyboard(activity);
                    gotoInspectPage();
                } else {
                    sendEmailCode();
                }
            }
        });
        // Hides the input row and shows the masked bound address instead.
        if (!TextUtils.isEmpty(boundEmail)) {
            emailAddressLayout.setVisibility(View.GONE);
            bindEmailText.setVisibility(View.VISIBLE);
            // Mask the local part, keeping only its first and last character
            String emailAddress = boundEmail.split("@")[0];
            int length = emailAddress.length();
            char first = emailAddress.charAt(0);
            char last = emailAddress.charAt(length - 1);
            StringBuilder sb = new StringBuilder();
            sb.append(first);
            for (int i = 0; i < length - 2; i++) {
                sb.append("*");
            }
            if (length > 1) {
                sb.append(last);
            }
            String showEmailAddress = sb.toString() + boundEmail.substring(length);
            String emailText = String.format(getString(R.string.psdk_modify_pwd_email_bind), showEmailAddress);
            bindEmailText.setText(Html.fromHtml(emailText));
            // Enabled without any input because getInputEmail falls back to the bound address.
            sendEmailButton.setEnabled(true);
            contentView.findViewById(R.id.phoneMyAccountDividerImage).setVisibility(View.GONE);
        }

        clearEmailButton = (ImageView) contentView.findViewById(R.id.img_delete_t);
        clearEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailInput.setText("");
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.contentView = view;
        // Must precede initViews, which decides on the masked layout from boundEmail.
        loadBoundEmail();
        initViews();
        // The click listener reads inspectFlag only when clicked, so restoring it after initViews
        // still takes effect.
        if (savedInstanceState == null) {
            readArguments();
        } else {
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
        }
        DialogUtils.showKeyboard(emailInput, activity);
        showPageAndReport();
    }

    @Override
    protected String getStatName() {
        return "al_findpwd_mil";
    }
}
