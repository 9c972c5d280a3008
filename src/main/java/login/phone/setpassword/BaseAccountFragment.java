package login.phone.setpassword;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.pui.base.AbstractPageFragment;

import app.account.phone.SmsVerifyFlow;
import app.ui.login.route.AccountRouter;
import passport.ui.common.util.DialogUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.helper.PassportHelper;

/**
 * Base of the full-screen pages that work on one phone number: bind or change the phone, verify
 * it, modify the password by phone, SMS login and new-device verification. It keeps the area
 * code, area name and number, finds the shared views (area, number input, submit button, hints),
 * keeps the submit button enabled only for a valid number, and sends the SMS code through
 * {@link SmsVerifyFlow}, which opens the code page once the code is sent.
 */
public abstract class BaseAccountFragment extends AbstractPageFragment {
    protected View rootView;
    protected String phoneNumber;
    protected String areaCode;
    protected String areaName;
    /** Area code of the account's secure phone. */
    protected String verifyPhone;
    protected String maskedPhone;
    protected boolean inspectFlag;

    protected TextView submitButton;
    protected TextView submitView;
    protected TextView tvSubmit;
    protected EditText phoneInput;
    protected EditText inputView;
    protected EditText phoneNumberView;
    protected TextView areaNameView;
    protected TextView phoneTextView;
    protected TextView tipView;
    protected TextView phoneHintView;
    protected TextView emailHintView;

    private SmsVerifyFlow smsFlow;

    /** The page's own view: the one a subclass stored, else the fragment's. */
    private View pageRoot() {
        if (rootView != null) {
            return rootView;
        }
        return contentView != null ? contentView : getView();
    }

    private <T extends View> T find(int id) {
        View root = pageRoot();
        return root == null ? null : (T) root.findViewById(id);
    }

    /** Finds the shared views; any the layout lacks stay null. */
    protected void initCommonViews() {
        submitButton = find(R.id.tv_submit);
        submitView = submitButton;
        tvSubmit = submitButton;
        phoneInput = find(R.id.et_phone);
        inputView = phoneInput;
        phoneNumberView = phoneInput;
        areaNameView = find(R.id.phone_my_account_region_choice);
        phoneTextView = find(R.id.tv_phone);
        tipView = find(R.id.psdk_tips);
        phoneHintView = find(R.id.tv_phone_hint);
        emailHintView = find(R.id.tv_email_hint);
    }

    protected void initViews() {
        initCommonViews();
    }

    protected void setupBaseViews() {
        bindPhoneInfo();
        initListeners();
    }

    /** Without an area code the account's own (else mainland 86) is used. */
    protected void bindPhoneInfo() {
        if (TextUtils.isEmpty(areaCode)) {
            areaCode = LoginManager.getInstance().getUserAreaCode();
            if (TextUtils.isEmpty(areaCode)) {
                areaCode = "86";
            }
        }
        if (areaNameView != null) {
            areaNameView.setText(TextUtils.isEmpty(areaName) ? "+" + areaCode : areaName);
        }
        if (phoneNumberView != null && !TextUtils.isEmpty(phoneNumber)) {
            phoneNumberView.setText(phoneNumber);
            phoneNumberView.setSelection(phoneNumber.length());
        }
    }

    /** Shows the account's phone, masked; the page's area code is the account's (else 86), as bindPhoneInfo sets it. */
    protected void showPhoneInfo() {
        bindPhoneInfo();
        String phone = getPhoneNumber();
        if (TextUtils.isEmpty(phone)) {
            phone = LoginManager.getInstance().getUserPhone();
        }
        maskedPhone = DialogUtils.maskPhone(areaCode, phone);
        if (phoneTextView != null) {
            phoneTextView.setText(maskedPhone);
        }
    }

    /** The typed number when there is one, else the page's number. */
    protected String getPhoneNumber() {
        if (phoneInput != null && phoneInput.getText() != null) {
            String typed = phoneInput.getText().toString().trim();
            if (!TextUtils.isEmpty(typed)) {
                return typed;
            }
        }
        return phoneNumber;
    }

    protected void updateSubmitState() {
        if (submitButton != null) {
            submitButton.setEnabled(StringUtils2.isValidPhone(areaCode, getPhoneNumber()));
        }
    }

    protected void initListeners() {
        if (phoneInput != null) {
            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateSubmitState();
                }
            });
        }
    }

    protected void initActions() {
        initListeners();
    }

    protected void onSubmit() {
        DialogUtils.hideKeyboard(activity);
        if (isDeviceChange()) {
            // the device page's change of phone (action 19): the new number's code goes to the code page, which changes the phone with it
            AccountRouter.jumpToVerifyPhone(activity, "", getPhoneNumber(), areaCode, getBizCode(), false, getPageTag());
            return;
        }
        sendSmsCode();
    }

    protected void submitLogin() {
        onSubmit();
    }

    /** Sends the code to the secure phone of the account. */
    protected void goToSmsVerify() {
        if (!TextUtils.isEmpty(verifyPhone)) {
            areaCode = verifyPhone;
        }
        sendSmsCode();
    }

    /**
     * Starts the verify centre for the number; the code page opens once the code is sent. The page's flow starts
     * without the check answer an earlier login left (LoginManager's AccountInfo), as the first commit's verify pages
     * clear it and the password pages' submit resets it.
     */
    protected void sendSmsCode() {
        if (smsFlow == null) {
            smsFlow = new SmsVerifyFlow(activity, this);
            PassportHelper.resetLoginListeners();
        }
        activity.showProgressMessage(null);
        smsFlow.initVerify(areaCode, getPhoneNumber(), "", getBizType(), null);
    }

    /** Opens the upstream-SMS page: the user texts the code from this phone. */
    protected void toUpSmsVerify(String phone, String area, int pageAction, String tips) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phone);
        bundle.putString("areaCode", area);
        bundle.putInt("page_action_vcode", pageAction);
        bundle.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
        activity.showPage(UiId.VERIFY_UP_SMS.ordinal(), bundle);
    }

    protected void showUnavailableTip() {
        if (tipView == null) {
            tipView = find(R.id.psdk_tips); // pages whose own initViews skip initCommonViews (the new-device page)
        }
        if (tipView != null) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(R.string.psdk_phone_my_account_no_sms_tip);
        }
    }

    protected int getFeatureFlag() {
        return 0;
    }

    /** The page action of the code page this page opens: the login type of a login page (SMS login: 4). */
    protected int getPageType() {
        return getLoginType();
    }

    protected int getBizCode() {
        return getPageType();
    }

    protected int getBizType() {
        return getBizCode();
    }

    protected int getLoginType() {
        return 0;
    }

    protected int getVerifyType() {
        return getBizType();
    }

    protected int getHeaderType() {
        return 0;
    }

    protected boolean isDeviceChange() {
        return false;
    }

    protected String getPageKey() {
        return getPageTag();
    }
}
