/*
 * Runs a page where the user types the SMS code sent to a phone number and submits it for the
 * action given by pageAction. On view creation the page takes the phone, area code and flags from
 * saved state or the activity's extra data. It then builds the SmsCodeViewHolder, starts the
 * countdown handler and creates the PhoneVerifyPresenter. Code requests go through the inspect API
 * or the account API depending on inspectFlag, and both callbacks clear the inputs and restart the
 * countdown on success. The typed digits are joined into vcode and handed to the presenter. Back,
 * help and problem dialogs lead to appeal, help, voice code or leaving the page.
 */
package com.iqiyi.pui.verify;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import passport.ui.common.util.DialogUtils;
import passport.ui.common.util.KeyboardListenerUtils;
import app.login.dialog.ConfirmDialog;
import app.login.dialog.ProblemsDialog;
import app.login.thirdparty.LoginCodeMapper;
import app.smslogin.CountdownHandler;
import app.smslogin.LoginHost;
import app.smslogin.SmsCodeViewHolder;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.callback.AuthResultCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.callback.PassportVcodeCallback;
import com.iqiyi.passportsdk.interflowclient.InterflowSdk;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.passportsdk.utils.UiMessageUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.pui.base.AbstractPageFragment;
import com.iqiyi.pui.login.BaseLoginPage;
import com.iqiyi.pui.login.finger.FingerLoginHelper;
import com.iqiyi.passportsdk.thirdparty.finger.FingerprintHelper;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.pui.verify.page.PhoneVerifyHost;
import com.iqiyi.pui.verify.page.PhoneVerifyPresenter;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import passport.ui.dialog.PassportDialogs;

/**
 * Acts as three roles at once: countdown listener for vcodeHandler, LoginHost for the
 * SmsCodeViewHolder built with this page, and PhoneVerifyHost for the presenter built with this
 * page.
 */
public class PhoneVerifyCodeUI extends BaseLoginPage implements CountdownHandler.CountdownListener2, LoginHost, PhoneVerifyHost {
    private String phoneNumber;
    private String areaCode = "";
    private String areaName = "";
    private String hiddenPhoneNum;
    private boolean isMdeviceChangePhone = false;
    private ProblemsDialog problemsDialog;
    /**
     * Read from key "page_action_vcode". It picks the rpage tag, the SMS type through
     * LoginCodeMapper, the problem list and what each problem item does.
     */
    private int pageAction;
    /**
     * When true, requestVcode uses sendSmsCodeV2 with the inspect token and session and reports to
     * vcodeCallback instead of passportCallback.
     */
    private boolean inspectFlag;
    private boolean fromSecondInspect;
    private boolean isBaseLine = false;
    /**
     * Holds the joined digits. It stays null until isBindPhoneMode first runs and is not saved in
     * onSaveInstanceState.
     */
    private String vcode;
    /**
     * Set to false once the user confirms leaving, so a later back key skips the dialog and goes
     * to super.dispatchKeyEvent.
     */
    private boolean allowBack = true;
    private SmsCodeViewHolder viewHolder;
    private TextView problemsView;
    /**
     * Kept so onDestroyView can unregister the same listener that initViews added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_verify_code;
    }

    /**
     * Created as the last step of onViewCreated, so it is null before then. onDestroy checks for
     * null; onActivityResult does not.
     */
    private PhoneVerifyPresenter verifyHelper;

    private String getFormattedPhone() {
        return DialogUtils.formatPhone(areaCode, phoneNumber);
    }

    private int getSmsType() {
        return LoginCodeMapper.toLoginCode(pageAction);
    }

    /**
     * Fields change only when the extra data is a Bundle. Otherwise phoneNumber stays null,
     * areaCode and areaName stay "", and every flag stays false.
     */
    private void readArguments() {
        Object extra = activity.getExtraData();
        if (extra != null && extra instanceof Bundle) {
            Bundle bundle = (Bundle) extra;
            phoneNumber = bundle.getString("phoneNumber", "");
            areaCode = bundle.getString("areaCode", "");
            areaName = bundle.getString("areaName");
            hiddenPhoneNum = bundle.getString("psdk_hidden_phoneNum");
            inspectFlag = bundle.getBoolean("KEY_INSPECT_FLAG", false);
            isBaseLine = bundle.getBoolean("isBaseLine", false);
            isMdeviceChangePhone = bundle.getBoolean("isMdeviceChangePhone", false);
            pageAction = bundle.getInt("page_action_vcode");
            fromSecondInspect = bundle.getBoolean("from_second_inspect");
        }
    }
    
    /**
     * The progress message is shown before either request, and each callback method dismisses it
     * once it finds the fragment still added.
     */
    private void requestVcode() {
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        if (inspectFlag) {
            PassportApi.sendSmsCodeV2(phoneNumber, PassportAccountApi.getInstance().getInspectToken(), PassportAccountApi.getInstance().getInspectSession(), areaCode, vcodeCallback);
            return;
        }
        PassportAccountApi.getInstance().requestSmsCode(getSmsType(), phoneNumber, areaCode, passportCallback);
    }

    private final CountdownHandler vcodeHandler = new CountdownHandler(this);

    /**
     * Used only on the inspect path. Every method returns early when the fragment is no longer
     * added, because activity and views may already be gone.
     */
    private final AuthResultCallback vcodeCallback = new AuthResultCallback() {
        @Override
        public void onFailed(String code, String errmsg) {
            if (!isAdded()) {
                return;
            }
            activity.dismissLoading();
            UiMessageUtils.report(getPingbackRpage(), new String[]{code});
            // Failures send message 2 to the countdown handler, the same message a network error
            // sends, and success sends message 1.
            vcodeHandler.sendEmptyMessage(2);
            ConfirmDialog.showTextDialog(activity, errmsg, code, getPingbackRpage());
        }

        @Override
        public void onError(String code, String errmsg) {
            if (!isAdded()) {
                return;
            }
            activity.dismissLoading();
            PingbackSender.sendClick("psprt_P00174", getPingbackRpage());
            handleVcodeError(errmsg);
        }

        @Override
        public void onSuccess() {
            if (!isAdded()) {
                return;
            }
            activity.dismissLoading();
            ToastUtils2.showToastRes(activity, R.string.psdk_phone_email_register_vcodesuccess);
            // The index is reset to 0 and every box is emptied before getCurrentInput is read for
            // the keyboard, so a resent code is typed from the start.
            viewHolder.currentIndex = 0;
            for (TextView tv : viewHolder.codeInputs) {
                tv.setText(null);
            }
            vcodeHandler.sendEmptyMessage(1);
            DialogUtils.showSoftKeyboard(viewHolder.getCurrentInput(), activity);
        }

        @Override
        public void onNetworkError() {
            if (!isAdded()) {
                return;
            }
            activity.dismissLoading();
            vcodeHandler.sendEmptyMessage(2);
            PingbackSender.sendClick("psprt_timeout", getPingbackRpage());
            ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
        }
    };
    /**
     * Works like vcodeCallback except in onFailed, which picks a dialog by error code.
     */
    private final PassportVcodeCallback passportCallback = new PassportVcodeCallback() {

        @Override
        public void onSuccess() {
            if (!isAdded()) {
                return;
            }
            activity.dismissLoading();
            ToastUtils2.showToastRes(activity, R.string.psdk_phone_email_register_vcodesuccess);
            viewHolder.currentIndex = 0;
            for (TextView tv : viewHolder.codeInputs) {
                tv.setText(null);
            }
            vcodeHandler.sendEmptyMessage(1);
            DialogUtils.showSoftKeyboard(viewHolder.getCurrentInput(), activity);
        }

        @Override
        public void onNetworkError(Object tag) {
            if (!isAdded()) {
                return;
            }
            activity.dismissLoading();
            vcodeHandler.sendEmptyMessage(2);
            PingbackSender.sendClick("psprt_timeout", getPingbackRpage());
            ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
        }

        @Override
        public void onFailed(String code, String errmsg) {
            if (!isAdded()) {
                return;
            }
            activity.dismissLoading();
            UiMessageUtils.report(getPingbackRpage(), new String[]{code});
            vcodeHandler.sendEmptyMessage(2);
            AccountInfo accountInfo = LoginManager.getInstance().getAccountInfo();
            // P00223 opens the verify page with the account's verify token and this page's SMS
            // type, but only when the verify level is not 3. Otherwise it falls to the text dialog
            // at the end.
            if ("P00223".equals(code) && accountInfo.getVerifyLevel() != 3) {
                DialogUtils.showVerifyPage(activity, activity.getCurrentPage(), 2,
                        accountInfo.getVerifyToken(),
                        getSmsType());
            } else if ("P00421".equals(code)) {
                ConfirmDialog.showConfirmDialog(activity, errmsg, getString(R.string.psdk_btn_OK), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PingbackSender.sendClick("psprt_P00421_1/1", getPingbackRpage());
                    }
                });
                PingbackSender.sendShow("ver_versmstop");
            } else if ("P00422".equals(code)) {
                ConfirmDialog.showConfirmDialog(activity, errmsg, getString(R.string.psdk_btn_OK), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PingbackSender.sendClick("psprt_P00422_1/1", getPingbackRpage());
                    }
                });
                PingbackSender.sendShow("ver_vercounttop");
            } else {
                ConfirmDialog.showTextDialog(activity, errmsg, code, getPingbackRpage());
            }
        }

        @Override
        public void onError(String code, String errmsg) {
            if (!isAdded()) {
                return;
            }
            activity.dismissLoading();
            PingbackSender.sendClick("psprt_P00174", getPingbackRpage());
            handleVcodeError(errmsg);
        }
    };

    /**
     * contentView must already be set, since the view holder and the problems view are both looked
     * up in it.
     */
    private void initViews() {
        viewHolder = new SmsCodeViewHolder(contentView, this);
        problemsView = contentView.findViewById(R.id.tv_problems);
        problemsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Inside the listed app packages the problems dialog opens. Anywhere else only a
                // no-SMS tip dialog appears, and its dismiss listener does nothing.
                if (InterflowSdk.isIqiyiPackage(activity) || StringUtils2.isAppPackage(activity)) {
                    showProblemsDialog();
                } else {
                    PassportDialogs.showErrorDialogWithTracking(activity, getString(R.string.psdk_phone_my_account_no_sms_tip), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                }
            }

        });

        layoutListener = KeyboardListenerUtils.addKeyboardListener(activity, new KeyboardListenerUtils.KeyboardListener() {
            @Override
            public void onGlobalLayout(boolean isVisible, Rect rect, View keyboardView) {

            }

            @Override
            public void onKeyboardStateChanged(boolean isVisible) {

                // Fresh params are built on each change, so hiding the keyboard resets the bottom
                // margin to 0. With an 800 px keyboard the margin becomes 780 px and keeps the
                // text above the keyboard.
                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                if (isVisible) {
                    layoutParams.bottomMargin = KeyboardListenerUtils.getKeyboardHeight((Context) activity) - 20;
                }
                problemsView.setLayoutParams(layoutParams);
            }

            @Override
            public void onKeyboardHeightChanged(int keyboardHeight) {

            }
        });
    }

    /**
     * Submits the digits that isBindPhoneMode joined into vcode (getSmsCode returns vcode) as the
     * SMS code of the page's action. Calling this before vcode is set sends null.
     */
    private void submitVcode(int action) {
        verifyHelper.onActionSelected(action, "", getSmsCode());
    }

    private void sendHandlerMessage(int what) {
        if (vcodeHandler != null) {
            vcodeHandler.sendEmptyMessage(what);
        }
    }

    /**
     * When isFeatureEnabled holds for this action, the full limit dialog gets the page's state.
     * Otherwise a toast shows errmsg, or the over-limit tip when errmsg is empty.
     */
    private void handleVcodeError(String errmsg) {
        if (isFeatureEnabled(pageAction)) {
            showLimitDialogFull(inspectFlag, fromSecondInspect, isMdeviceChangePhone, getAccountName(), phoneNumber, areaCode, pageAction, errmsg);
            return;
        }
        String msg;
        if (StringUtils2.isEmpty(errmsg)) {
            msg = activity.getString(R.string.psdk_sms_over_limit_tips);
        } else {
            msg = errmsg;
        }
        ToastUtils2.showToast(activity, msg);
    }

    @Override
    public String getRegion() {
        return getPingbackRpage();
    }

    /**
     * With second = 42 the button shows the remaining-count text formatted with 42 and stays
     * disabled until onCountdownEnd enables it again.
     */
    @Override
    public void onCountdownTick(int second) {
        if (!isAdded()) {
            return;
        }
        viewHolder.verifyCodeButton.setText(activity.getString(R.string.psdk_bind_phone_number_remain_counter, second));
        viewHolder.verifyCodeButton.setEnabled(false);
    }

    @Override
    public void onCountdownEnd() {
        if (!isAdded()) {
            return;
        }
        viewHolder.verifyCodeButton.setText(R.string.psdk_bind_phone_number_get_verify_code);
        viewHolder.verifyCodeButton.setEnabled(true);
    }

    @Override
    public CountdownHandler getPageInfo() {
        return vcodeHandler;
    }

    /**
     * An empty message skips the toast and an empty code skips the report. Otherwise the code is
     * reported together with "1/1". finishPage then clears the inputs; the page stays open.
     */
    public void showResult(String feedbackMsg, String code) {
        if (!StringUtils2.isEmpty(feedbackMsg)) {
            ToastUtils2.showToast(getActivity(), feedbackMsg);
        }
        if (!StringUtils2.isEmpty(code)) {
            String[] isSuccess = new String[]{code, "1/1"};
            UiMessageUtils.report(getPingbackRpage(), isSuccess);
        }
        finishPage();
    }

    public void fillCode(String smsCode) {
        viewHolder.fillCode(smsCode);
    }

    @Override
    public void showMessage(String message) {
        activity.showProgressMessage(message);
    }

    @Override
    public void onSubmitClick(View BtnView) {
        DialogUtils.showSoftKeyboard(BtnView, activity);
    }

    /**
     * The bundle is used only when phoneNumber is still empty. After that the number is shown,
     * message 1 starts the countdown, and any pending digits are dropped.
     */
    private void restoreState(Bundle bundle) {
        if (TextUtils.isEmpty(phoneNumber) && bundle != null) {
            phoneNumber = bundle.getString("phoneNumber");
            areaCode = bundle.getString("areaCode");
        }

        viewHolder.phoneText.setText(getFormattedPhone());
        vcodeHandler.sendEmptyMessage(1);
        viewHolder.pendingDigits = null;
    }

    private boolean isBackAllowed() {
        return allowBack;
    }

    public void setAllowBack(boolean allow) {
        allowBack = allow;
    }

    private void switchToVoiceVcode() {

        activity.startInspect(false, phoneNumber, areaCode, pageAction);
    }

    @Override
    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {

        // The back pingback is sent on every back press, even when allowBack is false and the key
        // goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PingbackSender.sendClick("psprt_back", getPingbackRpage());
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isBackAllowed()) {
            // When the fragment is detached the key is still consumed, but no dialog is shown.
            if (!isAdded()) {
                return true;
            }
            ConfirmDialog.showMessageDialog(activity, activity.getString(R.string.psdk_get_verify_code_back_tip),
                    getString(R.string.psdk_no_wait), new View.OnClickListener() {
                        public void onClick(View v) {
                            PingbackSender.sendClick("psprt_cncl", getPingbackRpage());
                            setAllowBack(false);
                            cancelFingerprint();

                            // Accounts whose type is 4 go through startCodeMinus2; every other
                            // account goes back normally.
                            if (isSpecialAccount()) {
                                activity.startCodeMinus2(true, true, null);
                            } else {
                                activity.onBackKey();
                            }
                        }
                    }, getString(R.string.psdk_wait_again), new View.OnClickListener() {
                        public void onClick(View v) {
                            setAllowBack(true);
                            PingbackSender.sendClick("psprt_ok", getPingbackRpage());
                        }
                    });
            return true;
        } else {
            return super.dispatchKeyEvent(keyCode, event);
        }
    }

    private boolean isSpecialAccount() {
        return 4 == PassportAccountApi.getInstance().getCurrentAccount().type;
    }

    private void openHelp() {
        PingbackSender.sendClick("psprt_help", getPingbackRpage());
        AppContext.getRouter().exit(activity);
    }

    /**
     * The appeal preference decides between opening the appeal page in the system web view and
     * leaving through the router.
     */
    private void openAppeal() {
        PingbackSender.sendClick("psprt_appeal", getPingbackRpage());
        if (PassportPrefs.getOpenAppealSys(activity)) {
            PassportHelper.openSystemWebview("https://m.passport.example/m5/security/appealIndex.html?f=VERIFYID&isHideNav=1");
        } else {
            AppContext.getRouter().exit(activity);
        }
    }

    private void cancelFingerprint() {
        // Fingerprint data is cleared only when pageAction is 130.
        if (pageAction == 130) {
            FingerprintHelper.clearFingerprint(null);
        }
    }

    /**
     * Opens the soft keyboard on the current input from a task posted 100 ms later on that view,
     * which runs after onViewCreated has returned.
     */
    private void refreshPhoneTextDelayed() {
        viewHolder.getCurrentInput().postDelayed(new Runnable() {
            public void run() {
                DialogUtils.showSoftKeyboard(viewHolder.getCurrentInput(), activity);
            }
        }, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // captchaKey stays null when no intent comes
        // back, and the sms request is still made with it. All other results go to verifyHelper,
        // which must exist by then.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // The progress shown here is dismissed by passportCallback, which receives the token
            // request's result.
            showMessage(getString(R.string.psdk_loading_wait));
            sendHandlerMessage(1);
            String captchaKey = null;
            if (intent != null) {
                captchaKey = intent.getStringExtra("token");
            }
            PassportAccountApi.getInstance().requestSmsCodeWithToken(getSmsType(), phoneNumber, areaCode, captchaKey, passportCallback);
            return;
        }
        verifyHelper.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Also serves as getRegion. For example, pageAction 9 in OL mode gives "ol_verification_sms",
     * and any unmatched action such as 2 gives "bn_input_verification".
     */
    @Override
    protected String getPingbackRpage() {
        if (pageAction == 5) {
            return "resl_input_verification";
        }
        if (pageAction == 4) {
            return "sl_input_verification";
        }
        if (pageAction == 1) {
            return "input_verification";
        }
        if (pageAction == 3) {
            return "xsb_sryzm";
        }
        if (pageAction == 9) {
            if (LoginManager.getInstance().isOlMode()) {
                return "ol_verification_sms";
            }
            if (LoginManager.getInstance().isAlMode()) {
                return "al_verification_sms";
            }
            return "input_verification_phone";
        }
        if (pageAction == 8) {
            return "al_findpwd_input_verification";
        }
        return "bn_input_verification";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null-checked because the presenter exists only after onViewCreated has finished.
        if (verifyHelper != null) {
            verifyHelper.detachView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing queued message 1 keeps the countdown from reaching views that are being
        // destroyed. The callbacks also guard themselves with isAdded.
        KeyboardListenerUtils.removeKeyboardListener(activity, layoutListener);
        vcodeHandler.removeMessages(1);
    }

    @Override
    public void dismissLoading() {
        activity.dismissLoading();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys as readArguments, so onViewCreated can restore the page from either
        // source the same way.
        super.onSaveInstanceState(outState);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("areaCode", areaCode);
        outState.putString("areaName", areaName);
        outState.putBoolean("isBaseLine", isBaseLine);
        outState.putBoolean("isMdeviceChangePhone", isMdeviceChangePhone);
        outState.putInt("page_action_vcode", pageAction);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
        outState.putBoolean("from_second_inspect", fromSecondInspect);
        outState.putString("psdk_hidden_phoneNum", hiddenPhoneNum);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: contentView is set before initViews reads it, viewHolder exists
        // before restoreState uses it, and the presenter comes last.
        this.contentView = view;
        if (savedInstanceState == null) {
            readArguments();
        } else {
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
            areaName = savedInstanceState.getString("areaName");
            isBaseLine = savedInstanceState.getBoolean("isBaseLine");
            isMdeviceChangePhone = savedInstanceState.getBoolean("isMdeviceChangePhone");
            pageAction = savedInstanceState.getInt("page_action_vcode");
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
            fromSecondInspect = savedInstanceState.getBoolean("from_second_inspect");
            hiddenPhoneNum = savedInstanceState.getString("psdk_hidden_phoneNum");
        }
        initViews();
        restoreState(savedInstanceState);
        refreshPhoneTextDelayed();
        showPageAndReport();
        verifyHelper = new PhoneVerifyPresenter(this);
    }

    private void showProblemsDialog() {
        // The dialog is built once and cached, so its list and click handling use the pageAction
        // that was current on the first tap.
        if (problemsDialog == null) {
            problemsDialog = new ProblemsDialog(activity);

            // Actions 1 and 2 get the verify3 problem list; every other action gets verify2.
            if (pageAction == 2 || pageAction == 1) {
                problemsDialog.setProblems(activity.getResources().getStringArray(R.array.psdk_account_problems_verify3));
            } else {
                problemsDialog.setProblems(activity.getResources().getStringArray(R.array.psdk_account_problems_verify2));
            }

            problemsDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    problemsDialog.dismiss();
                    // The meaning of each position depends on pageAction. Position 0 with action 2
                    // shows the over-limit toast, with action 1 the SMS choice, and with any other
                    // action the appeal. Positions beyond 2 do nothing.
                    switch (position) {
                        case 0:
                            if (pageAction == 2) {
                                showSmsOverLimit();
                            } else if (pageAction == 1) {
                                showSmsChooseDialog();
                            } else {
                                openAppeal();
                            }
                            break;
                        case 1:
                            if (pageAction == 2) {
                                openHelp();
                            } else if (isFeatureEnabled(pageAction)) {
                                showSmsChooseDialog();
                            } else {
                                showSmsOverLimit();
                            }
                            break;
                        case 2:
                            openHelp();
                            break;
                    }
                }
            });
        }
        problemsDialog.show();
        PingbackSender.sendClick("psprt_help", getPingbackRpage());
    }

    private void showSmsChooseDialog() {
        // Returns silently if the activity is no longer alive. Confirming starts the inspect flow
        // with false, the current phone, area code and action.
        if (!StringUtils2.isActivityAlive(activity)) {
            return;
        }
        PingbackSender.sendShow("sxdx_ydwt");
        ConfirmDialog.showMessageDialog(activity, getString(R.string.psdk_sms_choose_tips),
                getString(R.string.psdk_btn_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PingbackSender.sendClick("sxdx_ydwt_qx", "sxdx_ydwt");
                    }
                }, getString(R.string.psdk_sms_btn_use_up), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PingbackSender.sendClick("sxdx_ydwt_sxyz", "sxdx_ydwt");
                        switchToVoiceVcode();
                    }
                });
    }

    private void showSmsOverLimit() {
        // The click is logged before the isAdded check, so it is logged even when no toast can
        // show.
        PingbackSender.sendClick("psprt_smsdelay", getPingbackRpage());
        if (!isAdded()) {
            return;
        }
        ToastUtils2.showToastRes(activity, R.string.psdk_sms_over_reg_tips);
    }

    @Override
    public void refreshPage() {
        activity.handleBack();
    }

    @Override
    public String getSmsCode() {
        return vcode;
    }

    @Override
    public void onResendClick() {
        PingbackSender.sendClick("iv_resent", getPingbackRpage());
        requestVcode();
    }

    /**
     * Drops pending digits and joins every input box in order. For example, boxes "1","2","","4"
     * give "124", so an empty box shortens the code instead of failing it. The result is then
     * submitted.
     */
    @Override
    public void isBindPhoneMode() {
        viewHolder.pendingDigits = null;
        PingbackSender.sendClick("iv_sent", getPingbackRpage());
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        vcode = "";
        for (EditText et : viewHolder.codeInputs) {
            vcode += et.getText().toString();
        }
        submitVcode(pageAction);
    }

    /**
     * Resets the holder instead of closing the page: each code line is enabled and selected, input
     * 0 gets focus, and the text is cleared. clearTask then runs 650 ms later with clearingAll
     * set.
     */
    @Override
    public void finishPage() {
        SmsCodeViewHolder v = viewHolder;

        v.pendingDigits = null;
        for (View lineView : v.codeLines) {
            lineView.setEnabled(true);
            lineView.setSelected(true);
        }

        v.currentIndex = 0;
        v.getCurrentInput().requestFocus();

        for (TextView textView : v.codeInputs) {
            textView.setText(null);
        }
        v.clearingAll = true;
        v.clearHandler.postDelayed(this.viewHolder.clearTask, 650L);
    }

    @Override
    protected void onCancelLogin() {
        FingerLoginHelper.guideFingerLogin(activity);
    }

    @Override
    protected String getPageRpage() {
        return "PhoneVerifyCodeUI";
    }

    @Override
    public PUIPageActivity getPageActivity() {
        return activity;
    }

    @Override
    public AbstractPageFragment getBasePresenter() {
        return this;
    }

    @Override
    public String getSessionToken() {
        return "";
    }

    /**
     * These interface getters hand fields out under different names: getAccountType returns
     * phoneNumber, getPhoneNumber returns areaCode, and getAccountName returns hiddenPhoneNum.
     */
    @Override
    public String getAccountType() {
        return phoneNumber;
    }

    @Override
    public String getPhoneNumber() {
        return areaCode;
    }

    @Override
    public int getPageType() {
        return pageAction;
    }

    @Override
    public String getAccountName() {
        return hiddenPhoneNum;
    }

    /**
     * Likewise isLoggedIn returns fromSecondInspect, isPhoneBound returns isAdded(),
     * isSecondInspect returns inspectFlag, and isVerifying returns isMdeviceChangePhone.
     */
    @Override
    public boolean isLoggedIn() {
        return fromSecondInspect;
    }

    @Override
    public boolean isPhoneBound() {
        return isAdded();
    }

    @Override
    public boolean isSecondInspect() {
        return inspectFlag;
    }

    @Override
    public boolean isVerifying() {
        return isMdeviceChangePhone;
    }
}
