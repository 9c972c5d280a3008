/*
 * Acts on the result of an account-switch request, using the result code, message and token it is
 * given. With a token, it submits the token through the presenter while showing loading; on
 * success it toasts the selected account's name and finishes the activity. Without a token, the
 * code "P00606" starts SMS verification for the selected account, and a non-empty message is shown
 * in a dialog with its code. Any other result is reported as a network failure. The stat page from
 * the constructor labels the pingbacks and dialogs.
 */
package app.login.multiaccount;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.multiaccount.AccountListData;
import com.iqiyi.passportsdk.page.PassportPresenter;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import app.login.dialog.ConfirmDialog;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

public class MultiAccountHandler {
    private PBActivity activity;
    private PassportPresenter accountManager;
    private String statPage;

    public MultiAccountHandler(PBActivity activity, PassportPresenter accountManager, String statPage) {
        this.activity = activity;
        this.accountManager = accountManager;
        this.statPage = statPage;
    }

    public void handleSwitchReturn(String code, String message, String token) {
        // Without an activity there is nowhere to show loading, toasts or dialogs, so the call is
        // only logged.
        if (this.activity == null) {
            PassportLog.log("MultiAccountHandler--->", "onSwitchReturn becauseOf activity == null");
            return;
        }
        // A non-empty token takes precedence over the code and always goes to submitCode, even if
        // a code is also present.
        if (!StringUtils2.isEmpty(token)) {
            this.activity.showProgressMessage(this.activity.getString(R.string.psdk_loading_wait));
            this.accountManager.submitCode(token, new AccountCallback() {
                @Override
                public void onSuccess() {
                    MultiAccountHandler.this.activity.dismissLoading();
                    AccountListData.AccountItem account = LoginManager.getInstance().getSelectedAccount();
                    // If no account is selected, an empty string replaces the name instead of
                    // failing.
                    String tip = String.format(MultiAccountHandler.this.activity.getString(R.string.psdk_use_account_login), account != null ? account.name : "");
                    ToastUtils2.showToast(MultiAccountHandler.this.activity, tip);
                    MultiAccountHandler.this.activity.finish();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    MultiAccountHandler.this.activity.dismissLoading();
                    // The callback's errorCode and errorMessage are not forwarded; the dialog
                    // receives null for both.
                    ConfirmDialog.showTextDialog(MultiAccountHandler.this.activity, null, null, MultiAccountHandler.this.getStatPage());
                }

                @Override
                public void onNetworkError() {
                    MultiAccountHandler.this.activity.dismissLoading();
                    PingbackSender.sendPingback("psprt_timeout", MultiAccountHandler.this.getStatPage());
                    ToastUtils2.showToastRes(MultiAccountHandler.this.activity, R.string.psdk_tips_network_fail_and_try);
                }
            });
        } else if ("P00606".equals(code)) {
            // Switching needs an SMS verification first
            PassportAccountApi.getInstance().setLoginType(4);
            // Phone and area code fall back to empty strings when no account is selected.
            AccountListData.AccountItem account = LoginManager.getInstance().getSelectedAccount();
            String phone = account != null ? account.phone : "";
            String areaCode = account != null ? account.areaCode : "";
            // SmsVerifyDialog treats action 30 as this flow: finished input goes to verifySmsCode,
            // and mapActionCode maps it to 9. startVerification requests the code first, and the
            // dialog appears only when the server answers "A00000".
            new SmsVerifyDialog().startVerification(30, phone, areaCode, this.activity, "");
        } else if (!StringUtils2.isEmpty(message)) {
            ConfirmDialog.showTextDialog(this.activity, message, code, getStatPage());
        } else {
            // No token, no recognised code and no message: this is treated as a timeout, with a
            // pingback and a network-failure toast.
            PingbackSender.sendPingback("psprt_timeout", getStatPage());
            ToastUtils2.showToastRes(this.activity, R.string.psdk_tips_network_fail_and_try);
        }
    }

    private String getStatPage() {
        return this.statPage;
    }
}
