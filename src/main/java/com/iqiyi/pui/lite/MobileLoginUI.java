/*
 * The page extends LiteLoginBase. createContentView inflates a portrait or landscape layout, then
 * wires the left link either to finger login (adding a middle change-account link and opening the
 * finger dialog when a local account exists) or to change of account. It then syncs the protocol
 * checkbox and fills the account name. The checkbox state is kept both in protocolChecked and in
 * UserSession's pending-switch flag, which LiteOwvView.onItemSelected also reads, so ticking it
 * here unlocks the other-way icons as well.
 */
package com.iqiyi.pui.lite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.passportsdk.utils.UiMessageUtils;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.pui.login.mobile.LoginPingbackUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.widget.selectview.IconSelectCheckBox;
import org.velreren.video.module.icommunication.Callback;

import app.smslogin.SmsLoginFragment;
import app.ixlator.IxlaTorHelper;

/**
 * One-tap login of the SIM's number (without a SIM, the page names the last account). The protocol
 * checkbox must be ticked before submit or finger login proceeds.
 */
public class MobileLoginUI extends LiteLoginBase implements View.OnClickListener {

    /**
     * This is the root view from createContentView; initViews and showAccountName look up their
     * views in it, so it must be set first.
     */
    private View v;
    private TextView accountName;
    private TextView protocolText;
    /**
     * A local copy of the session flag; the submit and finger clicks check it.
     */
    private boolean protocolChecked = false;
    private IconSelectCheckBox protocolCheckBox;

    private void showProtocol() {
        PassportHelper.setProtocolText(activity, protocolText);
    }

    private void initViews() {
        accountName = (TextView) v.findViewById(R.id.tv_relogin_name);
        TextView mSubmit = (TextView) v.findViewById(R.id.tv_submit);
        protocolText = (TextView) v.findViewById(R.id.psdk_tv_protocol);
        protocolCheckBox = v.findViewById(R.id.psdk_cb_protocol_info);
        // This runs before the listener is attached, so setting the box from the session does not
        // write back to the session.
        restoreProtocolCheck();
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
        mSubmit.setOnClickListener(this);
        // Submit is always enabled; the protocol gate is applied in onClick.
        mSubmit.setEnabled(true);
    }

    @Override
    protected void handleBack() {
        // Cancel is reported and login action 1 is set before the activity closes; the prefetch
        // cache is cleared last.
        LoginPingback.reportLoginCancel(getRpage());
        UiMessageUtils.setLoginAction(1);
        finishActivity();
        clearLoginCache();
    }

    public static void start(LiteAccountActivity activity) {
        new MobileLoginUI().showFragment(activity, "LiteMobileLoginUI");
    }

    @Override
    public View createContentView(Bundle savedInstanceState) {
        v = inflateContentView();
        View tvChange = v.findViewById(R.id.psdk_change_left_tv);
        // This default listener is replaced in both branches below. onClick also ignores this
        // view, because it handles only tv_submit.
        tvChange.setOnClickListener(this);
        if (isFingerAvailable()) {
            ((TextView) tvChange).setText(getString(R.string.psdk_login_by_finger));
            tvChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (protocolChecked) {
                        PingbackSender.sendClick("pssdkhf-oc-f", "Passport", getRpage());
                        startFingerLogin((PBActivity) activity);
                    } else {
                        ToastUtils2.showBubble(activity, protocolCheckBox, R.string.psdk_not_select_protocol_info);
                    }
                }
            });
            TextView tvChangeAccount = v.findViewById(R.id.psdk_change_middle_tv);
            View vLine = v.findViewById(R.id.psdk_change_middle_line);
            tvChangeAccount.setVisibility(View.VISIBLE);
            tvChangeAccount.setText(getString(R.string.psdk_change_account));
            vLine.setVisibility(View.VISIBLE);
            tvChangeAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChangeAccount();
                }
            });
            // The finger dialog opens at once only when a local account exists; otherwise the link
            // just waits for a tap.
            loginWithFinger((PBActivity) activity);
        } else {
            ((TextView) tvChange).setText(getString(R.string.psdk_change_account));
            tvChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChangeAccount();
                }
            });
        }
        // protocolCheckBox is assigned here, after the finger click handler that uses it is
        // created; that is fine because the handler reads it only on a tap.
        initViews();
        showAccountName();
        // The UI type 2 marks this page for LoginManager before the show pingbacks are sent.
        LoginManager.getInstance().setLoginUiType(2);
        PingbackSender.sendShow(getRpage());
        LoginPingbackUtils.onShow();
        decorateView(v);
        return v;
    }

    protected View inflateContentView() {
        if (activity.isLandscape()) {
            return View.inflate(activity, R.layout.psdk_lite_login_mobile_land, null);
        } else {
            return View.inflate(activity, R.layout.psdk_lite_login_mobile, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Login action 0 is set before the mobile login starts. Without the ticked protocol, only
        // a bubble appears.
        if (v.getId() == R.id.tv_submit) {
            if (protocolChecked) {
                PingbackSender.sendClick("pssdkhf-oc-btn", "Passport", getRpage());
                UiMessageUtils.setLoginAction(0);
                thirdPartyHelper.loginByMobile(activity);
                UserSession.getInstance().setLoginType(0);
            } else {
                ToastUtils2.showBubble(activity, protocolCheckBox, R.string.psdk_not_select_protocol_info);
            }
        }
    }

    protected void onChangeAccount() {
        PingbackSender.sendClick("pssdkhf-oc-sw", "Passport", getRpage());
        // The cache is cleared before the SMS page opens, so that page starts without this page's
        // prefetched state; this fragment is then dismissed.
        clearLoginCache();
        SmsLoginFragment.launch(activity);
        dismiss();
        UserSession.getInstance().setLoginType(0);
    }

    private void clearLoginCache() {
        LoginPingbackUtils.clearCache();
    }

    @Override
    protected int getPageKey() {
        return 4;
    }

    public void restoreProtocolCheck() {
        // The session is the source of truth. The null checks allow a call before initViews has
        // found the checkbox, in which case only the local flag updates.
        protocolChecked = UserSession.getInstance().hasPendingSwitch();
        if (protocolChecked) {
            if (protocolCheckBox != null)
                protocolCheckBox.setChecked(true);
        } else {
            if (protocolCheckBox != null)
                protocolCheckBox.setChecked(false);
        }
    }

    protected String getRpage() {
        return "pssdkhf-oc";
    }

    protected void showAccountName() {
        String name = LoginManager.getInstance().getLastLoginName();
        accountName.setText(name);
        showProtocol();
        // Opened before the carrier's number came (or after a change of account dropped it): the
        // page names the number once the carrier has answered.
        if (LoginPingbackUtils.isMobileLoginEnabled(activity) && !LoginPingbackUtils.isPhonePrefetched()) {
            LoginPingbackUtils.prefetchPhone(activity, new Callback<String>() {
                @Override
                public void onSuccess(String phone) {
                    showAccountName();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 7000 is handled. A non-null result gets serviceId 1 before it is
        // passed on; null data is passed unchanged, and other codes are ignored.
        if (requestCode == 7000) {
            if (data != null) {
                data.putExtra("serviceId", 1);
            }
            IxlaTorHelper.handleMergeResult(activity, resultCode, data);
        }
    }
}
