/*
 * Runs an SMS verification step in a dialog. It asks the server to send a code to the given phone,
 * runs a resend countdown, verifies the code the user types, and then submits the returned token
 * and finishes the activity. startVerification is the entry point: it stores the phone, area code
 * and page action and requests a code, and it shows the dialog only when the server answers
 * "A00000". The CountdownHandler drives the resend button through onCountdownTick and
 * onCountdownEnd. It receives message 1 after a code is sent or when the dialog opens with
 * arguments, and message 2 after a failed request. hasArgs and the phone fields survive recreation
 * through the saved-state bundle.
 */
package app.login.multiaccount;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import passport.ui.dialog.PassportDialogs;
import app.smslogin.CountdownHandler;
import passport.ui.common.util.DialogUtils;
import passport.ui.common.util.KeyboardListenerUtils;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.multiaccount.AccountListData;
import com.iqiyi.passportsdk.page.PassportPresenter;
import com.iqiyi.passportsdk.multiaccount.SmsVerifyPresenter;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.session.UserSession;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

import psdk.view.PDV;
import psdk.view.PTV;
import psdk.view.PVCE;

public class SmsVerifyDialog extends DialogFragment implements CountdownHandler.CountdownListener2 {
    /**
     * The handler calls back into this dialog through the CountdownListener2 methods and lives as
     * long as the dialog does.
     */
    private final CountdownHandler timerHandler = new CountdownHandler(this);
    private View rootView;
    private PVCE codeInput;
    private PTV resendButton;
    /**
     * True once startVerification has run, which has already requested a code. It makes
     * onCreateView start the countdown instead of requesting another code.
     */
    private boolean hasArgs = false;
    /**
     * Passed to requestVerifyCode. Only 30 makes finished input get verified, and only 30 maps to
     * a nonzero value in mapActionCode.
     */
    private int pageAction;
    private String areaCode;
    private String phoneNumber;
    private PBActivity activity;

    /**
     * Closes both the dialog and its hosting activity. The back key, the cancel icon and a
     * successful submit all use it.
     */
    private void dismissAndFinish() {
        dismiss();
        activity.finish();
    }

    /**
     * Called from onCreateView so that requestFeature runs before the dialog's content is set.
     * Taps outside are ignored.
     */
    private void configureDialogWindow() {
        Dialog dialog = getDialog();
        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.3f;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            params.gravity = Gravity.CENTER;
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back key closes the dialog and its activity
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissAndFinish();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * A resend started by the user: it sends no token and passes showDialog false, so the resend
     * button is disabled and the countdown messages apply.
     */
    private void sendSmsCode() {
        requestSmsCode(activity, this, null, false);
    }

    private void initView(View view) {
        codeInput = (PVCE) view.findViewById(R.id.et_verify_code);
        resendButton = (PTV) view.findViewById(R.id.tv_resend);
        ImageView cancelIcon = (PDV) view.findViewById(R.id.psdk_iv_cancel);
        TextView phoneView = (TextView) view.findViewById(R.id.tv_phone);
        String maskedPhone = DialogUtils.maskPhone(null, phoneNumber, " **** ");
        phoneView.setText(getString(R.string.psdk_sms_sended, maskedPhone));
        codeInput.setInputFinishListener(new PVCE.InputFinishListener() {
            @Override
            public void onInputFinished(String code) {
                onCodeInputFinished(code);
            }
        });
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndFinish();
            }
        });
        KeyboardListenerUtils.attachKeyboardListener(codeInput);
    }

    /**
     * A finished code is verified only for page action 30; with any other action it is ignored.
     */
    private void onCodeInputFinished(String code) {
        if (pageAction == 30) {
            verifySmsCode(areaCode, phoneNumber, code);
        }
    }

    @Override
    public void onCountdownEnd() {
        // The countdown can fire after the fragment is detached, so isAdded guards getString and
        // the views. onCountdownTick uses the same guard.
        if (!isAdded()) {
            return;
        }
        // Re-enables resend with its label, undoing the disabled state that onCountdownTick sets.
        resendButton.setTextcolorLevel(4);
        resendButton.setEnabled(true);
        resendButton.setText(getString(R.string.psdk_modify_pwd_emailsent_resend));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 30008 is the request code used when a resend needs extra verification.
        // A null intent retries without a token.
        if (requestCode == 30008 && resultCode == Activity.RESULT_OK) {
            String token = data != null ? data.getStringExtra("token") : null;
            requestSmsCode(activity, this, token, false);
        } else if (requestCode == 30008) {
            // A cancelled or failed extra verification resets the resend button just as the
            // countdown end does, so the user can retry. Request code 30007 is not handled here.
            onCountdownEnd();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is unchecked, so a host that is not a PBActivity throws ClassCastException
        // here.
        this.activity = (PBActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the four values that onSaveInstanceState writes, under the same keys. A fresh
        // instance keeps what startVerification set.
        if (savedInstanceState != null) {
            hasArgs = savedInstanceState.getBoolean("hasArgs");
            pageAction = savedInstanceState.getInt("pageAction");
            areaCode = savedInstanceState.getString("areaCode");
            phoneNumber = savedInstanceState.getString("phoneNumber");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("hasArgs", hasArgs);
        outState.putInt("pageAction", pageAction);
        outState.putString("areaCode", areaCode);
        outState.putString("phoneNumber", phoneNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.psdk_layout_multi_account_dialog, container);
        configureDialogWindow();
        initView(this.rootView);
        // Normally true, because startVerification has already requested the code, so opening only
        // starts the countdown. Without arguments, the dialog requests a code itself.
        if (hasArgs) {
            timerHandler.sendEmptyMessage(1);
        } else {
            sendSmsCode();
        }
        return this.rootView;
    }

    private void verifySmsCode(String area, String phone, String code) {
        // A new presenter is made for each verification. The same instance later submits the
        // returned token in submitVerifyCode.
        final PassportPresenter smsPresenter = new SmsVerifyPresenter();
        // Requires an account to be selected in LoginManager, because its uid is read directly.
        smsPresenter.verifySms(LoginManager.getInstance().getSelectedAccount().uid, code, area, phone, new RequestCallback() {
            @Override
            public void onFailed(Object error) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                // A String error is shown as it is; anything else gets the generic network
                // message. The input is then cleared and marked as an error so the user can type
                // again.
                if (error instanceof String) {
                    ToastUtils2.showToast(activity, (String) error);
                } else {
                    ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                }
                codeInput.setText((String) null);
                codeInput.showErrorState();
            }

            @Override
            public void onSuccess(Object data) {
                if (!isAdded()) {
                    return;
                }
                // Resets the login type to 0 before submitting. The cast relies on the success
                // payload being the token String.
                PassportAccountApi.getInstance().setLoginType(0);
                String token = (String) data;
                submitVerifyCode(smsPresenter, token);
            }
        });
    }

    /**
     * Gives the value stored under "page_action_vcode": 30 becomes 9 and also sets login type 4 as
     * a side effect; any other action gives 0.
     */
    private int mapActionCode(int action) {
        int result = 0;
        if (action == 30) {
            result = 9;
            PassportAccountApi.getInstance().setLoginType(4);
        }
        return result;
    }

    @Override
    public void onCountdownTick(int secondsRemaining) {
        if (!isAdded()) {
            return;
        }
        // Resend stays disabled during the countdown, and the label shows the seconds left, for
        // example 59.
        resendButton.setTextcolorLevel(3);
        resendButton.setEnabled(false);
        resendButton.setText(getString(R.string.psdk_resend_count, secondsRemaining));
    }

    /**
     * showDialog true marks the first request from startVerification, where the dialog is not
     * shown yet and fragment is null, so the resend button is not touched. false marks a resend
     * from the visible dialog.
     */
    private void requestSmsCode(final PBActivity pbActivity, final Fragment fragment, String token, final boolean showDialog) {
        if (!showDialog) {
            resendButton.setEnabled(false);
        }
        pbActivity.showProgressMessage(pbActivity.getString(R.string.psdk_loading_wait));
        PassportAccountApi.getInstance().requestVerifyCode(pageAction, phoneNumber, areaCode, token, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The response is ignored once the activity is gone or finishing.
                if (pbActivity == null || pbActivity.isFinishing()) {
                    return;
                }
                pbActivity.dismissLoading();
                String code = data.optString("code");
                String message = data.optString("msg");
                AccountInfo accountInfo = UserSession.getInstance().getUserInfo();
                // On the first request, success shows this dialog under a fixed tag; on a resend,
                // it starts the countdown.
                if ("A00000".equals(code)) {
                    if (showDialog) {
                        show(pbActivity.getSupportFragmentManager(), "MultiAccountSmsVerifyDialog-->");
                    } else {
                        timerHandler.sendEmptyMessage(1);
                    }
                } else if ("P00223".equals(code) && accountInfo.getLoginType() != 3) {
                    int requestCode = showDialog ? 30007 : 30008;
                    DialogUtils.showVerifyDialog(pbActivity, fragment, requestCode, accountInfo.getPhone(), pageAction);
                } else {
                    // For other codes, a resend gets countdown message 2. "P00174" opens the
                    // over-limit dialog, and any other code toasts the server's message.
                    if (!showDialog) {
                        timerHandler.sendEmptyMessage(2);
                    }
                    if ("P00174".equals(code)) {
                        showOverLimitDialog(pbActivity, pageAction, areaCode, phoneNumber, message);
                    } else {
                        ToastUtils2.showToast(pbActivity, message);
                    }
                }
            }

            @Override
            public void onFailed(Object error) {
                if (pbActivity == null || pbActivity.isFinishing()) {
                    return;
                }
                pbActivity.dismissLoading();
                // Message 2 is sent here even on the first request, before the dialog has been
                // shown.
                timerHandler.sendEmptyMessage(2);
                ToastUtils2.showToastRes(pbActivity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    /**
     * Checks the activity is alive again, because this runs from an asynchronous callback. An
     * empty message falls back to a stock tip. Confirm opens launchSmsVerify, and cancel has no
     * listener.
     */
    private void showOverLimitDialog(final PBActivity activity, final int pageAction, final String areaCode, final String phoneNumber, String message) {
        if (!StringUtils2.isActivityAlive(activity)) {
            return;
        }
        String tips = StringUtils2.isEmpty(message) ? activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_over_limit_tips) : message;
        String cancelText = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_btn_cancel);
        String confirmText = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_btn_use_up);
        PingbackSender.sendPingback("sxdx_dxsx");
        PassportDialogs.showConfirmDialog(activity, null, tips, cancelText, null, confirmText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSmsVerify(activity, pageAction, phoneNumber, areaCode);
            }
        }, "");
    }

    /**
     * Passes the phone, area code and mapped action to the activity's SMS verification page.
     * Building the bundle can set login type 4 through mapActionCode.
     */
    private void launchSmsVerify(PBActivity activity, int pageAction, String phoneNumber, String areaCode) {
        Bundle args = new Bundle();
        args.putString("areaCode", areaCode);
        args.putString("phoneNumber", phoneNumber);
        args.putInt("page_action_vcode", mapActionCode(pageAction));
        activity.showVerifySmsCodePage(false, false, args);
    }

    /**
     * The fields must be set before requestSmsCode, which reads pageAction, phoneNumber and
     * areaCode. Any reply other than "A00000" leaves the dialog unshown. MultiAccountHandler calls
     * this with action 30 and an empty token.
     */
    public void startVerification(int pageAction, String phoneNumber, String areaCode, PBActivity activity, String token) {
        this.hasArgs = true;
        this.pageAction = pageAction;
        this.phoneNumber = phoneNumber;
        this.areaCode = areaCode;
        requestSmsCode(activity, null, token, true);
    }

    /**
     * The second step after verifySms. Errors clear the input and mark it; success toasts the
     * selected account's name and closes both the dialog and the activity.
     */
    private void submitVerifyCode(final PassportPresenter smsPresenter, String token) {
        smsPresenter.submitCode(token, new AccountCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                ToastUtils2.showToast(activity, errorMessage);
                codeInput.setText((String) null);
                codeInput.showErrorState();
            }

            @Override
            public void onSuccess() {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                AccountListData.AccountItem account = LoginManager.getInstance().getSelectedAccount();
                String tip = String.format(getString(R.string.psdk_use_account_login), account != null ? account.name : "");
                ToastUtils2.showToast(activity, tip);
                dismissAndFinish();
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                codeInput.setText((String) null);
                codeInput.showErrorState();
            }
        });
    }
}
