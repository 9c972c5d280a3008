/*
 * Extends app.smslogin.SmsLoginFragment to send and verify SMS codes through SmsRequestSender,
 * with the bottom area, other logins and protocol all hidden. Both request callbacks call
 * restoreInputState first, and errcode "0" counts as success. A successful check finishes the
 * activity, then notifies the session's login helper of success and clears it. Back and exit
 * dismiss the helper instead. Page start and end are reported under "cr_verify", and launch shows
 * a new instance under the tag "LiteSmsLoginUI".
 */
package app.ui.smslogin;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.iqiyi.passportsdk.login.LoginCallbackAdapter;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.baseui.R;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class SmsLoginFragment extends app.smslogin.SmsLoginFragment {
    /**
     * Each fragment instance has its own sender.
     */
    SmsRequestSender smsRequester = new SmsRequestSender();

    /**
     * Instances are created through launch, under the tag "LiteSmsLoginUI", or recreated by the system.
     */
    public SmsLoginFragment() {

    }

    /**
     * 取消登录
     */
    private void isClearEnabled() {
        // The helper is read from the session and set to null after notifying it, so a second call
        // finds nothing to notify.
        LoginCallbackAdapter loginHelper = UserSession.getInstance().getLoginHelper();
        if (loginHelper != null) {
            loginHelper.onDismiss();
        }
        UserSession.getInstance().setLoginHelper((LoginCallbackAdapter) null);
    }

    /**
     * 通知登录完成
     */
    private void onSendCodeClick() {
        LoginCallbackAdapter loginHelper = UserSession.getInstance().getLoginHelper();
        if (loginHelper != null) {
            loginHelper.onSuccess();
        }
        UserSession.getInstance().setLoginHelper((LoginCallbackAdapter) null);
    }

    @Override
    public void onBackKeyClicked() {
        // The base class handles back navigation and the cancel report before the helper is
        // dismissed.
        super.onBackKeyClicked();
        isClearEnabled();
    }

    @Override
    public void onExit() {
        isClearEnabled();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the startPage call in onViewCreated.
        PingbackSender.endPage("cr_verify");
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PingbackSender.startPage("cr_verify");
    }

    @Override
    protected void requestSmsCode(String phoneNumber) {
        // Each callback path calls restoreInputState to undo the loading state.
        showLoading();
        smsRequester.sendSmsCode(phoneNumber, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                restoreInputState();
                String errCode = JsonUtils.getString(jsonObject, "errcode");
                String errMsg = JsonUtils.getString(jsonObject, "errmsg");
                // The submit button is enabled again whether or not the server accepted the
                // request.
                submitButton.setEnabled(true);
                // Written as "0".equals, so a missing errcode is treated as an error rather than
                // throwing.
                if (!"0".equals(errCode)) {
                    ToastUtils2.showToast(activity, errMsg);
                } else {
                    ToastUtils2.showToastRes(activity, R.string.psdk_phone_email_register_vcodesuccess);
                    // Only a send with errcode "0" moves the page on through onVerifySuccess.
                    onVerifySuccess();
                }
            }

            @Override
            public void onFailed(Object errorMsg) {
                restoreInputState();
                submitButton.setEnabled(true);
                ToastUtils2.showToastRes(activity, R.string.psdk_net_err);
            }
        });
    }

    @Override
    protected boolean isBottomVisible() {
        return false;
    }

    @Override
    protected boolean isOtherLoginShown() {
        return false;
    }

    @Override
    protected boolean isProtocolShown() {
        return false;
    }

    public static void launch(LiteAccountActivity host) {
        new SmsLoginFragment().showFragment(host, "LiteSmsLoginUI");
    }


    @Override
    protected void submitPhoneCheck(String phoneNumber, String vcode) {
        smsRequester.verifyCode(phoneNumber, vcode, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                restoreInputState();
                String errCode = JsonUtils.getString(jsonObject, "errcode");
                String errMsg = JsonUtils.getString(jsonObject, "errmsg");
                if (!"0".equals(errCode)) {
                    ToastUtils2.showToast(activity, errMsg);
                    // A rejected code shows the server message and returns to the SMS login step.
                    goToSmsLogin();
                } else {
                    // finishActivity clears the session flags and closes the host before the
                    // helper hears of the success.
                    finishActivity();
                    onSendCodeClick();
                }
            }

            @Override
            public void onFailed(Object errorMsg) {
                restoreInputState();
                // A network failure only shows a toast; the page stays so the user can retry.
                ToastUtils2.showToastRes(activity, R.string.psdk_net_err);
            }
        });
    }
}
