/*
 * Continues SmsVerifyFlow after the background phone login it starts: success proceeds to
 * phone-and-code login through the same LoginFlowHelper, and errors are sorted by code. It carries
 * the flow, helper, phone, area code and caller's callback so a retry can reuse them.
 */
package app.account.phone;

import android.text.TextUtils;

import com.iqiyi.passportsdk.utils.ToastUtils2;

import passport.ui.dialog.PassportDialogs;

import org.velreren.android.video.ui.account.R;

class VerifyResultHandler implements TokenCallback {
    final SmsVerifyFlow flow;
    final LoginFlowHelper helper;
    final String areaCode;
    final String phone;
    final SimpleCallback callback;

    VerifyResultHandler(SmsVerifyFlow flow, LoginFlowHelper helper, String areaCode, String phone, SimpleCallback callback) {
        this.flow = flow;
        this.helper = helper;
        this.areaCode = areaCode;
        this.phone = phone;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String result) {
        helper.loginWithPhoneAndCode(flow.activity, areaCode, phone);
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        // G00000 restarts initVerify with page action 9 and wraps this handler in FlowRetryAction,
        // so reaching action 8 runs the original callback; an empty code means a network failure.
        if ("G00000".equals(errorCode)) {
            flow.initVerify(areaCode, phone, flow.email, 9,
                    new FlowRetryAction(this));
        } else if (!TextUtils.isEmpty(errorCode)) {
            flow.activity.dismissLoading();
            PassportDialogs.showErrorDialogWithTracking(flow.activity, errorMsg, null);
        } else {
            flow.activity.dismissLoading();
            ToastUtils2.showToastRes(flow.activity,
                    R.string.psdk_tips_network_fail_and_try);
        }
    }
}
