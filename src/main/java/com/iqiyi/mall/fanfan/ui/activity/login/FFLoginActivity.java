/*
 * Collects a phone number for SMS login and hands it to the verification screen. onCreate asks
 * LoginHelper to check permissions and then log in with the device ID; the same login runs from
 * onRequestPermissionsResult when the all-permissions request code comes back. The phone field is
 * reformatted into space-separated groups as the user types. The SMS button is enabled only when
 * the formatted text reaches minPhoneLength, which depends on the area picked in
 * FFAreaSelectActivity. Tapping it checks the account and goes to verification, either directly or
 * after the privacy dialog is accepted.
 */
package com.iqiyi.mall.fanfan.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.ui.customviews.UserProtocolTextView;
import com.iqiyi.mall.fanfan.ui.dialog.FFPrivacyProtocolDialog;
import com.iqiyi.mall.passportsdk.LoginHelper;
import com.iqiyi.passportsdk.api.Passport;
import com.iqiyi.passportsdk.request.responsebody.IPsdkCallback;
import com.iqiyi.passportsdk.utils.PermissionUtil;

@Route(path = "/app/ACTIVITY_LOGIN")
public class FFLoginActivity extends FFBaseActivity {

    private static final String TAG = "FFLoginActivity";
    private EditText phoneEditText;
    private Button smsButton;
    private TextView areaNameText;
    private String areaCode;
    private int minPhoneLength;
    private UserProtocolTextView protocolText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setBackIcon(R.mipmap.ic_white_back);
        // The callback's result is not read, so login starts whatever the permission outcome.
        LoginHelper.checkPermissions(this, new LoginHelper.LoginHelperCallback() {
            @Override
            public void onResult(boolean result) {
                LoginHelper.login(FFLoginActivity.this, DeviceUtil.getDeviceID());
            }
        });
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void fetchPageData() {

    }

    @Override
    protected boolean isNetworkSwitchOpened() {
        return true;
    }

    @Override
    protected void onNetWorkConnected(boolean isNotFirstReceive) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionUtil.PermissionReq.REQUEST_CODE_ALL.code()) {
            LoginHelper.handlePermissionResult(this, grantResults, new LoginHelper.LoginHelperCallback() {
                @Override
                public void onResult(boolean result) {
                    LoginHelper.login(FFLoginActivity.this, DeviceUtil.getDeviceID());
                }
            });
        } else {
            super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    public void getSmsVerifyCode(View view) {
        if (!DeviceUtil.isNetworkConnected()) {
            ToastUtils.showText(this, R.string.no_network);
            return;
        }
        // The text still holds the formatting spaces; they are stripped only for the account
        // check, while goToVerify receives the text as typed.
        final String phone = phoneEditText.getText().toString();
        Passport.INSTANCE.checkAccount(phone.replace(" ", ""), new IPsdkCallback() {
            @Override
            public void onSuccess(Object pResponseEntity) {
                handleCheckResult((Boolean) pResponseEntity);
            }

            private void handleCheckResult(Boolean checkResult) {
                // The check is asynchronous, so the activity may have finished before the answer
                // arrives; in that case nothing is shown or launched.
                if (isActivityInvalid())
                    return;
                // true goes straight to verification; false first shows the privacy dialog, and
                // verification then starts only from its onAgree.
                if (checkResult) {
                    goToVerify(phone);
                } else {
                    FFPrivacyProtocolDialog ffPrivacyProtocolDialog = new FFPrivacyProtocolDialog(FFLoginActivity.this);
                    // The listener is set through the dialog's companion object rather than the
                    // instance, before show is called.
                    FFPrivacyProtocolDialog.PrivacyDialogCompanion.setMListener(new FFPrivacyProtocolDialog.PrivacyDialogListener() {
                        @Override
                        public void onAgree() {
                            goToVerify(phone);
                        }
                    });
                    ffPrivacyProtocolDialog.show();
                }
            }

            @Override
            public void onFailed(String code, String message) {
                ToastUtils.showText(FFLoginActivity.this, message);
            }

            @Override
            public void onNetworkError(Exception e) {
                ToastUtils.showText(FFLoginActivity.this, R.string.no_network);

            }
        });
    }

    /**
     * Passes the currently selected area code along with the phone and finishes this screen, so it
     * is removed from the back stack.
     */
    private void goToVerify(String phone) {
        Bundle bundle = new Bundle();
        bundle.putString("areaCode",
                areaCode);
        bundle.putString("phoneNumber", phone);
        ActivityRouter.launchActivity(FFLoginActivity.this, "/app/ACTIVITY_SMS_VERIFY", bundle);
        finish();
    }

    public void onAreaClick(View view) {
        ActivityRouter.launchActivityForResult(FFLoginActivity.this, "/app/ACTIVITY_AREA_SELECT", 241);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 241 matches the request code used in onAreaClick, and RESULT_FIRST_USER is the result code
        // FFAreaSelectActivity sets. With that code, data always carries both extras.
        if (requestCode == 241 && resultCode == RESULT_FIRST_USER) {
            String selectedAreaCode = data.getStringExtra("areaCode");
            String areaName = data.getStringExtra("areaName");
            areaNameText.setText(areaName);
            areaCode = selectedAreaCode;
            // minPhoneLength counts the spaces the formatter adds: 13 is 11 digits shown as 3-4-4,
            // 12 is 10 digits shown as 3-4-3, and any other area needs only one character.
            if ("86".equals(selectedAreaCode)) {
                minPhoneLength = 13;
            } else if ("886".equals(selectedAreaCode)) {
                minPhoneLength = 12;
            } else {
                minPhoneLength = 1;
            }
            // Re-evaluated right away because the threshold may have changed while the text did
            // not.
            updateSmsButtonState(phoneEditText.getText().toString());
        }
    }

    @Override
    public void initParams() {
        // These defaults match the 86 branch of onActivityResult, so the screen starts as if that
        // area had been picked.
        areaCode = "86";
        minPhoneLength = 13;
    }

    @Override
    public void findViewByIds(View parent) {

        phoneEditText = parent.findViewById(R.id.et_phonenumber);
        smsButton = parent.findViewById(R.id.btn_get_sms_code);
        areaNameText = parent.findViewById(R.id.tv_area_name);
        SimpleDraweeView bg = parent.findViewById(R.id.sdv_bg);
        FrescoUtil.showImageResource(this, bg, R.mipmap.bg_login);
        protocolText = parent.findViewById(R.id.uptv_protocol);
        protocolText.hightLightText(getString(R.string.user_protocol_tips), new String[]{"用户协议", "隐私政策"});
    }

    @Override
    public void addListener() {
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the text, keeping spaces only at indexes 3 and 8 and dropping any
                // others. It inserts a space before the character that makes the builder 4 or 9
                // long, which gives the 3-4-4 layout. Example: typing 13812345678 ends as "138
                // 1234 5678".
                if (s == null || s.length() == 0)
                    return;
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                        continue;
                    } else {
                        builder.append(s.charAt(i));
                        if ((builder.length() == 4 || builder.length() == 9)) {
                            if (builder.charAt(builder.length() - 1) != ' ') {
                                builder.insert(builder.length() - 1, ' ');
                            }
                        }
                    }
                }
                // Only changed text is written back. setText fires this watcher again, and the
                // second pass finds the text already formatted, which ends the recursion.
                if (!builder.toString().equals(s.toString())) {
                    // Moves the cursor past an inserted space. Typing the fourth digit of 1381
                    // gives start 3 and before 0; the builder is "138 1" with a space at 3, so
                    // index becomes 3 + 1 + 1 = 5, right after the new digit. A deletion moves it
                    // back one instead.
                    int index = start + 1;
                    if (builder.charAt(start) == ' ') {
                        if (before == 0) {
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        if (before == 1) {
                            index--;
                        }
                    }
                    phoneEditText.setText(builder.toString());
                    phoneEditText.setSelection(index);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString();
                updateSmsButtonState(phone);
            }
        });

        findViewById(R.id.iv_white_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 刷新验证码按钮状态
     */
    private void updateSmsButtonState(String phone) {
        // Length is measured on the formatted text, spaces included; the button colour is switched
        // together with its enabled state.
        if (!TextUtils.isEmpty(phone) && phone.length() >= minPhoneLength) {
            smsButton.setEnabled(true);
            smsButton.setTextColor(getResources().getColor(R.color.c1));
        } else {
            smsButton.setEnabled(false);
            smsButton.setTextColor(getResources().getColor(R.color.color_text));
        }
    }
}
