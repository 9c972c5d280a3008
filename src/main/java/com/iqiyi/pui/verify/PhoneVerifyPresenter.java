/*
 * Drives a phone verification page inside a LiteAccountActivity by showing one of three layouts:
 * phone entry, one-key verify, or forbidden. decorateView binds the views, reads the fragment
 * arguments and creates the SMS flow and login helper. It then either routes on the stored account
 * check state, when from_second_inspect is true, or starts a carrier token fetch. Successful token
 * callbacks chain loginInBackground into verifyByToken. Errors fall back to the phone-entry
 * layout, either directly or through an error dialog whose dismissal does the same. Every other
 * method relies on loginHelper and smsVerifyFlow, so decorateView must run first; the fragment's
 * fields carry the area code and phone number between calls.
 */
package com.iqiyi.pui.verify;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.job.JobUtils;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.pui.login.mobile.LoginPingbackUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.widget.CircleLoadingView;

import app.account.phone.LoginFlowHelper;
import app.account.phone.SimpleCallback;
import app.account.phone.SmsVerifyFlow;
import app.account.phone.TokenCallback;
import passport.ui.dialog2.ViewUtils2;
import passport.ui.dialog.PassportDialogs;
import app.account.primarydevice.PageView;
import app.smslogin.PhoneInputFragment;
import passport.ui.common.util.DialogUtils;

public class PhoneVerifyPresenter implements PageView, View.OnClickListener {

    private LiteAccountActivity activity;

    /**
     * showChangePhone, showForbidden and showVerifyPage each set exactly one of these three
     * layouts to VISIBLE and hide the other two.
     */
    private ViewGroup phoneLayout;

    private ViewGroup inspectLayout;

    private ViewGroup forbiddenLayout;

    private TextView securePhoneText;

    private TextView protocolText;

    private PhoneInputFragment fragment;

    private LoginFlowHelper loginHelper;

    /**
     * Written by fetchToken and by onTokenReceived on success. Read later by submitToken and by
     * handleResultCode for result code 10.
     */
    private String token;

    private SmsVerifyFlow smsVerifyFlow;

    public PhoneVerifyPresenter(LiteAccountActivity activity, PhoneInputFragment phoneInputFragment) {
        this.activity = activity;
        this.fragment = phoneInputFragment;
    }

    /**
     * Keeps the progress message up on success, because onTokenReceived continues the chain. Only
     * a failure dismisses loading and falls back to manual phone entry.
     */
    private void fetchToken() {
        activity.showProgressMessage((String) null);
        loginHelper.checkCarrierLogin(activity, new TokenCallback() {
            @Override
            public void onSuccess(String newToken) {
                token = newToken;
                onTokenReceived(newToken);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                activity.dismissLoading();
                showChangePhone();
            }
        });
    }

    /**
     * Handles the two targets registered in decorateView; any other view id is ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.iqiyi.psdk.baseui.R.id.psdk_tv_change_accout) {
            showChangePhone();
        } else if (id == com.iqiyi.psdk.baseui.R.id.psdk_on_key_verify) {
            verifyOnKey();
        }
    }

    /**
     * On success the value returned by loginInBackground is not stored, unlike in onTokenReceived,
     * so verifyByToken receives the field value obtained earlier.
     */
    private void submitToken() {
        activity.showProgressMessage((String) null);
        loginHelper.loginInBackground(this.token, new TokenCallback() {
            @Override
            public void onSuccess(String newToken) {
                loginHelper.verifyByToken(activity, token, "");
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                activity.dismissLoading();
                showErrorDialog(errorMessage);
            }
        });
    }

    /**
     * Missing keys give false or null. With no bundle the fragment keeps its prior values. This
     * must run before decorateView checks fragment.agreed.
     */
    private void readArguments() {
        Bundle arguments = fragment.getArguments();
        if (arguments != null) {
            fragment.agreed = arguments.getBoolean("from_second_inspect");
            fragment.phoneNumber = arguments.getString("phoneNumber");
            fragment.areaCode = arguments.getString("areaCode");
            fragment.regionName = arguments.getString("areaName");
        }
    }

    /**
     * Also swaps the inner icon, so the forbidden layout always shows the level-3 inspect
     * drawable.
     */
    private void showForbidden() {
        phoneLayout.setVisibility(View.GONE);
        inspectLayout.setVisibility(View.GONE);
        forbiddenLayout.setVisibility(View.VISIBLE);
        ((ImageView) forbiddenLayout.findViewById(R.id.iv_inspecting_inner))
                .setImageResource(R.drawable.psdk_icon_inspect_level3);
    }

    /**
     * Requests the soft keyboard for fragment.phoneInput, which decorateView must already have
     * bound.
     */
    private void showChangePhone() {
        DialogUtils.showSoftKeyboard(fragment.phoneInput, activity);
        phoneLayout.setVisibility(View.VISIBLE);
        inspectLayout.setVisibility(View.GONE);
        forbiddenLayout.setVisibility(View.GONE);
    }

    /**
     * Reads the check state from the global account info. Only state 3 dismisses loading here;
     * states 1 and 2 leave it to the next step, and any other state does nothing and leaves the
     * progress message showing.
     */
    private void routeAfterCheck(boolean useOneKey) {
        AccountInfo accountInfo = LoginManager.getInstance().getAccountInfo();
        int state = accountInfo.getCheckState();
        if (state == 1) {
            dispatchVerify(useOneKey);
        } else if (state == 2) {
            handleResultCode(accountInfo.getResultCode());
        } else if (state == 3) {
            activity.dismissLoading();
            showForbidden();
        }
    }

    /**
     * Success hands submitToken to JobUtils.execute, so loading stays visible across both
     * requests. Failure dismisses loading and shows the error dialog.
     */
    private void verifyOnKey() {
        activity.showProgressMessage((String) null);
        loginHelper.fetchCarrierNumber(activity, 26, new TokenCallback() {
            @Override
            public void onSuccess(String newToken) {
                JobUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        submitToken();
                    }
                });
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                activity.dismissLoading();
                showErrorDialog(errorMessage);
            }
        });
    }

    /**
     * false submits the typed number through close() instead of the carrier path.
     */
    private void dispatchVerify(boolean useOneKey) {
        if (useOneKey) {
            verifyOnKey();
        } else {
            close();
        }
    }

    /**
     * An empty or null message is replaced by a fixed string resource. Dismissing the dialog by
     * any means returns to phone entry.
     */
    private void showErrorDialog(String message) {
        if (StringUtils2.isEmpty(message)) {
            message = activity.getString(R.string.psdk_mobile_verify_failed_and_enter_change_phone);
        }
        PassportDialogs.showErrorDialogWithTracking(activity, message, 
            new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    showChangePhone();
                }
            });
    }

    /**
     * Codes 10 and 8 keep the current loading state. Any other code starts SMS verification with
     * the fragment's area code, phone number and this page's id; its callback dismisses loading
     * and shows the forbidden layout.
     */
    private void handleResultCode(int code) {
        if (code == 10) {
            showVerifyPage(token);
        } else if (code == 8) {
            showForbidden();
        } else {
            this.smsVerifyFlow.initVerify(this.fragment.areaCode, this.fragment.phoneNumber, "", getPageId(), new SimpleCallback() {
                @Override
                public void execute() {
                    activity.dismissLoading();
                    showForbidden();
                }
            });
        }
    }

    /**
     * Stores the refreshed token before verifying. On error, "G00000" routes with one-key enabled,
     * so check state 1 ends in verifyOnKey; any other code returns to phone entry.
     */
    private void onTokenReceived(String receivedToken) {
        this.loginHelper.loginInBackground(receivedToken, new TokenCallback() {
            @Override
            public void onSuccess(String newToken) {
                token = newToken;
                loginHelper.verifyByToken(activity, token, "");
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                activity.dismissLoading();
                if ("G00000".equals(errorCode)) {
                    routeAfterCheck(true);
                } else {
                    showChangePhone();
                }
            }
        });
    }

    /**
     * Hides the keyboard before switching layouts. The passed value is shown after a "+86 "
     * prefix, so "abc" appears as "+86 abc".
     */
    private void showVerifyPage(String str) {
        LoginPingbackUtils.recordVerifyPageShown();
        DialogUtils.hideSoftKeyboard(activity);
        phoneLayout.setVisibility(View.GONE);
        forbiddenLayout.setVisibility(View.GONE);
        inspectLayout.setVisibility(View.VISIBLE);
        securePhoneText.setText("+86 " + str);
        this.loginHelper.showProtocolText(this.activity, this.protocolText);
    }

    /**
     * The typed number is copied into fragment.phoneNumber first, so both login calls below use
     * the current input. On error, "G00000" routes without one-key and any other non-empty code
     * shows errorMessage in a dialog. A null or empty code is treated as a network failure.
     */
    @Override
    public void close() {
        this.activity.showProgressMessage((String) null);
        this.fragment.phoneNumber = this.fragment.getPhoneNumber();
        this.loginHelper.loginInBackgroundWithPhone(this.fragment.areaCode, this.fragment.phoneNumber, new TokenCallback() {
            @Override
            public void onSuccess(String newToken) {
                // Reads fragment.areaCode and fragment.phoneNumber when the callback fires, so
                // they reflect the values copied at the start of close().
                loginHelper.loginWithPhoneAndCode(activity, fragment.areaCode, fragment.phoneNumber);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if ("G00000".equals(errorCode)) {
                    activity.dismissLoading();
                    routeAfterCheck(false);
                } else if (!TextUtils.isEmpty(errorCode)) {
                    activity.dismissLoading();
                    PassportDialogs.showErrorDialogWithTracking(activity, errorMessage, null);
                } else {
                    activity.dismissLoading();
                    ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /**
     * Order matters: views and listeners are bound first, then readArguments runs, then
     * smsVerifyFlow and loginHelper are created before routeAfterCheck or fetchToken can reach
     * them through handleResultCode or close().
     */
    @Override
    public View decorateView(View view) {
        this.phoneLayout = (ViewGroup) view.findViewById(R.id.phone_my_account_edit_phone_layout);
        this.inspectLayout = (ViewGroup) view.findViewById(R.id.psdk_inspect_verify_layout);
        this.forbiddenLayout = (ViewGroup) view.findViewById(R.id.psdk_rl_forbidden);
        view.findViewById(R.id.psdk_on_key_verify).setOnClickListener(this);
        view.findViewById(R.id.psdk_tv_change_accout).setOnClickListener(this);
        this.securePhoneText = (TextView) view.findViewById(R.id.psdk_tv_secure_phonenum);
        this.protocolText = (TextView) view.findViewById(R.id.psdk_tv_protocol);
        this.fragment.loadingView = (CircleLoadingView) view.findViewById(R.id.loading_view);
        this.fragment.applyLoadingColor(this.fragment.loadingView);
        this.fragment.actionView = view.findViewById(R.id.rl_btl);
        this.fragment.loadingText = (TextView) view.findViewById(R.id.tv_submit2);
        this.fragment.submitButton = (TextView) view.findViewById(R.id.tv_submit);
        this.fragment.regionCodeView = (TextView) view.findViewById(R.id.phone_my_account_region_choice);
        // Starts the area-code picker through the fragment with request code 0, so the result is
        // delivered to the fragment rather than the activity.
        view.findViewById(R.id.phone_my_account_region_choice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PingbackSender.sendClick("psprt_region", fragment.getPageName());
                DialogUtils.hideSoftKeyboard(activity);
                Intent intent = new Intent(activity, AreaCodeListActivity.class);
                intent.putExtra("KEY_STYLE", 1);
                intent.putExtra("KEY_AREA_TYPE", 4);
                fragment.startActivityForResult(intent, 0);
            }
        });
        this.fragment.phoneInput = (EditText) view.findViewById(R.id.et_phone);
        // Both submit controls are enabled only while fragment.isPhoneValid() holds, rechecked
        // after every edit.
        this.fragment.phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                fragment.submitButton.setEnabled(fragment.isPhoneValid());
                fragment.actionView.setEnabled(fragment.isPhoneValid());
            }
        });
        this.fragment.actionView.setOnClickListener(this.fragment.nextClickListener);
        // Both controls start disabled and stay so until the first text change passes validation.
        this.fragment.submitButton.setEnabled(false);
        this.fragment.actionView.setEnabled(false);
        // Closing sends a click pingback, hides the keyboard and finishes the whole activity.
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PingbackSender.sendClick("psprt_close", fragment.getPageName());
                DialogUtils.hideSoftKeyboard(activity);
                activity.finish();
            }
        });
        readArguments();
        this.smsVerifyFlow = new SmsVerifyFlow(this.activity, this.fragment);
        // Clears any cached login state before a new flow starts.
        this.smsVerifyFlow.clearLoginCache();
        this.loginHelper = new LoginFlowHelper();
        if (this.fragment.agreed) {
            routeAfterCheck(false);
        } else {
            fetchToken();
        }
        this.fragment.initRegion();
        ViewUtils2.applyToView(view);
        return view;
    }

    @Override
    public void startForResult(Intent intent, int requestCode) {
        // Forwards the result unchanged; the flow's callback switches to the forbidden layout.
        this.smsVerifyFlow.onVerifyResult(intent, requestCode, new SimpleCallback() {
            @Override
            public void execute() {
                showForbidden();
            }
        });
    }

    /**
     * Passed to smsVerifyFlow.initVerify in handleResultCode.
     */
    @Override
    public int getPageId() {
        return 9;
    }
}
