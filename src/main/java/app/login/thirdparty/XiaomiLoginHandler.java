/*
 * Runs the Xiaomi OAuth login. startLogin asks the Xiaomi SDK to authorize, and this Handler
 * receives the outcome as a message. A message carrying a token triggers an open-id request, and
 * its callback chain, XiaomiOpenIdCallback then XiaomiLoginCallback, finishes the login. As the
 * PassportPageHelper given to its presenter, it also receives the login result card. It then
 * either offers a multi-account switch dialog or leaves the flow.
 */
package app.login.thirdparty;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import app.login.multiaccount.AccountSwitchDialog;
import app.login.multiaccount.MultiAccountHandler;

import com.iqiyi.passportsdk.config.PassportHost;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.multiaccount.IndicatorView;
import com.iqiyi.passportsdk.page.PassportPageHelper;
import com.iqiyi.passportsdk.page.PassportPresenter;
import com.iqiyi.passportsdk.page.PassportPresenterImpl;
import com.iqiyi.passportsdk.thirdparty.parser.OpenIdParser;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.lang.ref.SoftReference;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;

public class XiaomiLoginHandler extends Handler implements PassportPageHelper {

    private PassportPresenter presenter;
    private MultiAccountHandler accountPanel;
    private AccountSwitchDialog multiAccountDialog;
    /**
     * Sent to authorize as a Long, and as its decimal string in the open-id request params.
     */
    private final Long appId = 2882303761517310776L;
    /**
     * Held softly so the handler does not keep the activity alive. requestXiaomiLogin skips the
     * request when get() returns null.
     */
    private SoftReference<PBActivity> activityRef;

    public XiaomiLoginHandler(PBActivity activity) {
        this.activityRef = new SoftReference<>(activity);
        this.presenter = new PassportPresenterImpl(this);
    }

    final void logError() {
        LoginPingback.reportLoginFailed("XmError");
    }


    // 123: authorized, obj holds the token; 321: authorization failed
    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 123:
                // The token is read from message.obj and must be a String, or the cast throws
                // ClassCastException.
                this.requestXiaomiLogin(activityRef.get(), (String) message.obj);
                break;
            case 321:
                ToastUtils2.showToast(AppContext.getContext(), "登录授权失败");
                LoginPingback.reportLoginFailed("XmMsgFail");
                break;
            default:
                // Any other what value is only reported as a failure pingback.
                LoginPingback.reportLoginFailed("XmMsgDefault");
                break;
        }
    }

    public void startLogin() {
        LoginPingback.startStatistics("XmDoLogin", "pxiaomi");
        new XiaomiOAuthorize().authorize(this.appId, "https://passport.example/apis/thirdparty/callback.action", activityRef.get(), this);
    }

    @Override // com.iqiyi.passportsdk.multiaccount.PassportPageHelper
    public void showMessage(String first, String second, String third) {
        // accountPanel is assigned only in the multi-account branch of handleLoginResult, so this
        // relies on that branch having run first.
        this.accountPanel.handleSwitchReturn(first, second, third);
    }

    private void handleCancel() {
        // Login action -2 returns to the under-login page, which needs the activity to be a
        // PUIPageActivity for the cast. Any other action finishes the activity.
        if (LoginManager.getInstance().getLoginAction() == -2) {
            ((PUIPageActivity) this.activityRef.get()).switchPage(UiId.UNDERLOGIN.ordinal());
        } else {
            activityRef.get().finish();
        }

    }

    private void requestXiaomiLogin(PBActivity activity, String token) {
        // A null activity or empty token makes this a no-op: no loading is shown and no request is
        // sent.
        if (activity != null && !TextUtils.isEmpty(token)) {
            OpenIdParser parser = new OpenIdParser();
            activity.showProgressMessage(activity.getString(R.string.psdk_loading_login));
            HttpRequest2 request = HttpRequest2.create(String.class);
            request.setParser(parser).setUrl(PassportHost.rewrite(OpenIdParser.URL));
            // The open-id request carries the app id and the OAuth token. The token also goes to
            // the callback, so the later third-party login can send it with the open id.
            request.setParams(parser.buildParams(Long.toString(this.appId), token));
            request.setMethod(0);
            request.enableCache();
            request.setCallback(new XiaomiOpenIdCallback(this, token, activity));
            AppContext.getHttpClient().execute(request);
        }
    }

    @Override
    public void handleLoginResult(IndicatorView card) {
        this.activityRef.get().dismissLoading();
        if (card != null && card.hasMultiAccount) {
            this.multiAccountDialog = new AccountSwitchDialog();
            this.multiAccountDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XiaomiLoginHandler.this.handleCancel();
                }
            });
            // The dialog and the MultiAccountHandler created below share this handler's presenter.
            this.multiAccountDialog.setData(this.presenter, card);
            this.multiAccountDialog.show(activityRef.get().getSupportFragmentManager(), "multiAccount");
            this.accountPanel = new MultiAccountHandler(activityRef.get(), this.presenter, "");
        } else {
            this.handleCancel();
        }
    }
}
