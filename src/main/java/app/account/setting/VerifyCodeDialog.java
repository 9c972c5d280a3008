/*
 * Dialog that requests an SMS code for a device action, runs a resend countdown and submits the
 * entered code. startVerify sets type, phone and deleteId, then sends the SMS first and shows the
 * dialog only on success; onCreateDialog then starts the countdown without sending again. When the
 * dialog is shown another way, onCreateDialog reads phone and type from its arguments and sends at
 * once. A complete code goes to setMdevice or unbindMdevice by type, and the reply lands in
 * smsCallback. A failed send can lead to a secondary verification screen, whose result returns
 * through onActivityResult, or to an over-limit confirm dialog.
 */
package app.account.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceApiNew;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.exui.R;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.PBActivity;

import passport.ui.dialog.PassportDialogs;
import app.smslogin.CountdownHandler;
import passport.ui.common.util.DialogUtils;
import psdk.view.PTV;
import psdk.view.PVCE;

public class VerifyCodeDialog extends DialogFragment implements CountdownHandler.CountdownListener2 {
    private PVCE codeInput;
    private PTV resendView;
    private PBActivity activity;
    private String phone;
    private String deleteId;
    private int type;
    private VerifyCallback callback;

    /**
     * Set only by startVerify; it tells onCreateDialog that the SMS has already been sent.
     */
    private boolean autoSend = false;

    /**
     * Calls back into onCountdownTick and onCountdownEnd; message 1 is posted after a successful
     * send and message 2 after a failed one.
     */
    private final CountdownHandler countdownHandler = new CountdownHandler(this);

    /**
     * Shared reply handler for setMdevice and unbindMdevice. The isAdded check drops replies that
     * arrive after the dialog is removed, when touching views or calling dismiss would fail.
     */
    private final RequestCallback<JSONObject> smsCallback = new RequestCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject object) {
            if (!isAdded()) {
                return;
            }

            final String code = object.optString("code");
            // Only "A00000" counts as success, and VerifyCallback.onSuccess runs before dismiss.
            // Any other code shows the server msg, empties the input and marks it as errored so
            // the user can type again.
            if ("A00000".equals(code)) {
                 if (callback != null) {
                    callback.onSuccess();
                 }
                 dismiss();
            } else {
                LogBuffer.log("VerifyCodeDialog", "code is " + code);
                String msg = object.optString("msg");
                ToastUtils2.showToast(activity, msg);
                codeInput.setText(null);
                codeInput.showErrorState();
            }
        }

        @Override
        public void onFailed(Object object) {
            if (!isAdded()) {
                return;
            }
            ToastUtils2.showToast(activity, getString(R.string.psdk_tips_network_fail_and_try));
            codeInput.setText(null);
            codeInput.showErrorState();
        }
    };

    private void sendVerifyCode() {
        // Resend path: no token and showDialog false, so the resend view is disabled during the
        // request and a failure posts to the countdown handler.
        requestSmsCode(activity, this, null, false);
    }

    private void initView(View root) {
        codeInput = (PVCE) root.findViewById(R.id.et_verify_code);
        resendView = (PTV) root.findViewById(R.id.tv_resend);
        TextView cancelView = (TextView) root.findViewById(R.id.tv_cancel);
        TextView phoneView = (TextView) root.findViewById(R.id.tv_phone);

        String sphone = DialogUtils.maskPhone(null, phone, " **** ");
        phoneView.setText(getString(R.string.psdk_sms_sended, sphone));
        codeInput.setInputFinishListener(new PVCE.InputFinishListener() {
            @Override
            public void onInputFinished(String code) {
                verifyCode(code);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
    }

    private void verifyCode(String code) {
        // Types 24 and 25 call setMdevice and 52 calls unbindMdevice; any other type sends
        // nothing. onVerified still fires for every type, right after the request is queued and
        // before any reply.
        if (type == 24
                || type == 25) {
            MdeviceApiNew.setMdevice(type, PassportAccountInfo.getDeviceId(), code, phone, smsCallback);
            LogBuffer.log("VerifyCodeDialog", "request setMdevice");
        } else if (type == 52) {
            MdeviceApiNew.unbindMdevice(type, PassportAccountInfo.getDeviceId(), code, phone, smsCallback);
            LogBuffer.log("VerifyCodeDialog", "request unbindMdevice");
        }
        if (callback != null) {
            callback.onVerified(code);
        }

    }

    @Override
    public void onCountdownTick(int sec) {
        if (!isAdded()) {
            return;
        }
        // During the countdown the view is disabled at level 3; onCountdownEnd restores level 4
        // and enables it again.
        resendView.setTextcolorLevel(3);
        resendView.setEnabled(false);
        resendView.setText(getString(R.string.psdk_resend_count, sec));
    }

    @Override
    public void onCountdownEnd() {
        if (!isAdded()) {
            return;
        }
        resendView.setTextcolorLevel(4);
        resendView.setEnabled(true);
        resendView.setText(getString(R.string.psdk_modify_pwd_emailsent_resend));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 9595 with RESULT_OK, the code used while this dialog is
        // showing. The returned token, or null when data is null, is sent with a fresh SMS
        // request. Code 9494 from the startVerify path is not handled here.
        if (requestCode == 9595 && resultCode == Activity.RESULT_OK) {
            String token = data != null ? data.getStringExtra("token") : null;
            requestSmsCode(activity, this, token, false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException unless the host is a PBActivity, which onCreateDialog
        // and every request need.
        activity = (PBActivity) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(activity, com.iqiyi.psdk.baseui.R.style.psdk_Theme_dialog);
        View root = View.inflate(activity, R.layout.psdk_verify_code_dialog, null);
        DialogUtils.adjustLayout(root);
        dialog.setContentView(root);

        // Arguments, when present, override the fields startVerify set. Bundle.getInt gives 0 for
        // a missing key, and 0 matches no branch in verifyCode.
        Bundle bundle = getArguments();
        if (bundle != null) {
            phone = bundle.getString("phone");
            type = bundle.getInt("type");
        }
        if (type == 52) {
            PingbackSender.sendPingback("devmng-maincls-verpop");
        }

        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // 270 dp converted to pixels; the dialog height wraps its content.
            params.width = StringUtils2.dpToPxDefault(270F);
            params.gravity = Gravity.CENTER;
        }

        initView(root);

        // Avoids a second SMS when startVerify already sent one.
        if (autoSend) {
            countdownHandler.sendEmptyMessage(1);
        } else {
            sendVerifyCode();
        }
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Maps the dialog type to the page_action_vcode value: 29 gives 22, 52 gives 23, 24 and 25
     * give 6, and any other value gives 0. For 24 and 25 it also writes "" or "1" as the verify
     * type on the PassportAccountApi singleton, a side effect of every openVerifyPage call.
     */
    private int mapActionToVcode(int action) {
        int code = 0;
        switch (action) {
            case 29:
                code = 22;
                break;
            case 52:
                code = 23;
                break;
            case 25:
                PassportAccountApi.getInstance().setVerifyType("1");
                code = 6;
                break;
            case 24:
                PassportAccountApi.getInstance().setVerifyType("");
                code = 6;
                break;
            default:
                break;
        }
        return code;
    }

    private void requestSmsCode(final PBActivity activity, final Fragment fragment,
                               final String token, final boolean showDialog) {
        // With showDialog true, the startVerify path, the views do not exist yet, so resendView is
        // touched only when it is false.
        if (!showDialog) {
            resendView.setEnabled(false);
        }
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        final String deviceId = PassportAccountInfo.getDeviceId();
        MdeviceApiNew.getSmsCode(type, phone, deviceId, token, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // Skips all UI work once the activity is finishing; the loading message is
                // otherwise dismissed on every outcome.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.dismissLoading();
                String code = object.optString("code");
                String msg = JsonUtils.getString(object, "msg");
                AccountInfo accountInfo = UserSession.getInstance().getUserInfo();

                if ("A00000".equals(code)) {
                    if (showDialog) {
                        show(activity.getSupportFragmentManager(), "VerifyCodeDialog");
                    } else {
                        countdownHandler.sendEmptyMessage(1);
                    }
                } else if ("P00223".equals(code) && accountInfo.getStatus() != 3) {
                    // the secondary verification result comes back through onActivityResult
                    DialogUtils.openSmsVerify(activity, fragment, showDialog ? 9494 : 9595,
                            accountInfo.getAuthToken(), type);
                } else {
                    // Message 2 is posted only when the dialog is already showing; the over-limit
                    // check runs on both paths.
                    if (!showDialog) {
                        countdownHandler.sendEmptyMessage(2);
                    }
                    if ("P00174".equals(code)) {
                        showOverLimitDialog(activity, type, deviceId, phone, msg);
                    } else {
                        ToastUtils2.showToast(activity, msg);
                    }
                }
            }

            @Override
            public void onFailed(Object object) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.dismissLoading();
                // Unlike the success callback, the network failure posts message 2 on both paths.
                countdownHandler.sendEmptyMessage(2);
                ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    private void showOverLimitDialog(final PBActivity activity, final int action, final String deviceId,
                                     final String phone, String msg) {
        if (!StringUtils2.isActivityAlive(activity)) {
            return;
        }
        // An empty server msg falls back to the over-limit string resource.
        if (StringUtils2.isEmpty(msg)) {
            msg = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_over_limit_tips);
        }
        String cancel = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_btn_cancel);
        String onSure = activity.getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_btn_use_up);
        PingbackSender.sendPingback("sxdx_dxsx");
        // Cancel gets no listener; confirm opens the verification page with the same action, phone
        // and device id.
        PassportDialogs.showConfirmDialog(activity, null, msg, cancel, null, onSure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVerifyPage(activity, action, phone, deviceId);
            }
        }, "");
    }

    private void openVerifyPage(PBActivity activity, int action, String phone, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("areaCode", PassportAccountInfo.getAreaCode()); // the account phone's area code (the device id was put here)
        bundle.putString("phoneNumber", phone);
        bundle.putInt("page_action_vcode", mapActionToVcode(action));
        // deleteId is the value startVerify set, or null when the dialog came in through
        // arguments.
        bundle.putString("key_to_delete_id", deleteId);
        activity.startCode26(false, false, bundle);
    }

    public void startVerify(int type, String phone, PBActivity activity, Fragment fragment, String token, String deleteId) {
        autoSend = true;
        this.type = type;
        this.phone = phone;
        this.deleteId = deleteId;
        // showDialog true means the dialog is shown by the success callback rather than by the
        // caller.
        requestSmsCode(activity, fragment, token, true);
    }

    public void setCallback(VerifyCallback callback) {
        this.callback = callback;
    }

    /**
     * onVerified fires as soon as a full code is entered; onSuccess fires only after the server
     * answers "A00000".
     */
    interface VerifyCallback {
        void onSuccess();

        /**
         * 用户输入验证码后回调
         */
        void onVerified(String code);
    }
}
