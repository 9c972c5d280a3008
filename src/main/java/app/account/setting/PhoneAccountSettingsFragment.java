/*
 * Shows the signed-in account's settings page: name, avatar, email, bound phone, password and
 * device entries, fingerprint login switch, wx/qq binding rows, linked-account count, security
 * center and logout. onViewCreated binds the views, reads the limited-user flag once and calls
 * refreshPage, which rebuilds every row from PassportAccountInfo and PassportPrefs and starts
 * async queries whose callbacks fill in rows later. onHiddenChanged repeats the refresh whenever
 * the page is shown again. A UserTracker refreshes or closes the page when the current user
 * changes. Local broadcast receivers deliver the fingerprint-registration result and the wx
 * authorization code.
 */
package app.account.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportLoginModuleHelper;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.bean.SnsBindInfo;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.ModifyPwdCall;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.finger.FingerprintHelper;
import com.iqiyi.passportsdk.utils.EmailMasker;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.iface.PassportBusinessApi;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.base.AbstractPageFragment;
import com.iqiyi.pui.login.LoginConditions;

import java.lang.ref.SoftReference;
import java.util.List;

import passport.ui.common.util.DialogUtils;
import app.login.dialog.ConfirmDialog;
import account.selfinfo.ui.PhoneBindHelper;
import passport.ui.dialog2.ViewUtils2;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.extraapi.PassportExtraApi;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;
import org.velreren.video.module.event.passport.UserTracker;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;

import psdk.view.PB;
import psdk.view.PDV;
import psdk.view.PLL;
import psdk.view.PTV;

/**
 * Implements View.OnClickListener so the rows that share one dispatch (edit info, logout,
 * fingerprint switch, account manage, security center) can register the fragment itself.
 */
public class PhoneAccountSettingsFragment extends AbstractPageFragment implements View.OnClickListener {
    private View lineWx; 
    private PLL accountManageRow;
    private PTV accountNumText;
    private PDV avatarView;
    private TextView usernameText;
    private TextView bindPhoneText;
    private LinearLayout bindPhoneLayout;
    private View passwordRow;
    private View bindPhoneArrow;
    private PLL deviceManageRow;
    private View emailRow;
    private TextView emailText;
    private PLL fingerSwitchRow;
    private TextView fingerSwitchText;
    private View infoBindLayout;
    private View wxRow;
    private View qqRow;
    private PB wxBindButton;
    private PB qqBindButton;
    private PTV wxNameText;
    private PTV qqNameText;
    private TextView securityCenterText;
    /**
     * Read once in onViewCreated from PassportAccountInfo.isLimitedUser(); setupExitLoginButton
     * and both phone-row paths in refreshPage hide arrows and drop click handlers when it is true.
     */
    private boolean isLimitedMode;
    /**
     * Non-null only while user tracking is active; stopUserTracking stops it and clears the field.
     */
    private UserTracker userTracker;
    /**
     * Created lazily and reused; registered in onViewCreated and unregistered in onDestroyView.
     */
    private FingerResultReceiver fingerReceiver;
    /**
     * Created on the first wx bind attempt and kept; it unregisters itself after one broadcast, so
     * each attempt registers it again.
     */
    private BroadcastReceiver wxCodeReceiver;

    /**
     * Keeps the layout's default title when the preference holds an empty string.
     */
    private void refreshSecurityText() {
        String content = PassportPrefs.getSecurityTitle();
        if (!StringUtils2.isEmpty(content)) {
            securityCenterText.setText(content);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_under_login_new;
    }

    @Override
    protected boolean needStatusBarPadding() {
        return false;
    }

    @Override
    protected String getPageTag() {
        return "TAG_PHONEUNDLERLOGIN";
    }

    @Override
    protected String getPingbackRpage() {
        return "safety";
    }

    /**
     * The name falls back to the account string; if both are empty the text view keeps whatever it
     * showed before. The email click handler is chosen here, so it is rebuilt on every refresh.
     */
    private void refreshUserInfo() {
        String name = PassportAccountInfo.getUserName();
        if (!StringUtils2.isEmpty(name)) {
            usernameText.setText(name);
        } else if (!StringUtils2.isEmpty(AppContext.getCurrentUser().getUserAccount())) {
            usernameText.setText(AppContext.getCurrentUser().getUserAccount());
        }

        String pic = PassportAccountInfo.getUserIcon();
        if (!StringUtils2.isEmpty(pic)) {
            avatarView.setImageURI(Uri.parse(pic));
        } else {
            avatarView.setImageResource(R.drawable.psdk_my_main_login_img);
        }

        String email = PassportAccountInfo.getUserEmail();
        if (!StringUtils2.isEmpty(email)) {
            // Shows the address masked, and the row opens the web verification page with the
            // change-mail flag; without an email it opens the same page with the bind-mail flag.
            emailText.setText(EmailMasker.maskEmail(email));
            emailRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PingbackSender.sendClick("setting_account_mail", getPingbackRpage());
                    PWebViewActivity.launch(activity, "https://m.videoportal.example/m5/security/verifyMode.html?isHideNav=1&f=CHANGEMAIL");
                }
            });
        } else {
            emailText.setText(R.string.psdk_phone_my_account_user_set);
            emailRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PingbackSender.sendClick("setting_account_mail", getPingbackRpage());
                    PWebViewActivity.launch(activity, "https://m.videoportal.example/m5/security/verifyMode.html?isHideNav=1&f=BINDMAIL");
                }
            });
        }
    }

    private void startUserTracking() {
        // On any user change, a logged-out state closes the host activity; otherwise the whole
        // page is rebuilt for the new user.
        userTracker = new UserTracker() {
            @Override
            protected void onCurrentUserChanged(UserInfo oldUser, UserInfo newUser) {
                if (!AppContext.isLogin()) {
                    activity.finish();
                    return;
                }
                refreshPage();
            }
        };
    }

    private void stopUserTracking() {
        if (userTracker != null) {
            userTracker.stopTracking();
            userTracker = null;
        }
    }

    private void unregisterFingerReceiver() {
        // The receiver object is kept, not cleared, so a later registerFingerReceiver reuses the
        // same instance.
        if (fingerReceiver == null) return;
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(fingerReceiver);
    }

    /**
     * Registers a one-shot listener for the wx code broadcast before starting the wx login, so the
     * code cannot arrive while nothing is listening.
     */
    private void registerWxCodeReceiver() {
        if (wxCodeReceiver == null) {
            wxCodeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregisters on the first delivery, whatever it carries, so a stale
                    // registration never handles a later login.
                    LocalBroadcastManager.getInstance(AppContext.getAppContext()).unregisterReceiver(this);
                    if (intent != null) {
                        String wxcode = intent.getStringExtra("code");
                        // A non-empty code goes to the phone-bind request. A null intent or an
                        // empty code ends the attempt: the loading indicator is dismissed and an
                        // auth-error toast is shown.
                        if (!StringUtils2.isEmpty(wxcode)) {
                            PhoneBindHelper.requestPhoneBind(wxcode, activity, PhoneAccountSettingsFragment.this);
                            return;
                        }
                    }
                    LogBuffer.log("PhoneUnderLoginUI: ", "intent is null or wxCode is null");
                    if (activity != null) {
                        activity.dismissLoading();
                        ToastUtils2.showToastRes(activity, R.string.psdk_auth_err);
                    }
                }
            };
        }
        LocalBroadcastManager.getInstance(AppContext.getAppContext()).registerReceiver(wxCodeReceiver, new IntentFilter("IPassportAction.BroadCast.GET_WX_CODE"));
        PassportHelper.loginWithWeixin();
    }

    /**
     * The text view's selected state mirrors whether fingerprint login is on; selected asks to
     * turn it off, otherwise registration starts.
     */
    private void onFingerSwitchClick() {
        if (!isAdded()) return;
        if (fingerSwitchText.isSelected()) {
            showFingerLogoutConfirm();
        } else {
            openFingerLogin();
        }
    }

    /**
     * Success marks the switch on, failure marks it off, and an unavailable result hides the whole
     * fingerprint row.
     */
    private void queryFingerState() {
        PassportAccountApi.getInstance().queryFingerStatus(new AccountCallback() {
            @Override
            public void onSuccess() {
                fingerSwitchText.setSelected(true);
            }

            @Override
            public void onUnavailable() {
                fingerSwitchRow.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(String code, String msg) {
                fingerSwitchText.setSelected(false);
            }
        });
    }

    /**
     * All three outcomes end as a logout: the switch is cleared and the fingerprint flag disabled
     * even when clearing failed. Each callback first checks isAdded() because it may arrive after
     * the fragment is detached.
     */
    private void logoutFinger() {
        FingerprintHelper.clearFingerprint(new AccountCallback() {
            @Override
            public void onSuccess() {
                if (!isAdded()) return;
                onFingerLogoutSuccess(activity, fingerSwitchText);
            }

            @Override
            public void onUnavailable() {
                if (!isAdded()) return;
                activity.dismissLoading();
                onFingerLogoutSuccess(activity, fingerSwitchText);
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!isAdded()) return;
                onFingerLogoutSuccess(activity, fingerSwitchText);
            }
        });
    }

    /**
     * Sends request 214 with the activity as context. Only on success does it close the activity,
     * set the login source page and seat on LoginManager, and send request 201; a failure leaves
     * the page open.
     */
    private void logout() {
        final ICommunication modulePassport = ModuleManager.getInstance().getPassportModule();
        PassportExBean bean = PassportExBean.obtain(214);
        bean.context = activity;
        modulePassport.sendDataToModule(bean, new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                activity.finish();
                LoginManager.getInstance().setRpage("wd_settings");
                LoginManager.getInstance().setRseat("settings_logout");
                modulePassport.sendDataToModule(PassportExBean.obtain(201));
            }
        });
    }

    /**
     * Cancel does nothing. OK shows a progress message that onFingerLogoutSuccess later dismisses,
     * then clears the fingerprint.
     */
    private void showFingerLogoutConfirm() {
        if (!isAdded()) return;
        ConfirmDialog.createTwoButtonBuilder(activity, "", activity.getString(R.string.psdk_confirm_logout_finger), activity.getString(R.string.psdk_btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        }, activity.getString(R.string.psdk_btn_OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showProgressMessage(null);
                logoutFinger();
            }
        });
    }

    /**
     * Must run after contentView is assigned and before any refresh, because every other method
     * reads the fields set here. The security center entry's visibility is fixed here from a
     * preference and is not rechecked on refresh.
     */
    private void bindViews() {
        accountManageRow = (PLL) contentView.findViewById(R.id.ll_account_manage);
        accountManageRow.setOnClickListener(this);
        accountNumText = (PTV) contentView.findViewById(R.id.tv_account_num);
        usernameText = (TextView) contentView.findViewById(R.id.tv_username);
        avatarView = (PDV) contentView.findViewById(R.id.iv_phone_avatar);
        bindPhoneText = (TextView) contentView.findViewById(R.id.tv_bind_phone);
        bindPhoneLayout = (LinearLayout) contentView.findViewById(R.id.bind_phone_layout);
        passwordRow = contentView.findViewById(R.id.ll_user_pwd);
        bindPhoneArrow = contentView.findViewById(R.id.tv_bind_phone_arrow);
        deviceManageRow = (PLL) contentView.findViewById(R.id.ll_device_manage);
        emailRow = contentView.findViewById(R.id.ll_user_email);
        emailText = (TextView) contentView.findViewById(R.id.tv_emailset);
        fingerSwitchRow = (PLL) contentView.findViewById(R.id.ll_login_finger_switch);
        fingerSwitchText = (TextView) contentView.findViewById(R.id.ll_login_finger_text);
        infoBindLayout = contentView.findViewById(R.id.info_bind_layout);
        wxRow = contentView.findViewById(R.id.ll_wx);
        qqRow = contentView.findViewById(R.id.ll_qq);
        wxBindButton = (PB) contentView.findViewById(R.id.tv_wx_bind);
        qqBindButton = (PB) contentView.findViewById(R.id.tv_qq_bind);
        wxNameText = (PTV) contentView.findViewById(R.id.tv_wx_name);
        qqNameText = (PTV) contentView.findViewById(R.id.tv_qq_name);
        lineWx = contentView.findViewById(R.id.line_wx);
        DialogUtils.styleTips(contentView.findViewById(R.id.tv_psdk_primary_device_tips));
        View securityLayout = contentView.findViewById(R.id.phone_my_setting_security_center_layout);
        securityLayout.setVisibility(PassportPrefs.getShowSecurityEnter() ? View.VISIBLE : View.GONE);
        securityLayout.setOnClickListener(this);
        securityCenterText = (TextView) contentView.findViewById(R.id.phone_my_setting_security_center);
        DialogUtils.styleButton(contentView.findViewById(R.id.psdk_bind_tv));
    }

    /**
     * Leaves the social binding block in its layout state when ModeContext.isTaiwanMode() is true,
     * when no phone is bound, or when neither row may be shown.
     */
    private void loadSnsBindInfo() {
        if (org.velreren.context.mode.ModeContext.isTaiwanMode()) {
            PassportLog.log("PhoneUnderLoginUI: ", "getSnsBindInfo isTaiwanMode");
            return;
        }

        final String phone = PassportAccountInfo.getUserPhone();
        if (StringUtils2.isEmpty(phone)) {
            PassportLog.log("PhoneUnderLoginUI: ", "getSnsBindInfo phone null");
            return;
        }

        // Row visibility is taken here, before the request, and captured by the callback, so both
        // the rows and the buttons reflect the same check.
        final boolean wxAvailable = LoginConditions.canShowRegisterEntry(activity);
        final boolean qqAvailable = LoginConditions.canShowPhoneLogin(activity);
        if (!wxAvailable && !qqAvailable) {
            PassportLog.log("PhoneUnderLoginUI: ", "getSnsBindInfo all uninst");
            return;
        }

        PassportExtraApi.getSnsBindInfo2(new RequestCallback<List<SnsBindInfo>>() {
            @Override
            public void onSuccess(List<SnsBindInfo> items) {
                if (!isAdded()) return;
                // An empty or null list keeps the previous static items and does not reveal the
                // binding block. A failure is ignored the same way.
                if (items == null || items.isEmpty()) {
                    return;
                } else {
                    // Stored in the static SnsBindInfo.items, which refreshSnsBindButtons reads;
                    // the buttons are rebuilt only after the rows are made visible.
                    SnsBindInfo.items = items;
                }
                setSnsRowsVisible(wxAvailable, qqAvailable);
                refreshSnsBindButtons();
            }

            @Override
            public void onFailed(Object error) {}
        });
    }

    private void openFingerLogin() {
        // Opens fingerprint registration with request code 1003; the outcome comes back through
        // FingerResultReceiver, not onActivityResult.
        PassportFingerLoginActivity.launchWithRegisterFlag(activity, 1003, true);
    }

    /**
     * The row stays visible only when the preference is on and the reply has code "A00000" with
     * data.is_open true. For example {"code":"A00000","data":{"is_open":true,"link_acc_num":"3"}}
     * shows "3". Any other code, is_open false, or a failed request hides the row.
     */
    private void loadAccountManage() {
        if (!PassportPrefs.getAccountManage()) {
            LogBuffer.log("PhoneUnderLoginUI: ", "isOpenAccountManage false, so not show");
            setAccountManageVisible(false);
            return;
        }
        PassportApi.fetchAccountNum(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                LogBuffer.log("PhoneUnderLoginUI: ", "handleAccountManage : " + object);
                String code = JsonUtils.getString(object, "code");
                if ("A00000".equals(code)) {
                    JSONObject data = JsonUtils.getJSONObject(object, "data");
                    boolean isOpen = JsonUtils.getBoolean(data, "is_open", false);
                    String acctNum = JsonUtils.getString(data, "link_acc_num");
                    if (isOpen) {
                        showAccountNum(acctNum);
                        return;
                    }
                }
                setAccountManageVisible(false);
            }

            @Override
            public void onFailed(Object error) {
                LogBuffer.log("PhoneUnderLoginUI: ", "handleAccountManage onFailed");
                setAccountManageVisible(false);
            }
        });
    }

    /**
     * Used only when the master-device preference is on. With no phone the row offers binding
     * through email verification unless the user is limited. With a phone it offers editing
     * through phone verification only when the edit preference allows it.
     */
    private void refreshPhoneBinding() {
        bindPhoneText.setVisibility(View.VISIBLE);
        String phone = PassportAccountInfo.getUserPhone();
        String areaCode = PassportAccountInfo.getAreaCode();
        if (StringUtils2.isEmpty(phone)) {
            bindPhoneText.setText(activity.getString(R.string.psdk_phone_my_account_user_not_bind));
            if (!isLimitedMode) {
                bindPhoneArrow.setVisibility(View.VISIBLE);
                bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PingbackSender.sendClick("setting_account_phone", getPingbackRpage());
                        gotoEmailVerify();
                    }
                });
            } else {
                // Calling setClickable(false) after an earlier refresh set a listener keeps the
                // old listener from firing; setting a listener makes the view clickable again.
                bindPhoneLayout.setClickable(false);
                bindPhoneArrow.setVisibility(View.GONE);
            }
        } else {
            bindPhoneText.setText(formatPhone(areaCode, phone));
            bindPhoneArrow.setVisibility(View.VISIBLE);
            if (PassportPrefs.getOpenEditPhone(activity)) {
                bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PingbackSender.sendClick("setting_account_phone", getPingbackRpage());
                        gotoPhoneVerify();
                    }
                });
            } else {
                bindPhoneLayout.setClickable(false);
                bindPhoneArrow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requires the host to be PhoneAccountActivity; any other host throws ClassCastException on
     * this cast. The logo view becomes a back button that defers to the activity's own back
     * handling.
     */
    private void setupTopRightButton() {
        final PhoneAccountActivity phoneActivity = (PhoneAccountActivity) activity;
        ImageView topRightBtn = phoneActivity.getLogoView();
        topRightBtn.setVisibility(View.VISIBLE);
        topRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneActivity.onBackKey();
            }
        });
    }

    /**
     * Each goto method first sends the ModifyPwdCall request, then opens the same inspection page.
     * Only the page_action_vcode (2 here, 12 for phone, 11 for password) and the bundled contact
     * details differ.
     */
    private void gotoEmailVerify() {
        prepareSecureVerify();
        Bundle bundle = new Bundle();
        bundle.putString("email", PassportAccountInfo.getUserEmail());
        bundle.putInt("page_action_vcode", 2);
        activity.showPage(UiId.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    private void gotoPhoneVerify() {
        prepareSecureVerify();
        Bundle bundle = new Bundle();
        // The phone path passes phone, area code and email, while the email path passes only the
        // email.
        bundle.putString("phoneNumber", PassportAccountInfo.getUserPhone());
        bundle.putString("areaCode", PassportAccountInfo.getAreaCode());
        bundle.putString("email", PassportAccountInfo.getUserEmail());
        bundle.putInt("page_action_vcode", 12);
        activity.showPage(UiId.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    private void gotoSafePageSecurity() {
        prepareSecureVerify();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", PassportAccountInfo.getUserPhone());
        bundle.putString("email", PassportAccountInfo.getUserEmail());
        bundle.putString("areaCode", PassportAccountInfo.getAreaCode());
        bundle.putInt("page_action_vcode", 11);
        activity.showPage(UiId.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    private void openAccountManageWeb() {
        PWebViewActivity.launchPage(activity, "https://www.videoportal.example/mobile/accountManagement.html", 4, getString(R.string.psdk_relate_account_manage));
    }

    private void openSecurityCenter() {
        activity.switchPage(UiId.SECURITY_CENTER.ordinal());
    }

    /**
     * Fires the query of the user's authorized apps with the auth cookie and no callback, so
     * nothing on this page uses the reply.
     */
    private void sendPageShowPingback() {
        PassportBusinessApi.queryUserAuthAppList(PassportAccountInfo.getAuthCookie(), null);
    }

    /**
     * Rebuilds every row from current account data and preferences, so it can run again on each
     * show and each user change. It closes the activity instead when no user is logged in. Several
     * rows are filled in later by async callbacks.
     */
    private void refreshPage() {
        DialogUtils.applyStyle(activity);
        if (!AppContext.isLogin()) {
            activity.finish();
            return;
        }
        refreshUserInfo();
        fetchBindInfo();
        refreshSecurityText();
        // With the master-device preference on, the device row is shown and the phone row is
        // handled by refreshPhoneBinding. Otherwise the device row is hidden and the phone row is
        // handled inline below.
        if (PassportPrefs.getOpenMasterDevice(activity)) {
            passwordRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoSafePageSecurity();
                }
            });
            deviceManageRow.setVisibility(View.VISIBLE);
            deviceManageRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PingbackSender.sendClickWithBlock("safe-devmng", "Passport", getPingbackRpage());
                    activity.switchPage(UiId.PRIMARYDEVICE.ordinal());
                }
            });
            refreshPhoneBinding();
        } else {
            deviceManageRow.setVisibility(View.GONE);
            passwordRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoSafePageSecurity();
                }
            });
            String phone = PassportAccountInfo.getUserPhone();
            if (StringUtils2.isEmpty(phone)) {
                bindPhoneText.setText(activity.getString(R.string.psdk_phone_my_account_user_not_bind));
                bindPhoneArrow.setVisibility(View.VISIBLE);
                if (isLimitedMode) {
                    bindPhoneLayout.setClickable(false);
                    bindPhoneArrow.setVisibility(View.GONE);
                } else {
                    bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PingbackSender.sendClick("setting_account_phone", getPingbackRpage());
                            gotoEmailVerify();
                        }
                    });
                }
            } else {
                bindPhoneText.setText(formatPhone(PassportAccountInfo.getAreaCode(), PassportAccountInfo.getUserPhone()));
                bindPhoneLayout.setClickable(false);
                bindPhoneArrow.setVisibility(View.GONE);
            }
        }

        // The email row and its divider appear only when the UI config enables email and
        // ModeContext.isTaiwanMode() is true; either false hides both.
        if (AppContext.getUiConfig().isEmailEntryEnabled() && org.velreren.context.mode.ModeContext.isTaiwanMode()) {
            contentView.findViewById(R.id.ll_user_email).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.line_email).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.ll_user_email).setVisibility(View.GONE);
            contentView.findViewById(R.id.line_email).setVisibility(View.GONE);
        }

        // The row is shown before the async status query, so an unavailable result can still hide
        // it afterwards.
        if (FingerprintHelper.isFingerLoginSupported()) {
            fingerSwitchRow.setVisibility(View.VISIBLE);
            queryFingerState();
            fingerSwitchRow.setOnClickListener(this);
        } else {
            fingerSwitchRow.setVisibility(View.GONE);
        }

        loadSnsBindInfo();
        loadAccountManage();
        sendPageShowPingback();
    }

    private void registerFingerReceiver() {
        // Reuses the existing receiver so the unregister call in onDestroyView always targets the
        // registered instance.
        if (fingerReceiver == null) {
            fingerReceiver = new FingerResultReceiver();
        }
        LocalBroadcastManager.getInstance(activity).registerReceiver(fingerReceiver, new IntentFilter("IPassport.BroadCast.Finger.Register"));
    }

    private void fetchBindInfo() {
        PassportApi.fetchBindInfo(new RequestCallback<UserBindInfo>() {
            @Override
            public void onSuccess(UserBindInfo bindInfo) {
                // Writes the bind type into the current user's login response; a failed request
                // leaves the old value in place.
                AppContext.getCurrentUser().getLoginResponse().bind_type = bindInfo.bindType;
            }

            @Override
            public void onFailed(Object error) {}
        });
    }

    private void prepareSecureVerify() {
        PassportAccountApi.getInstance().sendRequest(ModifyPwdCall.create(4));
    }

    /**
     * Each click handler captures its item, so the bound state it acts on is the one from this
     * refresh. A bound item with no nickname shows the generic bound label. Both buttons first
     * show a loading message that the bind or unbind path must dismiss.
     */
    public void refreshSnsBindButtons() {
        // Reads the shared static SnsBindInfo.items. Types other than 29 and 4 are ignored. If two
        // items share a type, the later one wins, since it overwrites the text and the listener.
        for (final SnsBindInfo item : SnsBindInfo.items) {
            // type 29 is WeChat, type 4 is QQ
            if (item.type == 29) {
                if (item.bound) {
                    if (!StringUtils2.isEmpty(item.nickname)) {
                        wxNameText.setText(item.nickname);
                    } else {
                        wxNameText.setText(R.string.psdk_phone_my_account_bind_wx);
                    }
                } else {
                    wxNameText.setText(R.string.psdk_phone_my_account_not_bind_wx);
                }
                wxBindButton.setText(item.bound ? R.string.psdk_phone_my_account_unbind : R.string.psdk_phone_my_account_bind);
                wxBindButton.buildBgAndTextColor(item.bound ? 5 : 3);
                wxBindButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
                        if (item.bound) {
                            PhoneBindHelper.requestPhoneUnbind(activity, PhoneAccountSettingsFragment.this);
                        } else {
                            registerWxCodeReceiver();
                        }
                    }
                });
            } else if (item.type == 4) {
                if (item.bound) {
                    if (!StringUtils2.isEmpty(item.nickname)) {
                        qqNameText.setText(item.nickname);
                    } else {
                        qqNameText.setText(R.string.psdk_phone_my_account_bind_qq);
                    }
                } else {
                    qqNameText.setText(R.string.psdk_phone_my_account_not_bind_qq);
                }
                qqBindButton.setText(item.bound ? R.string.psdk_phone_my_account_unbind : R.string.psdk_phone_my_account_bind);
                qqBindButton.buildBgAndTextColor(item.bound ? 5 : 3);
                qqBindButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
                        if (item.bound) {
                            PhoneBindHelper.requestAccountUnbind(activity, PhoneAccountSettingsFragment.this);
                        } else {
                            PassportLoginModuleHelper.requestStatusA(new SnsAuthCallback(activity, PhoneAccountSettingsFragment.this));
                        }
                    }
                });
            }
        }
    }

    /**
     * Always returns false. In limited mode the edit-info layout is never wired, so its tap does
     * nothing. The logout entry is hidden unless the UI config enables it.
     */
    public boolean setupExitLoginButton() {
        if (isLimitedMode) {
            contentView.findViewById(R.id.arrow_userinfo).setVisibility(View.GONE);
            bindPhoneArrow.setVisibility(View.GONE);
        } else {
            bindPhoneLayout.setEnabled(true);
            bindClickById(R.id.edit_info_layout);
        }
        TextView exitText = (TextView) contentView.findViewById(R.id.phone_my_setting_exit_login);
        if (AppContext.getUiConfig().isLogoutEnabled()) {
            exitText.setOnClickListener(this);
            DialogUtils.styleExitButton(exitText);
        } else {
            exitText.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Dispatches the rows registered with this fragment as listener. An id not listed here is
        // ignored.
        int viewId = view.getId();
        if (viewId == R.id.edit_info_layout) {
            PingbackSender.sendClick("setting_account_info", getPingbackRpage());
            activity.showPage(UiId.EDIT_PERSONAL_INFO.ordinal(), Integer.valueOf(0));
        } else if (viewId == R.id.phone_my_setting_exit_login) {
            PingbackSender.sendClick("settings_logout", "settings");
            logout();
        } else if (viewId == R.id.ll_login_finger_switch) {
            onFingerSwitchClick();
        } else if (viewId == R.id.ll_account_manage) {
            openAccountManageWeb();
        } else if (viewId == R.id.phone_my_setting_security_center_layout) {
            openSecurityCenter();
        }
    }

    /**
     * Stops tracking and unregisters the fingerprint receiver. The wx code receiver is not touched
     * because it unregisters itself on its first broadcast.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopUserTracking();
        unregisterFingerReceiver();
    }

    /**
     * Showing the page again rewires the top-right button, rebuilds the page and resumes user
     * tracking; hiding it only stops tracking.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setupTopRightButton();
            refreshPage();
            startUserTracking();
        } else {
            stopUserTracking();
        }
    }

    /**
     * Order matters: contentView must be set before bindViews, and isLimitedMode must be read
     * before setupExitLoginButton and refreshPage, which both consult it. A logged-out user closes
     * the activity before any view is touched.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        if (!AppContext.isLogin()) {
            activity.finish();
            return;
        }
        bindViews();
        isLimitedMode = PassportAccountInfo.isLimitedUser();
        setupExitLoginButton();
        setupTopRightButton();
        refreshPage();
        startUserTracking();
        PingbackSender.sendPageShow(getPingbackRpage());
        ViewUtils2.applyAll(activity);
        registerFingerReceiver();
    }

    /**
     * The null check lets the account callbacks run even if views were never bound.
     */
    private void setAccountManageVisible(boolean visible) {
        if (accountManageRow != null) {
            accountManageRow.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Skips ids absent from the current layout instead of throwing.
     */
    private void bindClickById(int viewId) {
        if (contentView != null && contentView.findViewById(viewId) != null) {
            contentView.findViewById(viewId).setOnClickListener(this);
        }
    }

    private void showAccountNum(String acctNum) {
        setAccountManageVisible(true);
        accountNumText.setText(acctNum);
    }

    private String formatPhone(String areaCode, String phone) {
        return DialogUtils.maskPhone(areaCode, phone);
    }

    private void setSnsRowsVisible(boolean wxAvailable, boolean qqAvailable) {
        wxRow.setVisibility(wxAvailable ? View.VISIBLE : View.GONE);
        lineWx.setVisibility(wxAvailable ? View.VISIBLE : View.GONE);
        qqRow.setVisibility(qqAvailable ? View.VISIBLE : View.GONE);
        infoBindLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The parameters shadow the fields of the same names. Posting to the view's queue runs the
     * switch, toast and flag updates on the UI thread after the callback returns.
     */
    private void onFingerLogoutSuccess(AccountBaseActivity activity, TextView fingerSwitchText) {
        activity.dismissLoading();
        fingerSwitchText.post(new Runnable() {
            @Override
            public void run() {
                fingerSwitchText.setSelected(false);
                ToastUtils2.showToast(AppContext.getAppContext(), activity.getString(R.string.psdk_logout_finger_success));
                FingerprintHelper.setFingerprintEnabled(false);
            }
        });
    }

    /**
     * Back sends a click pingback, closes the whole activity rather than popping to an earlier
     * page, and consumes the event; every other key is passed on.
     */
    @Override
    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PingbackSender.sendClick("settings_account_back", getPingbackRpage());
            if (activity != null) {
                activity.finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Static with soft references, so a pending auth callback does not keep the activity or
     * fragment from being collected. If the activity is gone, both outcomes do nothing.
     */
    private static class SnsAuthCallback extends Callback<String> {
        SoftReference<PUIPageActivity> activityRef;
        SoftReference<PhoneAccountSettingsFragment> pageRef;

        SnsAuthCallback(PUIPageActivity activity, PhoneAccountSettingsFragment page) {
            activityRef = new SoftReference<>(activity);
            pageRef = new SoftReference<>(page);
        }

        @Override
        public void onSuccess(String data) {
            // Empty data and unparsable JSON both go to onFail, which dismisses loading and shows
            // the auth-error toast. On success the parsed token object goes to PhoneBindHelper
            // with the page, which may be null.
            if (StringUtils2.isEmpty(data)) {
                onFail(null);
                return;
            }
            try {
                if (activityRef.get() == null) {
                    return;
                }
                PUIPageActivity pActivity = activityRef.get();
                pActivity.dismissLoading();
                PhoneBindHelper.bindByAccessToken(new JSONObject(data), pActivity, pageRef.get());
            } catch (JSONException e) {
                onFail(null);
            }
        }

        @Override
        public void onFail(Object error) {
            if (activityRef.get() == null) {
                return;
            }
            // PUIPageActivity is assignable to PBActivity, so the same reference supplies
            // dismissLoading and the toast context.
            PBActivity pActivity = activityRef.get();
            pActivity.dismissLoading();
            ToastUtils2.showToastRes(pActivity, R.string.psdk_auth_err);
        }
    }

    /**
     * Handles the fingerprint registration broadcast. Only the exact success value turns the
     * switch on; any other result leaves it unchanged, and nothing happens after the fragment is
     * detached.
     */
    private class FingerResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) return;
            if (activity != null && intent != null && "FINGER_SET_RESULT_SUCCESS".equals(intent.getStringExtra("KEY_FINGER_RESULT"))) {
                fingerSwitchText.setSelected(true);
            }
        }
    }
}
