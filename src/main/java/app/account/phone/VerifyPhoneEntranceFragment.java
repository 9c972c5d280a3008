/*
 * Entry screen for phone verification that switches among three layouts: a normal phone-input
 * layout, an inspect layout showing a secure phone number with one-tap verification, and a forbid
 * layout. On creation it clears the login cache and, when the token state is 0, first tries
 * carrier login. The token it gets is checked in the background, and a G00000 reply hands off to
 * dispatchVerifyState, which reads the account type and action from LoginManager. Login and token
 * work goes through a LoginFlowHelper, and SMS or page-based verification through SmsVerifyFlow,
 * whose page results return via onActivityResult.
 */
package app.account.phone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.PingbackContext;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.job.JobUtils;
import com.iqiyi.pui.login.mobile.LoginPingbackUtils;

import passport.ui.dialog.PassportDialogs;
import passport.ui.common.util.DialogUtils;
import login.phone.setpassword.BaseAccountFragment;

import org.velreren.android.video.ui.account.R;

public class VerifyPhoneEntranceFragment extends BaseAccountFragment implements View.OnClickListener {
    private LinearLayout normalVerifyLayout;
    private RelativeLayout inspectVerifyLayout;
    private RelativeLayout forbidLayout;
    private TextView securePhoneText;
    private TextView protocolText;
    /**
     * Holds the carrier-login token, replaced by the checked result on success;
     * sendVerifyCodeForToken reuses it and showSecurePhone displays it after the +86 prefix.
     */
    private String token;
    private SmsVerifyFlow verifyFlow;
    private LoginFlowHelper verifySender;
    /**
     * Set from the from_second_inspect extra each time the fragment becomes visible again.
     */
    private boolean fromSecondInspect = false;

    /**
     * Token state 0 selects the carrier-login path on creation and the background phone login in
     * requestSmsCode.
     */
    private boolean isNoToken() {
        return PassportAccountApi.getInstance().getTokenState() == 0;
    }

    /**
     * 初始化控件
     */
    protected void initViews() {
        super.initCommonViews();
        normalVerifyLayout = (LinearLayout) rootView.findViewById(R.id.psdk_normal_verify_layout);
        submitButton.setOnClickListener(this);
        inspectVerifyLayout = (RelativeLayout) rootView.findViewById(R.id.psdk_inspect_verify_layout);
        securePhoneText = (TextView) rootView.findViewById(R.id.psdk_tv_secure_phonenum);
        forbidLayout = (RelativeLayout) rootView.findViewById(R.id.psdk_rv_forbid);
        rootView.findViewById(R.id.psdk_forbid_btn).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.psdk_on_key_verify)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.psdk_tv_change_accout)).setOnClickListener(this);
        protocolText = (TextView) rootView.findViewById(R.id.psdk_tv_protocol);

        // All three layouts start hidden until the verify state decides which one to show.
        normalVerifyLayout.setVisibility(View.GONE);
        inspectVerifyLayout.setVisibility(View.GONE);
        forbidLayout.setVisibility(View.GONE);
    }

    // 读取是否从二验返回的标志
    private void readSecondInspectFlag() {
        Object extraData = activity.getExtraData();
        // Only a Bundle extra updates the flag; getBoolean yields false when the key is absent,
        // while any other extra type keeps the previous value.
        if (extraData instanceof Bundle) {
            fromSecondInspect = ((Bundle) extraData).getBoolean("from_second_inspect");
        }
    }

    private void fillPhoneNumber() {
        Object extraData = activity.getExtraData();
        if (extraData instanceof Bundle) {
            String phoneNumber = ((Bundle) extraData).getString("phoneNumber", "");
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneInput.setText(phoneNumber);
                phoneInput.setSelection(phoneInput.getText().length());
            }
        }
    }

    /**
     * With a token state other than 0 the inherited sendSmsCode runs directly. Otherwise a
     * background phone login runs first: success continues to code login, G00000 defers to the
     * account state, a non-empty code shows its message, and an empty code is treated as a network
     * failure.
     */
    private void requestSmsCode() {
        if (!isNoToken()) {
            sendSmsCode();
            return;
        }
        activity.showProgressMessage(null);
        verifySender.loginInBackgroundWithPhone(areaCode, getPhoneNumber(), new TokenCallback() {
            @Override
            public void onSuccess(String newToken) {
                verifySender.loginWithPhoneAndCode(activity, areaCode, getPhoneNumber());
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                if ("G00000".equals(errorCode)) {
                    // fromError false makes a type 1 account send the SMS code instead of
                    // re-running token verification.
                    dispatchVerifyState(false);
                } else if (!TextUtils.isEmpty(errorCode)) {
                    activity.dismissLoading();
                    PassportDialogs.showErrorDialogWithTracking(activity, errorMsg, null);
                } else {
                    activity.dismissLoading();
                    ToastUtils2.showToastRes(activity,
                            R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /**
     * 一键登录验证
     */
    private void verifyByOnKey() {
        // After the carrier number is fetched, the stored token field is verified on a background
        // job; a fetch error dismisses the loading and offers to change the phone.
        activity.showProgressMessage(null);
        verifySender.fetchCarrierNumber(activity, 26, new TokenCallback() {
            @Override
            public void onSuccess(final String accessToken) {
                // 网络请求放在子线程
                JobUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 对token进行校验
                        sendVerifyCodeForToken();
                    }
                });
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                activity.dismissLoading();
                showChangePhoneDialog(errorMsg);
            }
        });
    }

    /**
     * An empty msg falls back to the change-phone text; dismissing the dialog returns to the
     * normal input layout.
     */
    private void showChangePhoneDialog(String msg) {
        String message = StringUtils2.isEmpty(msg) ? activity.getString(R.string.psdk_mobile_verify_failed_and_enter_change_phone) : msg;
        PassportDialogs.showErrorDialogWithTracking(activity, message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                showNormalView();
            }
        });
    }

    /**
     * token验证
     */
    private void sendVerifyCodeForToken() {
        // Re-checks the stored token field in the background, then verifies by that same token;
        // any error falls back to the change-phone dialog. Reached from one-tap verification and
        // from a type 1 account after a carrier-token G00000 error.
        verifySender.loginInBackground(token, new TokenCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                activity.dismissLoading();
                showChangePhoneDialog(errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                verifySender.verifyByToken(activity, token, "");
            }
        });
    }

    private void showForbidView() {
        normalVerifyLayout.setVisibility(View.GONE);
        inspectVerifyLayout.setVisibility(View.GONE);
        forbidLayout.setVisibility(View.VISIBLE);
    }

    private void showNormalView() {
        updateSubmitState();
        DialogUtils.showKeyboard(phoneInput, activity); // 打开软键盘
        normalVerifyLayout.setVisibility(View.VISIBLE);
        inspectVerifyLayout.setVisibility(View.GONE);
        forbidLayout.setVisibility(View.GONE);
    }

    /**
     * Tries carrier login first; any error falls back to the normal input layout, while success
     * keeps the token and checks it.
     */
    private void loadVerifyState() {
        activity.showProgressMessage(null);
        verifySender.checkCarrierLogin(activity, new TokenCallback() {
            @Override
            public void onSuccess(String token) {
                VerifyPhoneEntranceFragment.this.token = token;
                checkTokenThenVerify(token);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                activity.dismissLoading();
                showNormalView(); // 显示一个普通的输入手机号页面
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_verification_phone_entrance;
    }

    /**
     * Only RESULT_OK results reach the flow, which switches on the request codes 100 to 102 it
     * used for the verify page. The callback shows the forbid view if the retried flow ends in
     * action 8.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            verifyFlow.onVerifyResult(data, requestCode, new SimpleCallback() {
                @Override
                public void execute() {
                    showForbidView();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_submit) {
            PingbackSender.sendPingback("get_sms", getRpage());
            requestSmsCode();
        } else if (id == R.id.psdk_on_key_verify) {
            verifyByOnKey();
        } else if (id == R.id.psdk_tv_change_accout) {
            // Switching account swaps the inspect layout for the input layout without calling
            // showNormalView, so the submit state and keyboard are left as they are.
            inspectVerifyLayout.setVisibility(View.GONE);
            normalVerifyLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.psdk_forbid_btn) {
            PingbackContext.getInstance().setPageInfo("forbidden",
                    "forbidden", "env_check.action");
            LoginPingback.reportLoginFailed(getRpage());
            activity.finish();
        }
    }

    @Override
    public String getRpage() {
        // The ol scene is checked before the al scene, so when both report true the ol page name
        // wins.
        if (LoginManager.getInstance().isOlScene()) {
            return "ol_verification_phone";
        } else if (LoginManager.getInstance().isAlScene()) {
            return "al_verification_phone";
        }
        return "verification_phone";
    }

    /**
     * loginInBackground's result replaces the carrier token before verifyByToken uses it. Only
     * G00000 continues to the account state, with fromError true so a type 1 account retries token
     * verification; any other error shows the normal input layout.
     */
    private void checkTokenThenVerify(String token) {
        verifySender.loginInBackground(token, new TokenCallback() {
            @Override
            public void onSuccess(String result) {
                VerifyPhoneEntranceFragment.this.token = result;
                verifySender.verifyByToken(activity, VerifyPhoneEntranceFragment.this.token, "");
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // 如果token错误，显示普通输入手机号码的界面
                if ("G00000".equals(errorCode)) {
                    dispatchVerifyState(true);
                } else {
                    activity.dismissLoading();
                    showNormalView();
                }
            }
        });
    }

    /**
     * Type 2 branches on the account action, type 1 retries by token or SMS depending on
     * fromError, and type 3 shows the forbid view; any other type does nothing and leaves the
     * loading visible.
     */
    private void dispatchVerifyState(boolean fromError) {
        AccountInfo accountInfo = LoginManager.getInstance().getAccountInfo();
        switch (accountInfo.getType()) {
            case 2:
                handleErrorCode(accountInfo.getAction());
                break;
            case 1:
                verifyWithRetry(fromError);
                break;
            case 3:
                activity.dismissLoading();
                showForbidView();
                break;
        }
    }

    /**
     * Called with the account action: 10 shows the secure phone layout and 8 the forbid view.
     * Anything else starts SmsVerifyFlow with biz type 9 as page action, and its callback shows
     * the forbid view if the flow reaches action 8.
     */
    private void handleErrorCode(int errorCode) {
        if (10 == errorCode) {
            activity.dismissLoading();
            showSecurePhone(token);
        } else if (8 == errorCode) {
            activity.dismissLoading();
            showForbidView();
        } else {
            verifyFlow.initVerify(areaCode, getPhoneNumber(), "", getBizType(),
                    new SimpleCallback() {
                        @Override
                        public void execute() {
                            activity.dismissLoading();
                            showForbidView();
                        }
                    });
        }
    }

    private void verifyWithRetry(boolean fromError) {
        if (fromError) {
            sendVerifyCodeForToken();
        } else {
            sendSmsCode();
        }
    }

    /**
     * Sends the inspect pingback, hides the keyboard and shows only the inspect layout, with the
     * token after a fixed +86 prefix and the protocol text filled by the helper.
     */
    private void showSecurePhone(String token) {
        LoginPingbackUtils.onInspectShown();
        DialogUtils.hideKeyboard(activity);
        normalVerifyLayout.setVisibility(View.GONE);
        inspectVerifyLayout.setVisibility(View.VISIBLE);
        forbidLayout.setVisibility(View.GONE);
        securePhoneText.setText("+86 " + token);
        verifySender.showProtocolText(activity, protocolText);
    }

    /**
     * Only becoming visible matters: the second-inspect flag is re-read and, if set, the account
     * state is dispatched with fromError false.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            readSecondInspectFlag(); // 设置是二验的标志
            if (fromSecondInspect) {
                dispatchVerifyState(false);
            }
        }
    }

    @Override
    protected String getPageTag() {
        return "VerificationPhoneEntranceUI";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        // The flow is bound to this fragment, which it passes to openVerifyPage. Clearing the
        // cache right after makes each view creation start without account info or tokens.
        this.verifyFlow = new SmsVerifyFlow(activity, this);
        verifyFlow.clearLoginCache();
        verifySender = new LoginFlowHelper();
        initViews();
        fillPhoneNumber();
        setupBaseViews();
        updateSubmitState();
        // 没有token情况
        if (isNoToken()) {
            loadVerifyState();
        } else {
            showNormalView();
        }
    }

    @Override
    protected int getPageType() {
        return 2;
    }

    /**
     * Passed as the page action to initVerify, which is what lets SmsVerifyFlow's request code 100
     * path run for this screen.
     */
    @Override
    protected int getBizType() {
        return 9;
    }
}
