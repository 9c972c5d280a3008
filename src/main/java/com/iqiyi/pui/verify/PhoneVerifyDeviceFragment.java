/*
 * Shows the new-device verification page, which displays the user's masked phone number and offers
 * two actions: verify by sending an upstream SMS, or appeal. On first creation the phone number,
 * area code and primary-device flag come from the activity's extra data, and after recreation from
 * saved state. bindData then fills any empty value from the logged-in user. The primary-device
 * flag picks both the notice text and the verify type that onClick checks against the activity and
 * passes on to toUpSmsVerify.
 */
package com.iqiyi.pui.verify;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.interflowclient.InterflowSdk;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import passport.ui.dialog.PassportDialogs;
import passport.ui.common.util.DialogUtils;
import login.phone.setpassword.BaseAccountFragment;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import com.iqiyi.psdk.base.prefs.PassportPrefs;

import org.velreren.android.video.ui.account.R;

public class PhoneVerifyDeviceFragment extends BaseAccountFragment implements View.OnClickListener {

    private TextView tvSubmit2;
    private TextView tvNewDeviceMsg;
    private TextView tvPrompt2;
    private TextView tvPrompt3;

    /**
     * When set, the verify type is 6 instead of 3 and the page shows the primary-device notice.
     */
    private boolean primaryDevice;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_verify_device;
    }

    /**
     * Saving these three lets onViewCreated restore them after recreation instead of reading the
     * activity's extra data again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("areaCode", areaCode);
        outState.putString("phoneNumber", phoneNumber);
        outState.putBoolean("isSetPrimaryDevice", primaryDevice);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        if (savedInstanceState != null) {
            areaCode = savedInstanceState.getString("areaCode");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            primaryDevice = savedInstanceState.getBoolean("isSetPrimaryDevice");
        } else {
            readArguments();
        }
        initViews();
        bindData();

        showPageAndReport();
    }

    protected void initViews() {
        // tvSubmit is declared in the base class; both buttons route to this fragment's onClick,
        // which tells them apart by view id.
        tvSubmit = (TextView) contentView.findViewById(R.id.tv_submit);
        tvSubmit2 = (TextView) contentView.findViewById(R.id.tv_submit2);
        tvNewDeviceMsg = (TextView) contentView.findViewById(R.id.tv_newdevice_msg);
        tvPrompt2 = (TextView) contentView.findViewById(R.id.tv_prompt2);
        tvPrompt3 = (TextView) contentView.findViewById(R.id.tv_prompt3);

        tvSubmit.setOnClickListener(this);
        tvSubmit2.setOnClickListener(this);

    }

    private String getMaskedPhone() {
        return DialogUtils.maskPhone(areaCode, phoneNumber);
    }

    /**
     * Only a Bundle is accepted; any other extra data leaves the fields unset, and bindData then
     * falls back to the logged-in account.
     */
    private void readArguments() {
        Object extraData = activity.getExtraData();
        if (extraData != null && extraData instanceof Bundle) {
            Bundle b = (Bundle) extraData;
            areaCode = b.getString("areaCode");
            phoneNumber = b.getString("phoneNumber");
            primaryDevice = b.getBoolean("isSetPrimaryDevice");
        }
    }

    /**
     * Each value falls back on its own, so a passed phone number can be paired with the user's
     * stored area code.
     */
    private void bindData() {
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = LoginManager.getInstance().getUserPhone();
        }
        if (TextUtils.isEmpty(areaCode)) {
            areaCode = LoginManager.getInstance().getUserAreaCode();
        }
        tvPrompt2.setText(getString(R.string.psdk_account_verify_phone));
        tvPrompt3.setText(getMaskedPhone());
        if (primaryDevice) {
            tvNewDeviceMsg.setText(R.string.psdk_phone_my_account_primarydevice_mustverify);
        }
    }

    /**
     * The tip text is handed on to toUpSmsVerify along with the phone number, area code and verify
     * type.
     */
    private void startSubmit(String countdownMsg) {
        toUpSmsVerify(phoneNumber, areaCode, getVerifyType(), countdownMsg);
    }

    @Override
    protected int getVerifyType() {
        if (primaryDevice) {
            return 6;
        }
        return 3;
    }

    @Override
    protected String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_submit) {
            PingbackSender.sendClick("xsb_yzsjh_yz", getPageKey());
            // With upstream SMS disabled, the page only shows the unavailable tip. Otherwise the
            // tip is the server's limit text, or the default string when that is empty. The
            // activity is asked whether it knows the current verify type; for a primary device
            // that is isKnownCode(6). If it does not, the tip is toasted and the page stays; if it
            // does, submission starts.
            if (LoginManager.getInstance().isUpSmsEnabled()) {
                PingbackSender.send("psprt_xsbgo2upsms");
                String countdownMsg = LoginManager.getInstance().getSmsLimitTips();
                if (StringUtils2.isEmpty(countdownMsg)) {
                    countdownMsg = getString(R.string.psdk_sms_over_limit_tips);
                }
                if (!activity.isKnownCode(getVerifyType())) {
                    ToastUtils2.showToast(activity, countdownMsg);
                } else {
                    startSubmit(countdownMsg);
                }
            } else {
                showUnavailableTip();
            }
        } else if (id == R.id.tv_submit2) {
            PingbackSender.sendClick("psprt_appeal", getPageKey());
            // Inside the app's own packages, the appeal web page opens when the appeal preference
            // is on; otherwise a feedback click is recorded and the router exits. In any other
            // host app an error dialog is shown, and dismissing it does nothing further.
            if (InterflowSdk.isIqiyiPackage(activity) || StringUtils2.isAppPackage(activity)) {
                if (PassportPrefs.getOpenAppealSys(activity)) {
                    PassportHelper.openSystemWebview("https://m.passport.example/m5/security/appealIndex.html?f=VERIFYID&isHideNav=1");
                } else {
                    PingbackSender.sendClick("psprt_go2feedback", getPageKey());
                    AppContext.getRouter().exit(activity);
                }
            } else {
                PassportDialogs.showErrorDialogWithTracking(activity, getString(R.string.psdk_phone_my_account_no_sms_tip), new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }
        }

    }

    @Override
    protected String getPageName() {
        return "PhoneVerifyDeviceUI";
    }

    @Override
    protected String getPageKey() {
        // Used as the second argument of every click pingback sent from this page.
        return "xsb_yzsjh";
    }

    @Override
    protected int getPageType() {
        return 4;
    }
}
