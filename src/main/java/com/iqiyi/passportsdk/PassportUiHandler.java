/*
 * Serves the SDK's UI requests, mostly with fixed answers. It reports not supported, not
 * initialized and always logged in, and its login and origin methods do nothing. The remaining
 * calls open web pages through openWebView or send a broadcast with the application context.
 */
package com.iqiyi.passportsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.passportsdk.config.PassportUiApi;

import org.velreren.android.video.ui.account.inspection.PWebViewActivity;
import org.velreren.context.QyContext;

public class PassportUiHandler implements PassportUiApi {

    /**
     * Both delegates are created once per handler: provider is returned by getLifecycle and
     * secondaryProvider by getFunctions.
     */
    private final PermissionHintHandler provider = new PermissionHintHandler();
    private final ThirdPartyLoginDelegate secondaryProvider = new ThirdPartyLoginDelegate();

    @Override
    public PassportFunctions getFunctions() {
        return secondaryProvider;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean isInitialized() {
        return false;
    }

    @Override
    public void exit(Activity activity) {
        // Opens a fixed customer-service page, titled "在线客服", instead of acting on the given
        // activity.
        openWebView("在线客服", "http://support.example/mobile/app.html", false);
    }

    @Override
    public ActivityLifecycle getLifecycle() {
        return provider;
    }

    @Override
    public void setMode(int qrLoginState) {
        Intent intent = new Intent("action_wx_share_response");
        intent.putExtra("result", qrLoginState);
        QyContext.getAppContext().sendBroadcast(intent);
    }

    @Override
    public void saveState(Bundle extras) {
        // The bundle works as a command: "webview" opens the supplied title and url, and
        // "transition" opens a fixed page with no title. A null bundle, an empty action or any
        // other action does nothing.
        if (extras != null) {
            String action = extras.getString("action");
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "webview":
                        openWebView(extras.getString("title"), extras.getString("url"), true);
                        break;
                    case "transition":
                        String transitionUrl = "http://m.example/m5/security/transition.html?isHideNav=1&f=VERIFYID";
                        openWebView(null, transitionUrl, false);
                        break;
                }
            }
        }
    }

    /**
     * needWidth is ignored. The page is always launched with the AppContext app context rather than
     * a caller's activity.
     */
    private void openWebView(String title, String url, @SuppressWarnings("unused") boolean needWidth) {
        PWebViewActivity.launchWithTitle(com.iqiyi.psdk.base.AppContext.getAppContext(), url, title);
    }

    @Override
    public void startLogin(Activity activity) {
    }

    @Override
    public void startLoginWithAction(Activity activity, String action) {
    }

    @Override
    public void startLoginWithRequestCode(Activity activity, String action, int requestCode) {

    }

    @Override
    public void setOrigin(String origin) {

    }

    @Override
    public boolean isLoggedIn() {
        // Reports logged in unconditionally, without checking any stored user state.
        return true;
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState) {
        return false;
    }

}
