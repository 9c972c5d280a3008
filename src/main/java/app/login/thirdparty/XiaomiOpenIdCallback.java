/*
 * Handles the open-id response of the Xiaomi login, carrying the OAuth token and activity forward
 * into the third-party login. XiaomiLoginCallback also uses its showResult to report failures.
 */
package app.login.thirdparty;

import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLoginHelper;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.ErrorHandler;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

class XiaomiOpenIdCallback implements RequestCallback<String> {

    final XiaomiLoginHandler handler;
    final String token;
    final PBActivity activity;

    XiaomiOpenIdCallback(XiaomiLoginHandler handler, String token, PBActivity activity) {
        this.handler = handler;
        this.token = token;
        this.activity = activity;
    }

    /**
     * Does nothing once the activity is finishing. A null or empty message falls back to the retry
     * text, then loading is dismissed and a toast shown.
     */
    final void showResult(String message) {
        if (this.activity.isFinishing()) {
            return;
        }

        if (StringUtils2.isEmpty(message)) {
            message = this.activity.getString(R.string.psdk_login_failed_retry);
        }

        this.activity.dismissLoading();
        ToastUtils2.showToast(AppContext.getContext(), message);
    }

    @Override
    public void onFailed(Object resObj) {
        showResult("");
        LogBuffer.log("XiaoMi", "get xiaomi openID  onNetWorkException");
        ErrorHandler.handleError("", resObj, "openidV2");
    }

    @Override
    public void onSuccess(String openId) {
        // Only null counts as failure here. An empty open id still proceeds to login, together
        // with the original token.
        if (openId != null) {
            ThirdPartyLoginHelper.login(openId, token, new XiaomiLoginCallback(this));
        } else {
            showResult("");
            handler.logError();
        }
    }
}
