/*
 * Receives the captcha result started by onP00223. On success it posts a TokenLoginRunnable to the
 * main handler to retry the login with the stored token; on failure it shows a toast and reports
 * the failed login.
 */
package com.iqiyi.pui.lite;

import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.StringUtils2;

class TokenCallback implements RequestCallback<String> {
    final AbsLiteSuperPwdLoginUI owner;
    final String token;

    TokenCallback(AbsLiteSuperPwdLoginUI owner, String token) {
        this.owner = owner;
        this.token = token;
    }

    @Override
    public void onSuccess(String result) {
        // Posting moves the retry onto the main thread, because it reads the edit fields.
        StringUtils2.mainHandler.post(new TokenLoginRunnable(this));
    }

    @Override
    public void onFailed(Object error) {
        this.owner.showLoginFailure();
        LoginPingback.reportLoginFailed(this.owner.getRpage());
        LogBuffer.log("AbsLiteSuperPwdLoginUI", "onP00223 failed");
    }
}
