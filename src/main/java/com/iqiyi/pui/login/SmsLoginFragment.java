/*
 * SMS login page built on BaseAccountFragment. It restores area name, area code and phone number
 * from the activity's extra data, shows them, and wires the submit, help and feedback actions plus
 * the OWV other-ways view. Submitting is blocked with the protocol dialog and a bubble while the
 * host is PhoneAccountActivity and UserSession has no pending switch. Otherwise it sends a
 * pingback, resets the session login type to 0 and calls the base submitLogin.
 */
package com.iqiyi.pui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.pui.login.finger.FingerLoginHelper;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import passport.ui.common.util.DialogUtils;

import app.login.dialog.FeedbackDialog;

import login.phone.setpassword.BaseAccountFragment;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.basecore.widget.selectview.IconSelectCheckBox;

import psdk.view.OWV;

public class SmsLoginFragment extends BaseAccountFragment implements View.OnClickListener {

    private OWV otherWayView;
    private IconSelectCheckBox protocolCheckBox;
    private TextView protocolTextView;
    @Override
    protected int getLoginType() {
        return 4;
    }

    @Override
    protected int getLayoutId() {
        LoginManager.getInstance().setPageName("LoginBySMSUI");
        return R.layout.psdk_login_sms;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible again, the register button, the feature flag check and the protocol
        // checkbox state are refreshed.
        if (!hidden) {
            initRegisterButton();
            isFeatureEnabled(getFeatureFlag());
            if (activity instanceof PhoneAccountActivity) {
                ((PhoneAccountActivity) activity).syncAgreementCheckBox(protocolCheckBox);
            }
        }
    }

    protected void initFingerprint(AccountBaseActivity activity) {
        FingerLoginHelper.showFingerDialogDefault(activity);
    }

    @Override
    protected void initRegisterButton() {
        // Overrides the base behaviour to hide the activity's right-hand text view on this page
        // whenever the host is PhoneAccountActivity.
        if (activity instanceof PhoneAccountActivity) {
            ((PhoneAccountActivity) activity).getRightTextView().setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        TextView tvHelp = (TextView) contentView.findViewById(R.id.tv_help);
        TextView tvFeedback = (TextView) contentView.findViewById(R.id.tv_feedback);
        // The help link stays visible and clickable only when the config enables help; otherwise
        // it is hidden and never gets a listener.
        if (AppContext.getConfig().isHelpEnabled()) {
            tvHelp.setOnClickListener(this);
        } else {
            tvHelp.setVisibility(View.GONE);
        }
        protocolCheckBox = (IconSelectCheckBox) contentView.findViewById(R.id.psdk_cb_protocol_info);
        if (activity instanceof PhoneAccountActivity && protocolCheckBox != null) {
            protocolCheckBox.setOnCheckedChangeListener(((PhoneAccountActivity) activity).checkedChangeListener);
            ((PhoneAccountActivity) activity).syncAgreementCheckBox(protocolCheckBox);
        }

        // The feedback view gets this listener but is hidden right away, so its branch in onClick
        // runs only once the view is made visible.
        tvFeedback.setOnClickListener(this);
        tvFeedback.setVisibility(View.GONE);
        otherWayView = (OWV) contentView.findViewById(R.id.other_way_view);
        otherWayView.setFragment(this);
        // Submit clicks come to onClick, whose submit branch matches R.id.tv_submit, so the base
        // fragment's submitView must carry that id.
        submitView.setOnClickListener(this);
        protocolTextView = (TextView) contentView.findViewById(R.id.psdk_tv_protocol);
        initRegisterButton();
    }

    @Override
    protected String getPageRpage() {
        return "LoginBySMSUI";
    }

    @Override
    protected String getPageTag(){ return "sms_login";}

    @Override
    protected void bindPhoneInfo() {
        // Restored area fields are used only when both code and name are non-empty; otherwise the
        // base binding runs. The restored number is shown only if PsdkNetUtils accepts it for that
        // area code; otherwise the field keeps its current text.
        if (StringUtils2.isEmpty(areaCode) || StringUtils2.isEmpty(areaName)) {
            super.bindPhoneInfo();
        } else {
            areaNameView.setText(areaName);
            if (PsdkNetUtils.isValidPhone(areaCode, phoneNumber)) {
                phoneNumberView.setText(phoneNumber);
            }
        }
    }

    private void restoreArguments() {
        // Only a Bundle is read; any other extra data leaves the inherited fields untouched. A
        // Bundle that lacks a key sets that field to null.
        Object extraData = activity.getExtraData();
        if (extraData instanceof Bundle) {
            Bundle bundle = (Bundle) extraData;
            areaName = bundle.getString("areaName");
            areaCode = bundle.getString("areaCode");
            phoneNumber = bundle.getString("phoneNumber");
        }
    }

    public IconSelectCheckBox getProtocolCheckBox() {
        return protocolCheckBox;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (otherWayView != null) {
            otherWayView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentView = view;
        // Restored values must be in place before bindPhoneInfo. protocolTextView is found in
        // initViews before its text is set below.
        restoreArguments();
        initViews();
        bindPhoneInfo();
        Intent intent = activity.getIntent();
        AppContext.getRouter().getLifecycle().handleDeepLink(intent, getPageTag());
        DialogUtils.setProtocolText(activity, protocolTextView);
        ImageView imageView = (ImageView) this.contentView.findViewById(R.id.iv_icon_logo);
        imageView.setImageDrawable(AppContext.getConfig().getLogo());
        showPageAndReport();
        initFingerprint(activity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (otherWayView != null) {
            otherWayView.release();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_submit) {
            // Same gate as the submit in ResnsLoginFragment, but here the protocol dialog is shown
            // as well as the bubble.
            if (activity instanceof PhoneAccountActivity && !UserSession.getInstance().hasPendingSwitch()) {
                DialogUtils.showProtocolDialog(activity);
                ToastUtils2.showBubble(activity, protocolCheckBox, R.string.psdk_not_select_protocol_info);
                return;
            }
            PingbackSender.send("sl_login",getPageTag());
            UserSession.getInstance().setLoginType(0);
            submitLogin();
        } else if (id == R.id.tv_help) {
            PingbackSender.send("psprt_help", getPageTag());
            // Help sends its pingback and then asks the router to exit the activity.
            AppContext.getRouter().exit(activity);
        }else if(id==R.id.tv_feedback){
            FeedbackDialog dialog=new FeedbackDialog();
            dialog.show(activity);
        }
    }
}
