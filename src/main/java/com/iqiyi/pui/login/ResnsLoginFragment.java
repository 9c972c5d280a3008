/*
 * Re-login page for an account whose last sign-in used a social platform: it shows the stored
 * avatar and account name and turns submit into a one-tap login for that platform. bindUserInfo
 * turns the stored last login type into a byte tag on the submit button, and onSubmitClicked maps
 * that tag to the matching start call on the OWV view. When the type is empty, unknown or fails
 * its platform check, the page switches to SMS login instead. onViewCreated must set contentView
 * and run initViews before bindUserInfo, which uses the views found there.
 */
package com.iqiyi.pui.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.pui.base.AbstractPageFragment;
import com.iqiyi.pui.login.finger.FingerLoginHelper;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import passport.ui.common.util.DialogUtils;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.basecore.widget.selectview.IconSelectCheckBox;

import psdk.view.OWV;
import psdk.view.PDV;

public class ResnsLoginFragment extends AbstractPageFragment {

    private View submitButton;
    private TextView submitTextView;
    private PDV avatarView;
    private TextView accountNameView;
    private OWV otherWayView;
    private IconSelectCheckBox protocolCheckBox;

    private void onSubmitClicked() {
        // When the host is PhoneAccountActivity and UserSession reports no pending switch, a
        // bubble with the not-selected-protocol text appears at the protocol checkbox and no login
        // starts.
        if (activity instanceof PhoneAccountActivity && !UserSession.getInstance().hasPendingSwitch()) {
            ToastUtils2.showBubble(activity, protocolCheckBox, R.string.psdk_not_select_protocol_info);
            return;
        }

        // Only bindUserInfo sets this tag, and it sets none when no platform was chosen, so a
        // click then does nothing. Values 1 to 4 mean WeChat, QQ, Weibo and Baidu, as set there.
        Object tag = submitButton.getTag();
        if (tag instanceof Byte) {
            switch ((byte) tag) {
                case 2:
                    otherWayView.startQqLogin(activity);
                    break;
                case 3:
                    otherWayView.startWeiboLogin(activity);
                    break;
                case 1:
                    otherWayView.startWechatLogin(activity, false);
                    break;
                case 4:
                    otherWayView.startBaiduLogin(activity);
                    break;
            }
        }
    }

    private void bindUserInfo() {
        UserInfo userInfo = AppContext.getUserInfo();
        // A non-empty last icon is loaded as a circle. The view's existing hierarchy is reused, or
        // a default one is built, and given round-as-circle params before the URI is set;
        // otherwise a bundled placeholder is shown.
        if (!StringUtils2.isEmpty(userInfo.getLastIcon())) {
            RoundingParams rp = new RoundingParams();
            rp.setRoundAsCircle(true);
            GenericDraweeHierarchy hierarchy = avatarView.getHierarchy();
            if (hierarchy == null) {
                GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
                hierarchy = builder.build();
            }
            hierarchy.setRoundingParams(rp);
            avatarView.setHierarchy(hierarchy);
            avatarView.setImageURI(Uri.parse(userInfo.getLastIcon()));
        } else {
            avatarView.setImageResource(R.drawable.psdk_my_main_login_img);
        }
        accountNameView.setText(userInfo.getUserAccount());
        String lastLoginType = LoginPingback2.getLastLoginType();
        if (PsdkNetUtils.isNotEmpty(lastLoginType)) {
            int loginType;
            try {
                // A non-numeric stored type parses to 0, which reaches the default case and sends
                // the user to SMS login.
                loginType = Integer.parseInt(lastLoginType);
            } catch (NumberFormatException e) {
                loginType = 0;
            }
            boolean canGoQuickLogin = true;
            // Each case sets the tag through a (byte) cast, which boxes to Byte so the instanceof
            // Byte check in onSubmitClicked matches; an int would box to Integer and be ignored.
            // Only Baidu has no availability check. For example, stored type "4" with QQ available
            // tags 2 and shows the QQ label and icon, while with QQ unavailable canGoQuickLogin
            // turns false.
            switch (loginType) {
                case 1:
                    // 百度
                    submitButton.setTag((byte) 4);
                    submitTextView.setText(R.string.psdk_resns_bd);
                    submitTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.psdk_icon_resns_bd, 0, 0, 0);
                    break;
                case 29:
                    // 微信
                    if(LoginConditions.canQuickLogin(activity, false)) {
                        // Reached only when canQuickLogin passed with onlyNetwork false, that is,
                        // on the enable switches alone without a network check.
                        submitButton.setTag((byte) 1);
                        submitTextView.setText(R.string.psdk_resns_wx);
                        submitTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.psdk_icon_resns_wx, 0, 0, 0);
                    }else{
                        canGoQuickLogin=false;
                    }
                    break;
                case 4:
                    // QQ
                    if (otherWayView.isQqAvailable()) {
                        submitButton.setTag((byte) 2);
                        submitTextView.setText(R.string.psdk_resns_qq);
                        submitTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.psdk_icon_resns_qq, 0, 0, 0);
                    }else{
                        canGoQuickLogin=false;
                    }
                    break;
                case 2:
                    // 新浪
                    if(otherWayView.isWeiboAvailable()) {
                        submitButton.setTag((byte) 3);
                        submitTextView.setText(R.string.psdk_resns_wb);
                        submitTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.psdk_icon_resns_wb, 0, 0, 0);
                    }else{
                        canGoQuickLogin=false;
                    }
                    break;
                default:
                    canGoQuickLogin=false;
                    break;
            }
            if(!canGoQuickLogin){
                // showPageWithFlag switches to the SMS login page; the same call handles an empty
                // stored type below.
                activity.showPageWithFlag(UiId.LOGIN_SMS.ordinal(),true,null);
            }
        }
        else{
            activity.showPageWithFlag(UiId.LOGIN_SMS.ordinal(),true,null);
        }
    }

    @Override
    protected int getLayoutId() {
        // Records the page name with LoginManager, as a side effect, each time the layout id is
        // requested.
        LoginManager.getInstance().setPageName("LoginByResnsUI");
        return R.layout.psdk_login_resns;
    }

    public IconSelectCheckBox getProtocolCheckBox() {
        return protocolCheckBox;
    }

    public void initViews() {
        TextView protocol = (TextView) contentView.findViewById(R.id.psdk_tv_protocol);
        DialogUtils.setProtocolText(activity, protocol);
        avatarView = (PDV) contentView.findViewById(R.id.phone_avatar_icon);
        accountNameView = (TextView) contentView.findViewById(R.id.tv_relogin_name);
        protocolCheckBox = (IconSelectCheckBox) contentView.findViewById(R.id.psdk_cb_protocol_info);
        // The checkbox is tied to the activity's shared listener and agreement state only under
        // PhoneAccountActivity; a missing checkbox skips this.
        if (activity instanceof PhoneAccountActivity && protocolCheckBox != null) {
            protocolCheckBox.setOnCheckedChangeListener(((PhoneAccountActivity) activity).checkedChangeListener);
            ((PhoneAccountActivity) activity).syncAgreementCheckBox(protocolCheckBox);
        }
        submitTextView = (TextView) contentView.findViewById(R.id.tv_submit);
        submitButton = contentView.findViewById(R.id.rl_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked();
            }
        });
        otherWayView = (OWV) contentView.findViewById(R.id.other_way_view);
        otherWayView.setFragment(this);
        initRegisterButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the OWV so the flows it started can receive them. The null
        // check covers results that arrive before initViews has run.
        if (otherWayView != null) {
            otherWayView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (otherWayView != null) {
            otherWayView.release();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible again, the register button and the protocol checkbox state are
        // refreshed from the activity.
        if (!hidden) {
            initRegisterButton();
            if (activity instanceof PhoneAccountActivity) {
                ((PhoneAccountActivity) activity).syncAgreementCheckBox(protocolCheckBox);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        initViews();
        bindUserInfo();
        Intent intent = activity.getIntent();
        AppContext.getRouter().getLifecycle().handleDeepLink(intent, getPageTag());
        showPageAndReport();
        initFingerprint(activity);
    }

    /**
     * 可重写添加指纹登录入口
     */
    protected void initFingerprint(Activity activity) {
        // The unconditional cast requires the host to be PhoneAccountActivity; any other activity
        // throws ClassCastException here unless a subclass overrides this method.
        FingerLoginHelper.showFingerDialogDefault((PhoneAccountActivity) activity);
    }

    @Override
    protected String getPageRpage() {
        return "LoginByResnsUI";
    }

    @Override
    protected  String getPageTag(){return  "re_sns_login";}
}
